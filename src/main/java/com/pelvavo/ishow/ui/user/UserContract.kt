/*
 * Connects a user profile screen to the repositories through a presenter and a view interface.
 * UserPresenter loads the profile for userIdCode, toggles following, and uploads cover or avatar
 * images. The follow methods update the view and post a FollowEvent before the server answers, and
 * undo both on failure. Uploads write the returned URL and key into the profile held in
 * UserFragment.basicBean, then send that whole profile back through updateBasic. Results reach the
 * view only through a weak reference, so they are dropped once the view is gone.
 */
package com.pelvavo.ishow.ui.user

import android.text.TextUtils

import com.pelvavo.ishow.repository.manager.FollowManager
import com.pelvavo.ishow.repository.manager.RemoteRepository
import com.pelvavo.ishow.repository.manager.RepoUpload
import com.pelvavo.ishow.repository.network.request.BaseUserRequest
import com.pelvavo.ishow.repository.network.request.ImageUploadRequest
import com.pelvavo.ishow.repository.network.response.BaseResponse
import com.pelvavo.ishow.repository.network.response.ImageUploadResponse
import com.pelvavo.ishow.repository.network.response.UserBasicResponse
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView
import com.pelvavo.ishow.ui.play.FollowEvent
import com.pelvavo.ishow.util.LLog

import java.lang.ref.WeakReference

import org.greenrobot.eventbus.EventBus

class UserContract {

    class UserPresenter : BasePresenter<UserView> {

        /**
         * Must be set before use: refresh returns early on null or empty, while follow and
         * unFollow throw on null.
         */
        var userIdCode: String? = null
        set(value) {field = value}

        override var viewRef: WeakReference<UserView>? = null

        /**
         * Registers itself as the view's presenter, so the view can call back without being handed
         * the presenter elsewhere.
         */
        constructor(view: UserView) {
            view.presenter = this
            this@UserPresenter.viewRef = WeakReference(view)
        }

        fun stop() {}

        override fun onAttach(v: UserView) {
            super.onAttach(v)
        }

        override fun onDetach() {
            super.onDetach()
        }

        fun refresh() {
            LLog.d("UserPresenter_ZZZ", "refresh()  $userIdCode")
            // TextUtils.isEmpty treats both null and "" as missing, so no request is sent for
            // either.
            if (TextUtils.isEmpty(userIdCode)) {
                return
            }

            userIdCode?.let {
                val request = BaseUserRequest(it)
                RemoteRepository.getInstance().userBasic(request,
                    object : RemoteRepository.RequestListener<UserBasicResponse> {
                        override fun onSuccess(data: UserBasicResponse) {
                            // A success with null data binds nothing and shows no error.
                            data.data?.let {
                                viewRef?.get()?.bind(it)
                                return@onSuccess
                            }
                        }

                        // The server's code and message are discarded; the view always gets the
                        // same fixed text.
                        override fun onFailure(code: Int, msg: String) {
                            viewRef?.get()?.onError("获取个人信息失败")
                        }
                    }
                )
            } ?: let {
                viewRef?.get()?.onError("获取个人信息失败")
            }
        }

        /**
         * userIdCode must be set before this is called. The UI flips and the FollowEvent is posted
         * before the server call; on failure both are reverted.
         */
        fun follow() {
            viewRef?.get()?.setFollowStyle(true)

            val followId = userIdCode!!
            // The same event goes to EventBus subscribers and straight to this view, so both stay
            // in step.
            val event = FollowEvent(followId, true)
            EventBus.getDefault().post(event)
            viewRef?.get()?.updateFollowStatus(event)


            FollowManager.getInstance()
                .follow(followId, object : RemoteRepository.RequestListener<BaseResponse> {
                    // Nothing to do, since the followed state was already applied before the
                    // request.
                    override fun onSuccess(data: BaseResponse) {

                    }

                    // The reverting event is also posted, so other subscribers roll back with this
                    // view.
                    override fun onFailure(code: Int, msg: String) {
                        viewRef?.get()?.setFollowStyle(false)
                        val revert = FollowEvent(followId, false)
                        EventBus.getDefault().post(revert)
                        viewRef?.get()?.updateFollowStatus(revert)
                    }
                })
        }

