/*
 * Retrofit interface with one GET to a per-call URL, streamed so the file is never held whole in
 * memory.
 */
package com.pelvavo.ishow.repository.download;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 文件下载；url 相对于 DownloadManager 设定的 baseUrl
 */
public interface DownloadService {
    @Streaming
    @GET
    Call<ResponseBody> download(@Url String url);
}
