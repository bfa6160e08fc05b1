/*
 * Runs a login screen with three modes: phone number plus verify code, completing a profile, and
 * binding a phone after wx authorization. The `state` field picks which layouts are visible and
 * what the login button does. Typing goes through text watchers into checkInputValid, which
 * enables or grays the login button. Clicks go through onLoginClick to the presenter call that
 * matches the state, and results come back through the LoginView callbacks. The presenter's basic
 * bean is the shared profile record that the avatar upload, the pickers and bindProfile fill
 * before updateBasicInfo sends it. EventBus delivers chosen files and wx auth codes between
 * onCreateView's register and onDestroyView's unregister.
 */
package com.pelvavo.ishow.ui.login

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelvavo.ishow.R
import com.pelvavo.ishow.ShowApplication
import com.pelvavo.ishow.baselibrary.Constants
import com.pelvavo.ishow.baselibrary.LoginManager
import com.pelvavo.ishow.common.utils.TCUtils
import com.pelvavo.ishow.repository.manager.EaseUiManager
import com.pelvavo.ishow.repository.manager.LocalFileHelper
import com.pelvavo.ishow.repository.manager.RepoUpload
import com.pelvavo.ishow.repository.manager.UrlHelper
import com.pelvavo.ishow.repository.network.request.ImageUploadRequest
import com.pelvavo.ishow.repository.network.response.ImageUploadResponse
import com.pelvavo.ishow.repository.network.response.login.LoginResponse
import com.pelvavo.ishow.ui.base.BaseFragment
import com.pelvavo.ishow.ui.login.guide.GuideActivity
import com.pelvavo.ishow.ui.main.MainActivity
import com.pelvavo.ishow.ui.main.message.MessageUtil
import com.pelvavo.ishow.ui.share.ShareManager
import com.pelvavo.ishow.ui.shot.choose.file.FileChooseFragment
import com.pelvavo.ishow.ui.shot.choose.file.FileChosenEvent
import com.pelvavo.ishow.ui.web.WebViewActivity
import com.pelvavo.ishow.ui.widget.PickerViewHelper
import com.pelvavo.ishow.util.DisplayUtils
import com.pelvavo.ishow.util.ImageHelper
import com.pelvavo.ishow.util.NetworkUtil
import com.pelvavo.ishow.util.ToastHelper
import com.pelvavo.ishow.wxapi.WxAuthEvent
import com.devilist.recyclerwheelpicker.dialog.WheelPicker
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.theartofdev.edmodo.cropper.CropImage