        /**
         * The same early update as follow(); on failure the followed style is applied again.
         */
        fun unFollow() {

            viewRef?.get()?.setFollowStyle(false)

            val unfollowId = userIdCode!!
            val event = FollowEvent(unfollowId, false)
            EventBus.getDefault().post(event)
            viewRef?.get()?.updateFollowStatus(event)

            FollowManager.getInstance()
                .followCancel(unfollowId, object : RemoteRepository.RequestListener<BaseResponse> {
                    override fun onSuccess(data: BaseResponse) {

                    }

                    override fun onFailure(code: Int, msg: String) {
                        viewRef?.get()?.setFollowStyle(true)
                        val revert = FollowEvent(unfollowId, true)
                        EventBus.getDefault().post(revert)
                        viewRef?.get()?.updateFollowStatus(revert)
                    }
                })

        }

        /**
         * Uses request type 4, whereas uploadAvatar uses 1; otherwise the two methods follow the
         * same path.
         */
        fun uploadCover(path: String) {
            val request = ImageUploadRequest(path, 4)
            RepoUpload.getInstance().uploadImage(request,
                object : RepoUpload.RequestListener<ImageUploadResponse> {
                    override fun onSuccess(data: ImageUploadResponse) {
                        // Each field is written only when the response carries it and basicBean is
                        // not null. updateBasic still runs if neither is present, and then it
                        // resends the profile unchanged.
                        data.data?.imageUrl?.let {
                            UserFragment.basicBean?.frontCover = it
                        }

                        data.data?.imageCosKey?.let {
                            UserFragment.basicBean?.frontCoverCosKey = it
                        }

                        // Must come after the writes above, because updateBasic sends basicBean as
                        // it stands at that moment.
                        updateBasic()
                    }

                    override fun onFailure(code: Int, msg: String) {
                        viewRef?.get()?.onError("上传图片失败")
                    }
                }
            )
        }

        fun uploadAvatar(path: String) {
            val request = ImageUploadRequest(path, 1)
            RepoUpload.getInstance().uploadImage(request,
                object : RepoUpload.RequestListener<ImageUploadResponse> {
                    override fun onSuccess(data: ImageUploadResponse) {
                        data.data?.imageUrl?.let {
                            UserFragment.basicBean?.avatar = it
                        }

                        data.data?.imageCosKey?.let {
                            UserFragment.basicBean?.avatarCosKey = it
                        }

                        updateBasic()
                    }

                    override fun onFailure(code: Int, msg: String) {
                        viewRef?.get()?.onError("上传图片失败")
                    }
                }
            )
        }

        /**
         * Sends the whole shared profile. If basicBean is null, no request is made and no error is
         * shown. Its failure message is the same for avatar and cover uploads.
         */
        private fun updateBasic() {
            UserFragment.basicBean?.let {
                RemoteRepository.getInstance().userBasicUpdate(it, object : RemoteRepository.RequestListener<BaseResponse> {
                    override fun onSuccess(data: BaseResponse) {}

                    override fun onFailure(code: Int, msg: String) {
                        viewRef?.get()?.onError("封面图片更新到服务器失败")
                    }
                })
            }
        }
    }

    /**
     * The screen side of the contract: bind receives the loaded profile, setFollowStyle switches
     * the follow button's look, and updateFollowStatus receives each FollowEvent, including
     * reverts.
     */
    interface UserView : BaseView<UserPresenter> {

        fun onError(msg: String)

        fun bind(basicBean: UserBasicResponse.UserBasicBean)

        fun setFollowStyle(follow: Boolean)

        fun updateFollowStatus(event: FollowEvent)
    }
}
