/*
 * Groups the input, output and callback types that TXUGCPublish uses; the parameter and result
 * classes are holders with public fields.
 */
package com.pelvavo.ishow.repository.videoupload;

/**
 * 视频上传的参数、结果与回调
 */
public class TXUGCPublishTypeDef {

    public static class TXPublishParam {
        // 由 video/get_vod_sign 获取的上传签名
        public String signature;
        public String videoPath;
        // 可为空
        public String coverPath;
    }

    public static class TXPublishResult {
        // 0 为成功
        public int retCode;
        /**
         * Error text, or on success the server's message.
         */
        public String descMsg;
        /**
         * This and the two URL fields stay null unless the reply has a data object.
         */
        public String videoId;
        public String videoURL;
        public String coverURL;
    }

    public interface ITXVideoPublishListener {
        void onPublishProgress(long uploadBytes, long totalBytes);

        void onPublishComplete(TXPublishResult result);
    }
}