import de.hdodenhof.circleimageview.CircleImageView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class LoginFragment : BaseFragment(), LoginContract.LoginView {
    /**
     * Assigned in onCreateView, so every handler and callback that reads it assumes onCreateView
     * has already run.
     */
    override lateinit var presenter: LoginContract.LoginPresenter

    /**
     * The three values `state` can hold. Each set*Style method assigns `state` together with its
     * layout changes, so the mode and the visible views change in step.
     */
    private val STATE_PHONE = 1
    private val STATE_NEED_COMPLETE_PROFILE = 2
    private val STATE_NEED_WX_BIND_PHONE = 3
    private var state = STATE_PHONE
    /**
     * Starts true, so the agreement counts as accepted until the user toggles it through the priv
     * listener in initClick.
     */
    private var hasAgreePrivacy = true

    /**
     * Seconds left on the verify-code countdown. The handler sets it back to 60 when it reaches
     * zero, ready for the next request.
     */
    private var count = 60
    // Counts the verify-code button down once per second, then re-enables it
    private val handler = object : Handler() {
        // Trace: the first message arrives with count 60, schedules another and shows 59. At count
        // 1 it shows 0 and schedules once more, and that last message resets and re-enables.
        // Because it calls requireView(), a message delivered after the view is gone would throw,
        // which is why onDestroyView clears the queue.
        override fun handleMessage(msg: Message) {
            if (count > 0) {
                sendEmptyMessageDelayed(0, 1000)
                requireView().findViewById<Button>(R.id.btn_get_verify_code).text = "${--count}"
            } else {
                count = 60
                requireView().findViewById<Button>(R.id.btn_get_verify_code).isEnabled = true
                requireView().findViewById<Button>(R.id.btn_get_verify_code).setText("获取验证码")
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Needed for the @Subscribe methods onAvatarChosen and onWxAuth. It is paired with the
        // unregister in onDestroyView, so a recreated view registers again without a duplicate
        // registration.
        EventBus.getDefault().register(this)
        presenter = LoginContract.LoginPresenter(this)
        return inflater.inflate(R.layout.frag_login, container, false)
    }

    /**
     * Listeners are attached in initClick first. The nickname is filled before its watcher is
     * added, so that first setText does not run checkInputValid.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initClick()
        requireView().findViewById<EditText>(R.id.et_nickname)
            .setText(LoginManager.getInstance().userNickname)
        this.requireView().findViewById<AutoCompleteTextView>(R.id.et_login)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // The label turns white only for a phone number that passes
                    // TCUtils.isPhoneNumValid. The button stays clickable in either color, because
                    // onGetVerifyCodeClick validates the number again.
                    requireView().findViewById<Button>(R.id.btn_get_verify_code).setTextColor(
                        if (TCUtils.isPhoneNumValid(s.toString())) Color.WHITE else resources.getColor(R.color.text_login_color)
                    )
                    checkInputValid()
                }
            })
        // This watcher reacts in afterTextChanged, while the phone watcher reacts in
        // onTextChanged. Both end in checkInputValid, so the button reflects the current lengths
        // of both fields.
        requireView().findViewById<EditText>(R.id.et_password).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    checkInputValid()
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

            }
        )
        // checkInputValid does not read the nickname. In profile mode the button depends only on
        // hasAgreePrivacy, and a blank nickname is rejected only on click by
        // checkProfileInvalidation.
        requireView().findViewById<EditText>(R.id.et_nickname).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    checkInputValid()
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

            }
        )
    }

    /**
     * The presenter is stopped and pending countdown messages are dropped before unregistering, so
     * neither the presenter nor the handler touches a view that no longer exists.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        presenter.stop()
        handler.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Reached only from the back button, which setWxBindPhoneStyle makes visible. It returns to
     * phone login and shows the alternate-login row again. The login and privacy layouts are
     * already visible from the bind mode, so they are left alone.
     */
    private fun setNormalStyle() {
        state = STATE_PHONE

        requireView().findViewById<TextView>(R.id.tv_title).visibility = View.INVISIBLE

        requireView().findViewById<ImageView>(R.id.btn_back).visibility = View.INVISIBLE

        requireView().findViewById<ImageView>(R.id.btn_close).visibility = View.VISIBLE

        requireView().findViewById<TextView>(R.id.tv_skip).visibility = View.INVISIBLE

        requireView().findViewById<ConstraintLayout>(R.id.layout_others).visibility = View.VISIBLE
    }

    /**
     * Hides the phone and privacy rows and shows the profile layout. It also moves the login
     * button 60dp down through its ConstraintLayout margin, and that margin is not reset by the
     * other style methods.
     */
    private fun setCompleteProfileStyle() {
        state = STATE_NEED_COMPLETE_PROFILE

        requireView().findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_title).setText("完善资料")

        requireView().findViewById<TextView>(R.id.tv_skip).visibility = View.VISIBLE

        requireView().findViewById<ImageView>(R.id.btn_close).visibility = View.INVISIBLE

        requireView().findViewById<ConstraintLayout>(R.id.layout_login).visibility = View.INVISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.layout_priv).visibility = View.INVISIBLE
        (requireView().findViewById<ImageView>(R.id.btn_login)
                .layoutParams as ConstraintLayout.LayoutParams).setMargins(
            0,
            DisplayUtils.dp2px(context!!, 60F),
            0,
            0
        )

        requireView().findViewById<ConstraintLayout>(R.id.layout_basic).visibility = View.VISIBLE

        requireView().findViewById<ConstraintLayout>(R.id.layout_others).visibility = View.INVISIBLE
    }

    /**
     * Reuses the phone and code fields for binding. onLoginClick and onGetVerifyCodeClick use
     * STATE_NEED_WX_BIND_PHONE to call the bind-specific presenter methods instead of the login
     * ones.
     */
    private fun setWxBindPhoneStyle() {
        state = STATE_NEED_WX_BIND_PHONE

        requireView().findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_title).setText("绑定手机")

        requireView().findViewById<TextView>(R.id.tv_skip).visibility = View.INVISIBLE

        requireView().findViewById<ImageView>(R.id.btn_back).visibility = View.VISIBLE

        requireView().findViewById<ImageView>(R.id.btn_close).visibility = View.INVISIBLE

        requireView().findViewById<ConstraintLayout>(R.id.layout_login).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.layout_priv).visibility = View.VISIBLE

        requireView().findViewById<ConstraintLayout>(R.id.layout_basic).visibility = View.INVISIBLE

        requireView().findViewById<ConstraintLayout>(R.id.layout_others).visibility = View.INVISIBLE
    }

    /**
     * Locks the phone field, the code field and the login button while a request is in flight. The
     * verify-code button is not touched, because the countdown manages its enabled state.
     */
    fun showLoading(show: Boolean) {
        if (show) {
            requireView().findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
            requireView().findViewById<AutoCompleteTextView>(R.id.et_login).isEnabled = false
            requireView().findViewById<EditText>(R.id.et_password).isEnabled = false
            requireView().findViewById<ImageView>(R.id.btn_login).isEnabled = false
        } else {
            requireView().findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
            requireView().findViewById<AutoCompleteTextView>(R.id.et_login).isEnabled = true
            requireView().findViewById<EditText>(R.id.et_password).isEnabled = true
            requireView().findViewById<ImageView>(R.id.btn_login).isEnabled = true
        }
    }

    fun toast(msg: String) {
        ToastHelper.toast(msg)
    }

    /**
     * REQ_AVATAR results come from the crop activity started in onAvatarChosen. Padding is cleared
     * so the cropped image fills the circle before the upload starts. REQ_PRIVACY returns from the
     * web view with any result code and only brings the login screen forward.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQ_AVATAR && resultCode == Activity.RESULT_OK) {
            val result = CropImage.getActivityResult(data)
            val uri = result.uri
            requireView().findViewById<CircleImageView>(R.id.iv_shot).setPadding(0, 0, 0, 0)
            ImageHelper.bindImage(requireView().findViewById<CircleImageView>(R.id.iv_shot), uri)
            uploadAvatar(uri.path)
        } else if (requestCode == REQ_PRIVACY) {
            bringToForeground()
        }
    }

    /**
     * The path is force-unwrapped, so a null path throws before any request is sent. Only a
     * success carrying data stores imageCosKey in the bean. An empty success or a failure shows a
     * toast and leaves the previous key in place.
     */
    private fun uploadAvatar(path: String?) {
        val request = ImageUploadRequest(path!!, 1)
        RepoUpload.getInstance().uploadImage(request, object : RepoUpload.RequestListener<ImageUploadResponse> {
            override fun onSuccess(data: ImageUploadResponse) {
                if (data.data != null) {
                    presenter.getBasicBean().avatarCosKey = data.data!!.imageCosKey
                } else {
                    ToastHelper.toast("上传头像失败")
                }
            }

            override fun onFailure(code: Int, msg: String) {
                ToastHelper.toast("上传头像失败")
            }
        })
    }

    /**
     * The chosen file does not come back as a return value; it arrives later as a FileChosenEvent
     * handled by onAvatarChosen.
     */
    private fun choosePic() {
        FileChooseFragment.show(activity!!, FileChooseFragment.FROM_LOGIN, 1)
    }

    @Subscribe
    fun onAvatarChosen(event: FileChosenEvent) {
        // Matches the FROM_LOGIN tag and the type 1 that choosePic passes, so chooser events
        // posted for other screens are ignored.
        if (FileChooseFragment.FROM_LOGIN == event.from) {
            if (1 == event.type) {
                val localFileInfo = event.localFileInfo
                val filePath = localFileInfo!!.filePath
                // The file path is turned into a content Uri for the cropper. The crop result
                // returns to onActivityResult under REQ_AVATAR.
                startActivityForResult(
                    CropImage.activity(LocalFileHelper.getImageContentUri(context!!, filePath))
                        .getIntent(context!!), REQ_AVATAR
                )
            }
        }
    }

    /**
     * Copies the server profile into both the views and the presenter's bean, so a user who
     * changes nothing still submits these values. The birth text is shown only when year is
     * non-null, and an unknown sex shows an empty gender label.
     */
    private fun bindProfile(bean: LoginResponse) {
        val data = bean.data
        if (data != null) {
            ImageHelper.bindImage(requireView().findViewById<CircleImageView>(R.id.iv_shot), data.avatar)
            presenter.getBasicBean().avatar = data.avatar
            requireView().findViewById<EditText>(R.id.et_nickname).setText(data.nickname)
            presenter.getBasicBean().nickname = data.nickname
            if (data.year != null) requireView().findViewById<TextView>(R.id.tv_birth)
                .setText("${data.year}-${data.month}-${data.day}")
            presenter.getBasicBean().year = data.year
            presenter.getBasicBean().month = data.month
            presenter.getBasicBean().day = data.day
            requireView().findViewById<TextView>(R.id.tv_gender)
                .setText(if (Constants.GENDER_MALE == data.sex) "男" else if (Constants.GENDER_FEMALE == data.sex) "女" else "")
            presenter.getBasicBean().sex = data.sex
            // Called only for its side effects here: it saves the trimmed nickname into the bean
            // and may show a toast. Its Boolean result is ignored.
            checkProfileInvalidation()
        }
    }

    /**
     * Returns false only for a blank nickname. An empty birth date only shows a toast and the
     * method still returns true. As a side effect it stores the trimmed nickname, so "  Ann " is
     * saved as "Ann".
     */
    private fun checkProfileInvalidation(): Boolean {
        val nickname = requireView().findViewById<EditText>(R.id.et_nickname).text.toString()
        if (TextUtils.isEmpty(nickname.trim { it <= ' ' })) {
            ToastHelper.toast("请输入昵称")
            return false
        }
        presenter.getBasicBean().nickname =
            requireView().findViewById<EditText>(R.id.et_nickname).text.toString().trim()

        val birth = requireView().findViewById<TextView>(R.id.tv_birth).text.toString()
        if (TextUtils.isEmpty(birth)) {
            ToastHelper.toast("请输入出生日期")
        }
        return true
    }

    private fun chooseGender() {
        // The wheel opens on female only when the bean already holds GENDER_FEMALE, and on male
        // otherwise, including when sex is unset.
        PickerViewHelper.gender(
            fragmentManager,
            "gender",
            if (Constants.GENDER_FEMALE == presenter.getBasicBean().sex) "女" else "男",
            WheelPicker.OnPickerListener { selectItemIndex, selectItemTitle ->
                requireView().findViewById<TextView>(R.id.tv_gender).text = selectItemTitle[0]
                // Any title other than the male label maps to GENDER_FEMALE.
                presenter.getBasicBean().sex = if ("男" == selectItemTitle[0]) Constants.GENDER_MALE else Constants.GENDER_FEMALE
            })
    }

    private fun chooseDate() {
        // Seeds 1990-01-01 when no year is set, so the year!! below cannot fail. Month and day are
        // assumed to be non-null whenever year is set. The bean keeps this seed even if no date is
        // picked, while tv_birth stays as it was.
        if (TextUtils.isEmpty(presenter.getBasicBean().year))
            run {
                presenter.getBasicBean().year = "1990"
                presenter.getBasicBean().month = "01"
                presenter.getBasicBean().day = "01"
            }
        PickerViewHelper.date(
            fragmentManager,
            "birth",
            arrayOf(
                presenter.getBasicBean().year!!,
                presenter.getBasicBean().month!!,
                presenter.getBasicBean().day!!
            ),
            WheelPicker.OnPickerListener { selectItemIndex, selectItemTitle ->
                requireView().findViewById<TextView>(R.id.tv_birth).text =
                "${selectItemTitle[0]}-${selectItemTitle[1]}-${selectItemTitle[2]}"
                presenter.getBasicBean().year = selectItemTitle[0]
                presenter.getBasicBean().month = selectItemTitle[1]
                presenter.getBasicBean().day = selectItemTitle[2]
            })
    }

    @Subscribe
    fun onWxAuth(event: WxAuthEvent) {
        // The auth code from the event goes to the presenter, and the outcome comes back through
        // one of the LoginView callbacks such as onLoginBy3rdNeedBindPhone.
        presenter.fetchWxInfo(event.code)
    }

    private fun onLoginClick() {
        // Phone and bind modes show the spinner only after checkInvalidation passes. Profile mode
        // calls updateBasicInfo without the spinner, and success returns through onUpdateSuccess.
        if (state == STATE_PHONE) {
            if (checkInvalidation()) {
                showLoading(true)
                presenter.loginViaPhone(
                    requireView().findViewById<AutoCompleteTextView>(R.id.et_login).text.toString(),
                    requireView().findViewById<EditText>(R.id.et_password).text.toString()
                )
            }
        } else if (state == STATE_NEED_COMPLETE_PROFILE) {
            if (checkProfileInvalidation()) {
                presenter.updateBasicInfo()
            }
        } else if (state == STATE_NEED_WX_BIND_PHONE) {
            if (checkInvalidation()) {
                showLoading(true)
                presenter.wxBindPhone(
                    requireView().findViewById<AutoCompleteTextView>(R.id.et_login).text.toString(),
                    requireView().findViewById<EditText>(R.id.et_password).text.toString()
                )
            }
        }
    }

    /**
     * Checks run in this order: network, then phone, then code. The first failure returns, so only
     * one error is shown at a time. Note that et_password holds the verify code.
     */
    private fun checkInvalidation(): Boolean {
        val verifyCode = requireView().findViewById<EditText>(R.id.et_password).text.toString()
        if (!NetworkUtil.isNetworkAvailable(context!!)) {
            ToastHelper.toast(resources.getString(R.string.tc_login_activity_no_network_connection))
            return false
        }
        if (!checkPhoneNumberValidation()) {
            return false
        }
        if (!TCUtils.isVerifyCodeValid(verifyCode)) {
            requireView().findViewById<EditText>(R.id.et_password).error = "请输入正确的验证码"
            return false
        }
        return true
    }

    /**
     * Sets the error on the field itself. onGetVerifyCodeClick also uses it as a gate, so the
     * countdown starts only for a valid number.
     */
    private fun checkPhoneNumberValidation(): Boolean {
        if (!TCUtils.isPhoneNumValid(
                requireView().findViewById<AutoCompleteTextView>(R.id.et_login).text.toString()
            )
        ) {
            val errorMsg = resources.getString(R.string.login_phone_number_error)
            requireView().findViewById<AutoCompleteTextView>(R.id.et_login).error = errorMsg
            return false
        }
        return true
    }

    /**
     * The login button is enabled only when privacy is agreed and, outside the profile step, the
     * phone field has at least 11 characters and the code field at least 4. Only lengths are checked here; the format is
     * checked on click by checkInvalidation. For example, a 10-digit phone keeps the gray button.
     */
    private fun checkInputValid() {
        // Called from every watcher and from the privacy toggle, so the button updates on each
        // keystroke and on each toggle.
        Log.d(TAG, "checkInputValid: ")
        var valid = hasAgreePrivacy
        if (state != STATE_NEED_COMPLETE_PROFILE) {
            if (requireView().findViewById<AutoCompleteTextView>(R.id.et_login).text.length < 11) valid =
                false
            if (requireView().findViewById<EditText>(R.id.et_password).text.length < 4) valid = false
        }
        Log.d(TAG, "checkInputValid: valid=$valid")

        requireView().findViewById<ImageView>(R.id.btn_login)
            .setImageResource(if (valid) R.drawable.btn_login else R.drawable.btn_login_gray)
        requireView().findViewById<ImageView>(R.id.btn_login).isEnabled = valid
    }

    /**
     * Profile mode sends no request, but the button lives in layout_login, which is hidden in that
     * mode.
     */
    private fun onGetVerifyCodeClick() {
        if (!checkPhoneNumberValidation()) {
            return
        }
        val phoneNumber =
            requireView().findViewById<AutoCompleteTextView>(R.id.et_login).text.toString()
        if (state == STATE_PHONE) {
            presenter.requestVerifyCode(phoneNumber)
        } else if (state == STATE_NEED_WX_BIND_PHONE) {
            presenter.requestBindPhoneVerifyCode(phoneNumber)
        }
        // The button is disabled before the countdown starts, so a second tap cannot start another
        // message chain that would lower count twice per second.
        requireView().findViewById<Button>(R.id.btn_get_verify_code).isEnabled = false
        handler.sendEmptyMessage(0)
    }

    /**
     * Starts LoginActivity only when the tracked top activity is MainActivity, bringing the login
     * flow back in front after the web view or the auth flow.
     */
    private fun bringToForeground() {
        if (ShowApplication.refTopActivity.get() is MainActivity) {
            val launcherIntent = Intent(context, LoginActivity::class.java)
            startActivity(launcherIntent)
        }
    }

    /**
     * A successful profile update is handled like a completed login: it posts the same events and
     * finishes the activity.
     */
    override fun onUpdateSuccess() {
        onLoginSuccessAndQuit()
    }

    /**
     * A non-empty guide image list opens GuideActivity and counts the login as done without
     * finishing this activity. Null data, a null list or an empty list all lead to the profile
     * form instead.
     */
    override fun onNeedCompleteProfile(loginResponse: LoginResponse) {
        val data = loginResponse.data
        if (data != null) {
            val guideImageUrlList = data.registerGuideImageUrlList
            if (guideImageUrlList != null) {
                if (guideImageUrlList.size > 0) {
                    GuideActivity.show(context!!, guideImageUrlList)
                    onLoginSuccess()
                } else {
                    completeProfileInner(loginResponse)
                }
            } else {
                completeProfileInner(loginResponse)
            }
        } else {
            completeProfileInner(loginResponse)
        }
    }

    /**
     * The style is set before bindProfile. Its setText calls trigger checkInputValid, which must
     * already see the profile state so it skips the phone and code length checks.
     */
    private fun completeProfileInner(response: LoginResponse) {
        bringToForeground()
        showLoading(false)
        setCompleteProfileStyle()
        bindProfile(response)
    }

    /**
     * Shows the bind layout, where the next login click goes to presenter.wxBindPhone instead of
     * loginViaPhone.
     */
    override fun onLoginBy3rdNeedBindPhone() {
        bringToForeground()
        showLoading(false)
        setWxBindPhoneStyle()
    }

    /**
     * tv_skip also routes here, so skipping the profile step counts as a successful login.
     */
    override fun onLoginSuccessAndQuit() {
        onLoginSuccess()
        activity!!.finish()
    }

    /**
     * Posts LoginEvent for other screens and starts the EaseUiManager login and push registration.
     * It does not finish the activity, which the guide path in onNeedCompleteProfile relies on.
     */
    private fun onLoginSuccess() {
        showLoading(false)
        toast("登录成功")
        EventBus.getDefault().post(LoginEvent())
        EaseUiManager.getInstance().login()
        MessageUtil.registerPushAgent()
    }

    /**
     * Clears the spinner so the inputs can be edited again, then appends the server message to the
     * failure toast.
     */
    override fun onLoginError(message: String) {
        showLoading(false)
        toast("登录失败 $message")
    }

    private fun initClick() {
        requireView().findViewById<TextView>(R.id.tv_skip).setOnClickListener { onLoginSuccessAndQuit() }
        requireView().findViewById<ImageView>(R.id.btn_back).setOnClickListener { setNormalStyle() }
        requireView().findViewById<ImageView>(R.id.btn_close).setOnClickListener { activity!!.finish() }
        requireView().findViewById<ImageView>(R.id.btn_login).setOnClickListener { onLoginClick() }
        requireView().findViewById<Button>(R.id.btn_get_verify_code)
            .setOnClickListener { onGetVerifyCodeClick() }
        // Only layout_wx starts a real third-party login. The two rows below only show a toast
        // pointing to the phone or wx login.
        requireView().findViewById<LinearLayout>(R.id.layout_wx).setOnClickListener { authWx() }
        requireView().findViewById<LinearLayout>(R.id.layout_wb)
            .setOnClickListener { toast("请使用手机验证码或微信登录") }
        requireView().findViewById<LinearLayout>(R.id.layout_qq)
            .setOnClickListener { toast("请使用手机验证码或微信登录") }
        // One listener is shared by the checkbox icon and both text labels. It flips the flag,
        // swaps the icon and rechecks the login button.
        val priv = View.OnClickListener {
            hasAgreePrivacy = !hasAgreePrivacy
            if (hasAgreePrivacy) {
                requireView().findViewById<ImageView>(R.id.iv_priv)
                    .setImageResource(R.drawable.login_checked)
            } else {
                requireView().findViewById<ImageView>(R.id.iv_priv)
                    .setImageResource(R.drawable.login_not_checked)
            }
            checkInputValid()
        }
        requireView().findViewById<ImageView>(R.id.iv_priv).setOnClickListener(priv)
        requireView().findViewById<TextView>(R.id.tv_priv).setOnClickListener(priv)
        requireView().findViewById<TextView>(R.id.tv_priv_2).setOnClickListener(priv)
        // Opens the web view only when both the url bean and its privacy URL are non-null;
        // otherwise the tap does nothing. The return is caught under REQ_PRIVACY.
        requireView().findViewById<TextView>(R.id.tv_protocol).setOnClickListener {
            val urlBean = UrlHelper.getInstance().getUrlBean()
            if (urlBean != null) {
                val privacyProtocolUrl = urlBean.privacyProtocolUrl
                if (privacyProtocolUrl != null) {
                    val intent = Intent(context, WebViewActivity::class.java)
                    intent.putExtra("url", privacyProtocolUrl)
                    startActivityForResult(intent, REQ_PRIVACY)
                }
            }
        }
        requireView().findViewById<CircleImageView>(R.id.iv_shot).setOnClickListener { choosePic() }
        requireView().findViewById<TextView>(R.id.tv_shot).setOnClickListener { choosePic() }
        requireView().findViewById<TextView>(R.id.tv_birth).setOnClickListener { chooseDate() }
        requireView().findViewById<TextView>(R.id.tv_gender)
            .setOnClickListener { chooseGender() }
    }

    /**
     * Sends a SendAuth request with the snsapi_userinfo scope through the shared SDK api. The
     * resulting code comes back as a WxAuthEvent to onWxAuth.
     */
    fun authWx() {
        val req = SendAuth.Req()
        req.openId = ShareManager.getInstance().wxAppId
        req.scope = "snsapi_userinfo"
        ShareManager.getInstance().wxApi.sendReq(req)
    }

    /**
     * The request codes tell results apart in onActivityResult. REQ_AVATAR is passed with the crop
     * intent and REQ_PRIVACY with the web view intent.
     */
    companion object {
        private var REQ_AVATAR = 1
        private var REQ_PRIVACY = 2
        private var TAG = "LoginFragment"
    }
}
