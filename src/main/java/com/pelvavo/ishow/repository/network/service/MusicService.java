package com.pelvavo.ishow.repository.network.service;

import com.pelvavo.ishow.repository.network.request.MusicDetailRequest;
import com.pelvavo.ishow.repository.network.request.MusicListRequest;
import com.pelvavo.ishow.repository.network.response.MusicDetailResponse;
import com.pelvavo.ishow.repository.network.response.MusicListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 *  @Description    :音乐相关接口类
 */

public interface MusicService {
    /**
     * 音乐列表
     */
    @POST("music/get_recommend_music_list")
    Call<MusicListResponse> musicList(@Body MusicListRequest request);

    /**
     * 音乐详情
     */
    @POST("music/get_music_detail_info")
    Call<MusicDetailResponse> musicDetail(@Body()MusicDetailRequest request);

}
