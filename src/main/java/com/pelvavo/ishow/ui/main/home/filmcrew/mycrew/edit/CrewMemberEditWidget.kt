/*
 * A reusable row for editing one crew member's avatar, job and name. Tapping the avatar opens the
 * file chooser with a key unique to this widget. The matching FileChosenEvent arrives through
 * EventBus; it previews the local file and uploads it, and the upload result replaces avatarCosKey
 * and avatarUrl. bind fills the row from existing data, getMemberBean reads it back, and
 * checkValid requires a non-empty job and name. Only the attribute-set constructor runs init,
 * which inflates the layout and registers with EventBus, so release must be called to unregister.
 */
package com.pelvavo.ishow.ui.main.home.filmcrew.mycrew.edit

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

class CrewMemberEditWidget: ConstraintLayout {

    /**
     * Both stay null until bind or a successful upload sets them, and getMemberBean copies them as
     * they are.
     */
    var avatarCosKey: String? = null
    var avatarUrl: String? = null

    /**
     * Must be set before the avatar is tapped, since chooseAvatar casts it to FragmentActivity and
     * a null value makes that cast throw.
     */
    var activity: FragmentActivity? = null
    var from: String? = null

    /**
     * Does not call init, so a widget built this way has no inflated children and no EventBus
     * registration.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet): super(context, attributeSet) {
        init()
    }

    private fun init() {
        View.inflate(context, R.layout.widget_crew_member_edit, this)

        iv_avatar.setOnClickListener {
            chooseAvatar()
        }
        EventBus.getDefault().register(this)
    }

    fun release() {
        EventBus.getDefault().unregister(this)
    }

    private fun chooseAvatar() {
        // The avatar view id plus this widget's identity, as a string, tags the chooser request so
        // onAvatarChosenEvent ignores files chosen for other requests.
        from = "${R.id.iv_avatar}_${System.identityHashCode(this)}"
        FileChooseFragment.show(activity as FragmentActivity, from, 1)
    }

    @Subscribe
    fun onAvatarChosenEvent(event: FileChosenEvent) {
        // 头像文件的选取
        if (event.from == from) {
            // The event is assumed to carry a file with a path; a null value in either place makes
            // these !! calls throw.
            val localFileInfo = event.localFileInfo!!
            // 根据本地文件路径上传文件
            uploadAvatar(localFileInfo.filePath!!)

            // 本地预览头像
            val ivAvatar = iv_avatar
            ImageHelper.bindImageLocal(ivAvatar, event.localFileInfo!!.filePath)
        }
    }

    /**
     * 上传头像图片文件
     */
    private fun uploadAvatar(path: String) {
        val request = ImageUploadRequest(path, 2)
        RepoUpload.getInstance().uploadImage(request, object : RepoUpload.RequestListener<ImageUploadResponse> {
            override fun onSuccess(data: ImageUploadResponse) {
                // 上传成功后获取返回的头像图片url，绑定到页面
                data.data?.apply {
                    // Until this succeeds, the row already shows the local preview while the two
                    // fields still hold the earlier values, so a bean read mid-upload carries the
                    // old avatar.
                    avatarCosKey = this.imageCosKey
                    avatarUrl = this.imageUrl
                    ImageHelper.bindImage(iv_avatar, avatarUrl)
                }
            }
            override fun onFailure(code: Int, msg: String) {
                // On failure the local preview stays visible, but the fields keep their earlier
                // values.
                ToastHelper.toast("上传头像失败！")
            }
        })
    }

    /**
     * 传入编辑的成员信息
     */
    fun bind(key: String?, avatar: String?, job: String?, name: String?) {
        avatarCosKey = key
        avatarUrl = avatar
        ImageHelper.bindImage(iv_avatar, avatar)
        et_job.setText(job)
        et_name.setText(name)
    }

    /**
     * 生成成员bean返回
     * 本地操作后，若没有添加头像，默认使用头像为空即可
     */
    fun getMemberBean(): CrewBean.MemberBean {
        val bean = CrewBean.MemberBean()
        bean.avatarCosKey = avatarCosKey
        bean.avatar = avatarUrl
        bean.identity = et_job.text.toString()
        bean.realname = et_name.text.toString()
        return bean
    }

    fun checkValid(): Boolean {
        // Text made only of spaces still counts as filled, because TextUtils.isEmpty checks only
        // for null or zero length.
        return !TextUtils.isEmpty(et_job.text.toString()) && !TextUtils.isEmpty(et_name.text.toString())
    }
}
