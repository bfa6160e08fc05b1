/*
 * OkHttp interceptor that swaps a successful response's body for a wrapper. The wrapper's source
 * counts bytes as the caller reads them and reports the running total, the content length and
 * whether the end was reached. Progress therefore follows the reader, not network arrival.
 */
package com.pelvavo.ishow.repository.download;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 包装响应体，读取时回报下载进度：progress(已读字节, 总长度, 是否读完)
 */
public class ProgressInterceptor implements Interceptor {
    /**
     * May be null; the body is still wrapped, but nothing is reported.
     */
    private final DownloadManager.ProgressListener listener;

    public ProgressInterceptor(DownloadManager.ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // an error answer's body is not the file: reading it must not report a completed download
        if (response.body() == null || !response.isSuccessful()) {
            return response;
        }
        return response.newBuilder().body(new ProgressBody(response.body())).build();
    }

    private class ProgressBody extends ResponseBody {
        private final ResponseBody body;
        private BufferedSource source;

        ProgressBody(ResponseBody body) {
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Created once and cached, so repeated source() calls share one count and one stream.
            if (source == null) {
                source = Okio.buffer(counting(body.source()));
            }
            return source;
        }

        private Source counting(Source source) {
            return new ForwardingSource(source) {
                long total = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // The -1 at end of stream is not added. Example: reads of 8192, 8192, 1000,
                    // then -1 report 8192, 16384, 17384, and 17384 with done true.
                    total += read != -1 ? read : 0;
                    if (listener != null) {
                        // contentLength() is -1 when the server sends no length, and the listener
                        // then gets -1 as the total.
                        listener.progress(total, body.contentLength(), read == -1);
                    }
                    return read;
                }
            };
        }
    }
}
