/*
 * Lets the user edit their basic profile and name-card fields, with edits saved to the server when
 * the screen pauses. Both beans are read from companion objects elsewhere, so changes made here
 * alter those shared objects. Pickers write their result into a bean and its text view at once.
 * The avatar goes from a file chooser event, to a crop activity, to an upload, then to an
 * immediate basic-info update. EventBus registration follows the view's lifetime, and leaving the
 * screen posts BasicEditEvent.
 */
package com.pelvavo.ishow.ui.user.namecard.basic

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.Constants
import com.pelvavo.ishow.repository.manager.LocalFileHelper
import com.pelvavo.ishow.repository.manager.RemoteRepository
import com.pelvavo.ishow.repository.manager.RepoUpload
import com.pelvavo.ishow.repository.network.request.ImageUploadRequest
import com.pelvavo.ishow.repository.network.response.ImageUploadResponse
import com.pelvavo.ishow.repository.network.response.UserBasicResponse
import com.pelvavo.ishow.repository.network.response.UserCardResponse
import com.pelvavo.ishow.ui.base.BackPressedFragment
import com.pelvavo.ishow.ui.shot.choose.file.AvatarCutEvent
import com.pelvavo.ishow.ui.shot.choose.file.FileChooseFragment
import com.pelvavo.ishow.ui.shot.choose.file.FileChosenEvent
import com.pelvavo.ishow.ui.user.UserFragment
import com.pelvavo.ishow.ui.user.namecard.NameCardView
import com.pelvavo.ishow.ui.user.namecard.item.ItemEditActivity
import com.pelvavo.ishow.ui.user.namecard.item.ItemEditEvent
import com.pelvavo.ishow.ui.widget.PickerViewHelper
import com.pelvavo.ishow.util.ImageHelper
import com.pelvavo.ishow.util.ToastHelper
import com.devilist.recyclerwheelpicker.dialog.WheelPicker.OnPickerListener
import com.theartofdev.edmodo.cropper.CropImage

