/*
 * Retrofit interface that posts an EmptyRequest body and returns the parsed H5UrlResponse of H5
 * URL info.
 */
package com.pelvavo.ishow.repository.network.service;

import com.pelvavo.ishow.repository.network.request.EmptyRequest;
import com.pelvavo.ishow.repository.network.response.H5UrlResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface H5UrlService {
    @POST("dis_h5/get_h5_url_info")
    Call<H5UrlResponse> getH5Urls(@Body EmptyRequest request);
}
