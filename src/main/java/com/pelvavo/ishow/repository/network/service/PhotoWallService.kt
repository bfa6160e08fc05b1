package com.pelvavo.ishow.repository.network.service

import com.pelvavo.ishow.repository.network.request.BaseUserRequest
import com.pelvavo.ishow.repository.network.request.photowall.PhotoAddRequest
import com.pelvavo.ishow.repository.network.request.photowall.PhotoDeleteRequest
import com.pelvavo.ishow.repository.network.request.photowall.PhotoListRequest
import com.pelvavo.ishow.repository.network.response.BaseResponse
import com.pelvavo.ishow.repository.network.response.photowall.PhotoListResponse
import com.pelvavo.ishow.repository.network.response.photowall.PhotoManageListResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * @description 照片墙接口
 */
interface PhotoWallService {

    /**
     * 添加照片
     */
    @POST("user_space/add_user_image")
    fun photoAdd(
        @Body req: PhotoAddRequest
    ): Call<BaseResponse>

    /**
     * 删除照片
     */
    @POST("user_space/delete_user_image")
    fun photoDelete(
        @Body req: PhotoDeleteRequest
    ): Call<BaseResponse>

    /**
     * 获取照片列表
     */
    @POST("user_space/get_user_image_list")
    fun photoList(
        @Body req: PhotoListRequest
    ): Call<PhotoListResponse>

    /**
     * 获取照片管理列表
     */
    @POST("user_space/get_user_image_manage_list")
    fun photoManageList(
        @Body req: BaseUserRequest
    ): Call<PhotoManageListResponse>
}
