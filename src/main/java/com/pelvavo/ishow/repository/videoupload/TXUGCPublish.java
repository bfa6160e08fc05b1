/*
 * Uploads a video, and a cover if there is one, in a single multipart POST. The network call runs
 * on a background thread, and progress and the final result go to one listener on the main thread.
 * publishVideo queues upload, which checks the inputs, builds the form, runs the call and maps the
 * JSON reply into a TXPublishResult; complete then posts that result. ProgressBody wraps the form
 * so that each write is counted and passed on through progress. The listener is the only shared
 * state, and both callbacks read it when they run, not when they are queued.
 */
package com.pelvavo.ishow.repository.videoupload;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvavo.ishow.baselibrary.Constants;
import com.pelvavo.ishow.common.ThreadManager;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 视频上传：在后台线程把视频（和封面）连同签名以 multipart 表单（signature、video、cover）
 * 上传到 Constants.getHost() + "/vod/upload"，在主线程回报进度与结果。
 * 服务端返回 {"errorCode":0,"message":"","data":{"fileId","videoUrl","coverUrl"}}。
 */
public class TXUGCPublish {
    /**
     * Every file part is sent with this generic type, whatever the real video or image format is.
     */
    private static final MediaType STREAM = MediaType.parse("application/octet-stream");

    /**
     * One client per publisher, reused for every upload made through it.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * When this is null, progress and results are dropped; it is read only inside runnables posted
     * to the main thread.
     */
    private TXUGCPublishTypeDef.ITXVideoPublishListener listener;

    public TXUGCPublish(Context context) {
    }

    public void setListener(TXUGCPublishTypeDef.ITXVideoPublishListener listener) {
        this.listener = listener;
    }

    /**
     * Returns at once. upload turns bad input, HTTP errors and parse failures into a result
     * instead of throwing, so these also reach onPublishComplete.
     */
    public void publishVideo(final TXUGCPublishTypeDef.TXPublishParam param) {
        ThreadManager.executeOnNetWorkThread(new Runnable() {
            @Override
            public void run() {
                complete(upload(param));
            }
        });
    }

    private TXUGCPublishTypeDef.TXPublishResult upload(TXUGCPublishTypeDef.TXPublishParam param) {
        // Starts as a failure (-1), so each early return reports an error without setting retCode
        // again.
        TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
        result.retCode = -1;
        // A null or empty signature is rejected before any file is touched.
        if (param.signature == null || param.signature.isEmpty()) {
            result.descMsg = "签名为空";
            return result;
        }
        // isFile also rejects a directory as well as a missing path.
        if (param.videoPath == null || !new File(param.videoPath).isFile()) {
            result.descMsg = "视频文件不存在";
            return result;
        }
        File video = new File(param.videoPath);
        // The file-based RequestBody reads from disk only when the request is written, so the file
        // must still exist while the upload runs.
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("signature", param.signature)
                .addFormDataPart("video", video.getName(), RequestBody.create(STREAM, video));
        // A missing cover, or a cover path that isn't a file, is skipped and the upload goes on
        // without it.
        if (param.coverPath != null && new File(param.coverPath).isFile()) {
            File cover = new File(param.coverPath);
            form.addFormDataPart("cover", cover.getName(), RequestBody.create(STREAM, cover));
        }
        // Wrapping the form in ProgressBody is what drives onPublishProgress; the host is read
        // from Constants on every call.
        Request request = new Request.Builder()
                .url(Constants.INSTANCE.getHost() + "/vod/upload")
                .post(new ProgressBody(form.build()))
                .build();
        // execute blocks this background thread, and try-with-resources closes the response on
        // every path out.
        try (Response response = client.newCall(request).execute()) {
            // A non-2xx status reports only the code, for example "HTTP 413", with retCode still
            // at -1.
            if (!response.isSuccessful() || response.body() == null) {
                result.descMsg = "HTTP " + response.code();
                return result;
            }
            // Malformed JSON throws and lands in the catch below, with retCode still at -1.
            JSONObject json = JSON.parseObject(response.body().string());
            // getIntValue gives 0 when errorCode is absent, and 0 reads as success.
            result.retCode = json.getIntValue("errorCode");
            result.descMsg = json.getString("message");
            // When the reply has no data object, videoId, videoURL and coverURL stay null.
            JSONObject data = json.getJSONObject("data");
            if (data != null) {
                result.videoId = data.getString("fileId");
                result.videoURL = data.getString("videoUrl");
                result.coverURL = data.getString("coverUrl");
            }
        } catch (Exception e) {
            // Any exception, network IOException included, is reported through its toString.
            result.descMsg = String.valueOf(e);
        }
        return result;
    }

    /**
     * Runs the listener on the main thread; the field is read only when the runnable runs, so a
     * listener set or cleared in the meantime takes effect.
     */
    private void complete(final TXUGCPublishTypeDef.TXPublishResult result) {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onPublishComplete(result);
            }
        });
    }

    /**
     * Called from the upload thread inside writeTo; each call queues one main-thread callback.
     */
    private void progress(final long uploadBytes, final long totalBytes) {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onPublishProgress(uploadBytes, totalBytes);
            }
        });
    }

    /**
     * Counts the bytes written; reports each whole percent once.
     */
    private class ProgressBody extends RequestBody {
        /**
         * The real multipart form; its type and length are passed through, so the request headers
         * still match it.
         */
        private final RequestBody body;

        ProgressBody(RequestBody body) {
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Length of the whole form, or -1 when it is unknown; in that case percent stays 0 and
            // only the first write reports.
            final long total = contentLength();
            // Counts the bytes on their way to the real sink; the Okio.buffer in front means they
            // arrive in buffered chunks, not byte by byte.
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written = 0;
                // Starts at -1, so the first write always reports, even at 0 percent.
                long lastPercent = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    // Whole percent by integer division: 2,500 of 10,000 bytes gives 25, and a
                    // later write reaching 2,580 still gives 25.
                    long percent = total > 0 ? written * 100 / total : 0;
                    // Only a change in whole percent posts a callback, which caps them at 101 per
                    // upload when the length is known, whatever the chunk size.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        progress(written, total);
                    }
                }
            });
            // The inner form writes into the counting sink, not straight into the socket sink.
            body.writeTo(counting);
            // The flush pushes the last buffered bytes through, so the final percent is counted
            // before writeTo returns.
            counting.flush();
        }
    }
}