import de.hdodenhof.circleimageview.CircleImageView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class BasicEditFragment : BackPressedFragment() {

    /**
     * Holds the same object as UserFragment.Companion.basicBean. It stays null until bindAvatar or
     * bindOther runs, and every picker result is written into it.
     */
    private var basicBean:UserBasicResponse.UserBasicBean? = null
    /**
     * Assigned only in bindOther, and only when basicBean is present, from
     * NameCardView.Companion.userCardBean; the size and career pickers edit it in place.
     */
    private var cardBean:UserCardResponse.UserCardBean? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registering here, with the unregister in onDestroyView, limits the subscriptions to the
        // view's lifetime, which the subscribers rely on since they call requireView.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.frag_basic_edit,container,false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Click listeners read the beans only when a click happens, so they see whatever bindAvatar
     * and bindOther assigned, or what a later rebind replaced.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bindAvatar()
        bindOther()
        initClick()
    }

    private fun bindAvatar(){
        basicBean = UserFragment.Companion.basicBean
        if (basicBean != null){
            ImageHelper.bindImage(requireView().findViewById<CircleImageView>(R.id.iv_avatar),basicBean!!.avatar);
        }
    }

    // 绑定除了头像之外的其他信息
    private fun bindOther(){
        basicBean = UserFragment.Companion.basicBean
        if (basicBean == null){
            return
        }
        cardBean = NameCardView.Companion.userCardBean
        basicBean?.apply {
            requireView().findViewById<TextView>(R.id.tv_nickname).text = basicBean!!.nickname
            // Any sex value other than GENDER_MALE, including null, shows the "女" label.
            requireView().findViewById<TextView>(R.id.tv_gender).text = if (Constants.GENDER_MALE == basicBean!!.sex) "男" else "女"
            // The three stored parts are joined with hyphens exactly as held; no padding or date
            // formatting is applied here.
            requireView().findViewById<TextView>(R.id.tv_birthday).text =
                basicBean!!.year + "-" + basicBean!!.month + "-" + basicBean!!.day
            requireView().findViewById<TextView>(R.id.tv_sign).text = basicBean!!.signature
            requireView().findViewById<TextView>(R.id.tv_location).text = basicBean!!.areaName
        }

        cardBean?.apply {
            // Prefixing with an empty string turns the numeric card values into text.
            requireView().findViewById<TextView>(R.id.tv_height).text = "" + cardBean!!.height
            requireView().findViewById<TextView>(R.id.tv_weight).text = "" + cardBean!!.weight
            // Bust and waist carry a trailing slash so the three read as one figure; for example,
            // 86, 60 and 88 display as "86/", "60/" and "88".
            requireView().findViewById<TextView>(R.id.tv_bust).text = cardBean!!.bust.toString() + "/"
            requireView().findViewById<TextView>(R.id.tv_waist).text = cardBean!!.waist.toString() + "/"
            requireView().findViewById<TextView>(R.id.tv_hip).text = "" + cardBean!!.hip
            requireView().findViewById<TextView>(R.id.tv_job).text = "" + cardBean!!.career
        }
    }

    /**
     * Runs on every pause, including when ItemEditActivity or the crop screen opens. Both beans
     * are sent as they are, with no listener, so the outcome is not reported here.
     */
    override fun onPause() {
        super.onPause()
        updateBasicInfo()
        updateCardInfo()
    }

    override fun onStop() {
        super.onStop()
        // Posted after the screen stops, so subscribers can refresh from the shared beans that
        // onPause has just submitted.
        EventBus.getDefault().post(BasicEditEvent())
    }

    // 修改头像
    @Subscribe
    fun onAvatarChosen(event:FileChosenEvent){
        // Only image choices tagged FROM_BASIC_EDIT are handled, so file picks made from other
        // screens are ignored.
        if (event.type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
            && FileChooseFragment.FROM_BASIC_EDIT == event.from
        ){
            // 开启头像裁剪
            val localFileInfo = event.localFileInfo
            // The local path is turned into a content URI for the cropper. The cropped result
            // comes back to onActivityResult under request code 17.
            val builder = CropImage.activity(LocalFileHelper.getImageContentUri(
                context!!,localFileInfo!!.filePath))
            startActivityForResult(builder.getIntent(context!!), 17)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled crops and other request codes are ignored, so the avatar changes only after a
        // successful crop.
        if (resultCode == RESULT_OK && requestCode == 17) {
            val result = CropImage.getActivityResult(data)
            val uri = result.uri
            ImageHelper.bindImage(requireView().findViewById<CircleImageView>(R.id.iv_avatar),uri);
            // The cropped file's path is both uploaded and announced through AvatarCutEvent, while
            // the view already shows the new image before the upload finishes.
            uploadAvatar(uri.path)
            EventBus.getDefault().post(AvatarCutEvent(uri.path!!))
        }
    }

    /**
     * A successful response with data stores the new key and URL in basicBean and pushes it at
     * once instead of waiting for onPause. A response without data and a failure both show the
     * same toast and leave the bean unchanged.
     */
    private fun uploadAvatar(path:String?){
        val request = ImageUploadRequest(path!!, 1)
        RepoUpload.getInstance().uploadImage(
            request,
            object : RepoUpload.RequestListener<ImageUploadResponse> {
                override fun onSuccess(data: ImageUploadResponse) {
                    if (data.data != null){
                        basicBean!!.avatarCosKey = data.data!!.imageCosKey
                        basicBean!!.avatar = data.data!!.imageUrl
                        updateBasicInfo()
                    }else{
                        ToastHelper.toast("上传头像失败")
                    }
                }
                override fun onFailure(code: Int, msg: String) {
                    ToastHelper.toast("上传头像失败")
                }
            })
    }

    // 更新基本信息
    private fun updateBasicInfo(){
        RemoteRepository.getInstance().userBasicUpdate(basicBean,null)
    }

    // 更新名片信息
    private fun updateCardInfo(){
        RemoteRepository.getInstance().userCardUpdate(cardBean,null)
    }

    // 单字段修改回调
    @Subscribe
    fun onItemEdit(event:ItemEditEvent){
        // 处理完成后需要重新显示全部信息
        // 现在采取的方式只能是重新绑定所有信息
        bindOther()
    }

    private fun initClick(){
        requireView().findViewById<TextView>(R.id.tv_location).setOnClickListener{
            // An empty area id falls back to "310000" only as the picker's starting selection; the
            // bean keeps its value unless a pick is made.
            var areaId = basicBean!!.areaId
            if (TextUtils.isEmpty(areaId)){
                areaId = "310000"
            }
            PickerViewHelper.area(fragmentManager,"location",areaId, object :
                OnPickerListener {
                override fun onPickResult(from: String?, select: Array<String>?) {
                    // The first element is stored as the area id and the second as the shown name;
                    // both reach the server on the next onPause.
                    if (select != null && select.size > 0){
                        val areaId = select[0]
                        val areaName = select[1]
                        requireView().findViewById<TextView>(R.id.tv_location).text = areaName
                        basicBean!!.areaId = areaId
                        basicBean!!.areaName = areaName
                    }
                }
            })
        }

        requireView().findViewById<TextView>(R.id.tv_job).setOnClickListener{
            // Nickname, signature and job have no picker here; they open ItemEditActivity with 1,
            // 2 or 4, and their displayed text is refreshed by the rebind in onItemEdit.
            ItemEditActivity.show(context!!,4)
        }
        requireView().findViewById<ImageView>(R.id.btn_back).setOnClickListener{
            activity!!.finish()
        }
        requireView().findViewById<ConstraintLayout>(R.id.layout_avatar).setOnClickListener{
            // Starts the avatar flow, whose result comes back as the FileChosenEvent filtered in
            // onAvatarChosen.
            FileChooseFragment.show(activity!!,FileChooseFragment.FROM_BASIC_EDIT,
                MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
        }
        requireView().findViewById<TextView>(R.id.tv_nickname).setOnClickListener{
            ItemEditActivity.show(context!!,1)
        }
        requireView().findViewById<TextView>(R.id.tv_gender).setOnClickListener{
            PickerViewHelper.gender(fragmentManager,"gender",
                if(Constants.GENDER_FEMALE == basicBean!!.sex ) "女" else "男",object : OnPickerListener {
                    override fun onPickResult(from: String?, select: Array<String>) {
                        requireView().findViewById<TextView>(R.id.tv_gender).text = select[0]
                        // The chosen label is mapped back: "男" gives GENDER_MALE and any other
                        // label gives GENDER_FEMALE.
                        basicBean!!.sex = if("男" == select[0]) Constants.GENDER_MALE else Constants.GENDER_FEMALE
                    }
                })
        }
        requireView().findViewById<TextView>(R.id.tv_birthday).setOnClickListener{
            // The picker opens on the bean's stored year, month and day, and hands back three
            // strings in the same order.
            PickerViewHelper.date(fragmentManager,"birth",
                arrayOf(basicBean!!.year,basicBean!!.month,basicBean!!.day)
                ,object : OnPickerListener {
                    override fun onPickResult(from: String?, select: Array<String>) {
                        requireView().findViewById<TextView>(R.id.tv_birthday).text =
                            select[0] + "-" + select[1] + "-" + select[2]
                        basicBean!!.year = select[0]
                        basicBean!!.month = select[1]
                        basicBean!!.day = select[2]
                    }
                })
        }
        requireView().findViewById<TextView>(R.id.tv_sign).setOnClickListener{
            ItemEditActivity.show(activity!!,2)
        }
        requireView().findViewById<TextView>(R.id.tv_height).setOnClickListener{
            PickerViewHelper.height(fragmentManager,"height",""+cardBean!!.height,
                object : OnPickerListener {
                    override fun onPickResult(from: String?, select: Array<String>) {
                        // The picked string is parsed to an Int for the bean, while the label
                        // shows the string as picked.
                        cardBean!!.height = select[0].toInt()
                        requireView().findViewById<TextView>(R.id.tv_height).text = "" + select[0]
                    }
                })
        }
        requireView().findViewById<TextView>(R.id.tv_weight).setOnClickListener{
            PickerViewHelper.weight(fragmentManager,"weight",""+cardBean!!.weight,
                object : OnPickerListener {
                    override fun onPickResult(from: String?, select: Array<String>) {
                        cardBean!!.weight = select[0].toInt()
                        requireView().findViewById<TextView>(R.id.tv_weight).text = "" + select[0]
                    }
                })
        }
        // Bust, waist and hip share one handler that picks the field by view id.
        requireView().findViewById<TextView>(R.id.tv_bust).setOnClickListener(this::onViewClicked)
        requireView().findViewById<TextView>(R.id.tv_waist).setOnClickListener(this::onViewClicked)
        requireView().findViewById<TextView>(R.id.tv_hip).setOnClickListener(this::onViewClicked)
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    /**
     * All three use the same bwh picker and differ only in tag and field. Bust and waist add the
     * trailing slash again and hip does not, matching the format used in bindOther.
     */
    fun onViewClicked(view: View) {
        when (view.id) {
            R.id.tv_bust -> PickerViewHelper.bwh(fragmentManager,"bust",""+cardBean!!.bust,
                object : OnPickerListener {
                    override fun onPickResult(from: String?, select: Array<String>) {
                        cardBean!!.bust = select[0].toInt()
                        requireView().findViewById<TextView>(R.id.tv_bust).text = select[0] + "/"
                    }
                })
            R.id.tv_waist -> PickerViewHelper.bwh(fragmentManager,"waist",""+cardBean!!.waist,
                object : OnPickerListener {
                    override fun onPickResult(from: String?, select: Array<String>) {
                        cardBean!!.waist = select[0].toInt()
                        requireView().findViewById<TextView>(R.id.tv_waist).text = select[0] + "/"
                    }
                })
            R.id.tv_hip -> PickerViewHelper.bwh(fragmentManager,"hip",""+cardBean!!.hip,
                object : OnPickerListener {
                    override fun onPickResult(from: String?, select: Array<String>) {
                        cardBean!!.hip = select[0].toInt()
                        requireView().findViewById<TextView>(R.id.tv_hip).text = select[0]
                    }
                })
            else -> {
            }
        }
    }

    companion object {
        /**
         * Takes no arguments, since all the data shown comes from the shared companion beans when
         * the view is created.
         */
        fun newInstance() : BasicEditFragment{
            return BasicEditFragment()
        }
    }
}
