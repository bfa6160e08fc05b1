/*
 * A custom layout that edits one crew member's avatar, job and name and returns them as a
 * CrewBean.MemberBean. Tapping the avatar opens a file chooser tagged with this widget's `from`
 * value. The chosen file comes back as an EventBus FileChosenEvent, is shown locally, and is
 * uploaded. A successful upload replaces the stored cos key and URL that getMemberBean later
 * reads. The widget registers with EventBus when it is built, so callers must set activity before
 * any tap and call release when done.
 */
package com.pelvavo.ishow.ui.main.filmcrew.mycrew.edit

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.pelvavo.ishow.R
import com.pelvavo.ishow.repository.manager.RepoUpload
import com.pelvavo.ishow.repository.network.request.ImageUploadRequest
import com.pelvavo.ishow.repository.network.response.ImageUploadResponse
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewBean
import com.pelvavo.ishow.ui.shot.choose.file.FileChooseFragment
import com.pelvavo.ishow.ui.shot.choose.file.FileChosenEvent
import com.pelvavo.ishow.util.ImageHelper
import com.pelvavo.ishow.util.ToastHelper

import kotlinx.android.synthetic.main.widget_crew_member_edit.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 成员编辑组件
 */
class CrewMemberEditWidget : ConstraintLayout {

    /**
     * chooseAvatar casts this without a null check, so it must be assigned before the avatar is
     * tapped.
     */
    var activity: FragmentActivity? = null
    var from: String? = null
    /**
     * Set by bind or by a successful upload, and read back by getMemberBean.
     */
    var avatarCosKey: String? = null
    var avatarUrl: String? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init()
    }

    private fun init() {
        View.inflate(context, R.layout.widget_crew_member_edit, this)
        iv_avatar.setOnClickListener {
            chooseAvatar()
        }
        // Registering here keeps every constructed widget subscribed until release is called.
        EventBus.getDefault().register(this)
    }

    /**
     * 必须主动释放
     */
    fun release() {
        EventBus.getDefault().unregister(this)
    }

    private fun chooseAvatar() {
        // Adding hashCode to the view id gives each widget instance its own tag, so several member
        // widgets on one screen can each tell which chooser result is theirs.
        from = com.pelvavo.ishow.R.id.iv_avatar.toString() + hashCode()
        FileChooseFragment.show(activity as FragmentActivity, from!!, 1)
    }

    @Subscribe
    fun onAvatarChosenEvent(event: FileChosenEvent) {
        // Results tagged for another widget or another chooser are ignored.
        if (event.from == from) {
            // The upload starts and the local file is shown at once; a successful upload then
            // rebinds the image from the returned URL.
            uploadAvatar(event.localFileInfo!!.filePath!!)
            event.localFileInfo?.filePath?.let {
                ImageHelper.bindImageLocal(iv_avatar, it)
            }
        }
    }

    /**
     * 头像上传
     */
    private fun uploadAvatar(path: String) {

        val request = ImageUploadRequest(path, 2)

        RepoUpload.getInstance().uploadImage(request, object : RepoUpload.RequestListener<ImageUploadResponse> {
            override fun onSuccess(data: ImageUploadResponse) {
                // A success response without data leaves the previous key and URL unchanged.
                data.data?.let {
                    avatarCosKey = it.imageCosKey
                    avatarUrl = it.imageUrl
                    ImageHelper.bindImage(iv_avatar, avatarUrl)
                }
            }

            // After a failure the image view still shows the local file, but the stored key and
            // URL keep their earlier values.
            override fun onFailure(code: Int, msg: String) {
                ToastHelper.toast("上传头像失败！")
            }
        })
    }

    /**
     * 设置数据
     */
    fun bind(key: String?, avatar: String?, job: String?, name: String?) {
        // Overwrites any key or URL from an earlier upload.
        avatarCosKey = key
        avatarUrl = avatar
        ImageHelper.bindImage(iv_avatar, avatar)
        et_job.setText(job)
        et_name.setText(name)
    }

    /**
     * 获取数据
     */
    fun getMemberBean(): CrewBean.MemberBean {

        // A new bean is built on each call from the current text and the last stored key and URL,
        // so an upload still in flight is not reflected.
        val memberBean = CrewBean.MemberBean()
        memberBean.avatarCosKey = avatarCosKey
        memberBean.avatar = avatarUrl
        memberBean.identity = et_job.text.toString()
        memberBean.realname = et_name.text.toString()
        return memberBean
    }

    /**
     * 校验有效性
     */
    fun checkValid(): Boolean {
        // Both job and name must be non-empty; whitespace-only text passes, and the avatar is not
        // checked.
        return if (!TextUtils.isEmpty(et_job.text.toString()) && !TextUtils.isEmpty(et_name.text.toString())) {
            true
        } else {
            false
        }
    }
}
