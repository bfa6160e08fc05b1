/*
 * Singleton keeping shooting drafts as JSON text in a private preferences file. The draft in
 * progress is read back, changed and rewritten each time a segment is added or removed. History is
 * a JSON array that addHistoryDraft re-parses, extends and rewrites whole. Writes use apply(), so
 * they return before the data reaches disk.
 */
package com.pelvavo.ishow.repository.local.draft;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvavo.ishow.ShowApplication;

import java.util.ArrayList;

/**
 * 拍摄草稿管理，存于 SharedPreferences（JSON）：
 * 正在录制的草稿（每录完一段追加一段，删除一段则去掉最后一段），以及已保存的历史草稿。
 */
public class RecordDraftMgr {
    private static final String PREF_NAME = "record_draft";
    private static final String KEY_LAST_DRAFT = "last_draft";
    private static final String KEY_HISTORY_DRAFT = "history_draft";

    private static RecordDraftMgr instance;

    public static RecordDraftMgr getInstance() {
        if (instance == null) {
            instance = new RecordDraftMgr();
        }
        return instance;
    }

    private RecordDraftMgr() {
    }

    private SharedPreferences getPref() {
        return ShowApplication.getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void addHistoryDraft(DraftInfo draftInfo) {
        // "[]" as the default lets the first save start from an empty array. Nothing here removes
        // history entries.
        JSONArray history = JSON.parseArray(getPref().getString(KEY_HISTORY_DRAFT, "[]"));
        // toJSON turns the draft into a JSONObject, so the array holds nested objects rather than
        // JSON strings.
        history.add(JSON.toJSON(draftInfo));
        getPref().edit().putString(KEY_HISTORY_DRAFT, history.toJSONString()).apply();
    }

    public void deleteLastRecordDraft() {
        getPref().edit().remove(KEY_LAST_DRAFT).apply();
    }

    public void saveLastPart(String path) {
        DraftInfo draftInfo = getLastDraft();
        // When no draft is stored yet, this starts one with an empty part list and no cover.
        if (draftInfo == null) {
            draftInfo = new DraftInfo();
            draftInfo.setPartList(new ArrayList<DraftInfo.RecordPart>());
        }
        DraftInfo.RecordPart part = draftInfo.new RecordPart();
        part.setPath(path);
        draftInfo.getPartList().add(part);
        saveLastDraft(draftInfo);
    }

    public void deleteLastPart() {
        DraftInfo draftInfo = getLastDraft();
        // With no draft or no parts this is a no-op. Removing the last part stores an empty draft
        // rather than removing the key. Example: [a, b] becomes [a], then [].
        if (draftInfo == null || draftInfo.getPartList().isEmpty()) {
            return;
        }
        draftInfo.getPartList().remove(draftInfo.getPartList().size() - 1);
        saveLastDraft(draftInfo);
    }

    private void saveLastDraft(DraftInfo draftInfo) {
        // getLastDraft reads back the keys coverPath, partList and path, so they must match what
        // fastjson writes from these getters.
        getPref().edit().putString(KEY_LAST_DRAFT, JSON.toJSONString(draftInfo)).apply();
    }

    /**
     * Built by hand: RecordPart is an inner class, made through its draft.
     */
    private DraftInfo getLastDraft() {
        String json = getPref().getString(KEY_LAST_DRAFT, null);
        if (json == null) {
            return null;
        }
        JSONObject object = JSON.parseObject(json);
        DraftInfo draftInfo = new DraftInfo();
        draftInfo.setCoverPath(object.getString("coverPath"));
        ArrayList<DraftInfo.RecordPart> partList = new ArrayList<>();
        JSONArray parts = object.getJSONArray("partList");
        // A missing partList yields an empty list, so saveLastPart can add to it without a null
        // check.
        for (int i = 0; parts != null && i < parts.size(); i++) {
            DraftInfo.RecordPart part = draftInfo.new RecordPart();
            part.setPath(parts.getJSONObject(i).getString("path"));
            partList.add(part);
        }
        draftInfo.setPartList(partList);
        return draftInfo;
    }
}
