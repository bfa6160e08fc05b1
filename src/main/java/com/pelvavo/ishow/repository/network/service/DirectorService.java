package com.pelvavo.ishow.repository.network.service;

import com.pelvavo.ishow.repository.network.request.BasePageRequest;
import com.pelvavo.ishow.repository.network.request.CandidateRequest;
import com.pelvavo.ishow.repository.network.response.BaseResponse;
import com.pelvavo.ishow.repository.network.response.DirectorListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * @Description     :星探服务接口
 */

public interface DirectorService {

    /**
     * 星探列表
     */
    @POST("director_area/get_director_list")
    Call<DirectorListResponse> directorList(@Body BasePageRequest request);

    /**
     * 候选
     */
    @POST("announce/add_announce_option_video")
    Call<BaseResponse> candidate(@Body CandidateRequest request);
}
