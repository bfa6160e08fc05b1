package com.pelvavo.ishow.ui.widget.beautify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.pelvavo.ishow.R;

import java.util.Arrays;
import java.util.List;

/**
 * Filter panel: one button per filter. Picking one reports the filter bitmap (null for the
 * original picture, otherwise a plain colour-tint bitmap) with key BEAUTYPARAM_FILTER.
 */
public class BeautyPannel extends LinearLayout {
    public static final int BEAUTYPARAM_FILTER = 5;

    /**
     * Filter strength 0..10 that callers use for every filter (divided by 10 for the ratio).
     */
    private static final int FILTER_PROGRESS = 5;

    private static final int[] FILTER_COLORS = {0, 0xFFFFA040, 0xFF4080FF, 0xFFFF80A0, 0xFFB08850};

    private final List<FilterItem> beautyFilterArr = Arrays.asList(
            new FilterItem(R.string.filter_none),
            new FilterItem(R.string.filter_warm),
            new FilterItem(R.string.filter_cool),
            new FilterItem(R.string.filter_pink),
            new FilterItem(R.string.filter_old));

    private final BeautyParams beautyParams = new BeautyParams();
    private IOnBeautyParamsChangeListener listener;

    public BeautyPannel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < beautyFilterArr.size(); i++) {
            final int index = i;
            TextView item = new TextView(context);
            item.setText(beautyFilterArr.get(i).resStrName);
            item.setTextSize(14);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, 40, 0, 40);
            item.setOnClickListener(v -> selectFilter(index));
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setSelectedStyle(0);
    }

    public void setBeautyParamsChangeListener(IOnBeautyParamsChangeListener listener) {
        this.listener = listener;
    }

    public int getFilterProgress(int index) {
        return FILTER_PROGRESS;
    }

    public List<FilterItem> getBeautyFilterArr() {
        return beautyFilterArr;
    }

    private void selectFilter(int index) {
        beautyParams.filterIndex = index;
        beautyParams.mFilterBmp = null;
        if (FILTER_COLORS[index] != 0) {
            beautyParams.mFilterBmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            beautyParams.mFilterBmp.eraseColor(FILTER_COLORS[index]);
        }
        setSelectedStyle(index);
        if (listener != null) {
            listener.onBeautyParamsChange(beautyParams, BEAUTYPARAM_FILTER);
        }
    }

    private void setSelectedStyle(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == index ? Color.parseColor("#FF8A00") : Color.WHITE);
        }
    }

    public static class BeautyParams {
        public Bitmap mFilterBmp;
        public int filterIndex;
    }

    public static class FilterItem {
        @StringRes
        public int resStrName;

        public FilterItem(@StringRes int resStrName) {
            this.resStrName = resStrName;
        }
    }

    public interface IOnBeautyParamsChangeListener {
        void onBeautyParamsChange(BeautyParams params, int key);
    }
}
