/*
 * A full-screen dialog form that creates a new film crew record or edits an existing one. show()
 * builds the fragment together with its presenter. When a crew id code is present, onViewCreated
 * asks the presenter to load that crew, and the presenter's onSuccess fills the form through bind.
 * The cover image is picked in FileChooseFragment, comes back as a FileChosenEvent over EventBus,
 * and is uploaded through RepoUpload, which stores its key and URL in crewBean. Submit runs
 * check() and then updateData(), which copies the form into crewBean and passes it to the
 * presenter's addData or updateData.
 */
package com.pelvavo.ishow.ui.main.filmcrew.mycrew.edit

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSONArray
import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.FullScreenDialogFragment
import com.pelvavo.ishow.repository.manager.RepoUpload
import com.pelvavo.ishow.repository.network.request.ImageUploadRequest
import com.pelvavo.ishow.repository.network.response.ImageUploadResponse
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewBean
import com.pelvavo.ishow.ui.shot.choose.file.FileChooseFragment
import com.pelvavo.ishow.ui.shot.choose.file.FileChosenEvent
import com.pelvavo.ishow.ui.widget.PickerViewHelper
import com.pelvavo.ishow.util.ImageHelper
import com.pelvavo.ishow.util.TimeUtil
import com.pelvavo.ishow.util.ToastHelper
import com.devilist.recyclerwheelpicker.dialog.WheelPicker
import kotlinx.android.synthetic.main.frag_crew_edit.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The constructor argument defaults to null, so a fragment recreated by the system starts with no
 * id code until onCreate restores it from the saved state.
 */
class CrewEditFragment(filmCrewIdCode: String? = null): FullScreenDialogFragment(), CrewEditContract.CrewEditView {

    companion object {
        /**
         * The fragment is added with a tag and no container, so it shows as a dialog. The
         * presenter is attached before commit, and commit runs the view lifecycle later, after the
         * presenter is already in place.
         */
        fun show(activity: FragmentActivity, filmCrewIdCode: String?) {
            val instance = CrewEditFragment(filmCrewIdCode)
            CrewEditContract.CrewEditPresenter(instance)
            activity.supportFragmentManager.beginTransaction()
                .add(instance, "crew_edit")
                .commit()
        }
    }

    /**
     * Assigned by the presenter's constructor, in show() or, for a recreated fragment, in onCreate.
     */
    override lateinit var presenter: CrewEditContract.CrewEditPresenter
    /**
     * A null value means a new crew is being created. A non-null value switches the form to edit
     * mode in onViewCreated.
     */
    var filmCrewIdCode: String? = filmCrewIdCode
    /**
     * This is the working record. The cover upload writes its key and URL here, updateData copies
     * the form fields into it, and onSuccess replaces it with the loaded crew.
     */
    var crewBean = CrewBean()
    /**
     * This stays true unless onViewCreated finds an id code. It decides the title and whether
     * submit calls addData or updateData.
     */
    private var isAdd: Boolean = true
    /**
     * This tag goes to FileChooseFragment and is compared in onCoverChosenEvent, so that only this
     * form's file choices are handled.
     */
    val from = FileChooseFragment.FROM_CREW_EDIT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This restores the id code after recreation, because the constructor default left it
        // null.
        savedInstanceState?.let { filmCrewIdCode = it.getString("film_crew_id_code") }
        // A recreated fragment never passes through show(), so its presenter is created here.
        if (!::presenter.isInitialized) CrewEditContract.CrewEditPresenter(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("film_crew_id_code", filmCrewIdCode)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registering here and unregistering in onDestroyView ties the subscription to the view's
        // lifetime, since the handler touches views.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.frag_crew_edit, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        // An answer that comes after the form is closed finds no view to bind.
        presenter.onDetach()

        // Every member widget in both layouts is released. The safe cast skips children that are
        // not CrewMemberEditWidget.
        layout_creators.childCount.let {
            for (i in 0 until it) {
                (layout_creators.getChildAt(i) as? CrewMemberEditWidget)?.release()
            }
        }

        layout_actors.childCount.let {
            for (i in 0 until it) {
                (layout_actors.getChildAt(i) as? CrewMemberEditWidget)?.release()
            }
        }
    }

    /**
     * No thread mode is given, so EventBus calls this handler on the thread that posted the event.
     */
    @Subscribe
    fun onCoverChosenEvent(event: FileChosenEvent) {
        // Every registered subscriber receives every FileChosenEvent, so events from other screens
        // are filtered out by their from tag.
        if (event.from == from) {
            uploadCover(event.localFileInfo!!.filePath!!)

            event.localFileInfo?.let {
                it.filePath?.let { it1 ->
                    ImageHelper.bindImageLocal(iv_crew_cover, it1)
                }
            }
        }
    }

    /**
     * The upload result sets frontCoverCosKey, which check() requires. On failure the key keeps
     * whatever value it had before.
     */
    private fun uploadCover(path: String) {
        val requst = ImageUploadRequest(path, 3)
        RepoUpload.getInstance().uploadImage(requst,
            object : RepoUpload.RequestListener<ImageUploadResponse> {
                override fun onSuccess(data: ImageUploadResponse) {
                    // A response with no data is ignored, and the cover key stays unchanged.
                    data.data?.let {
                        crewBean.frontCoverCosKey = it.imageCosKey
                        crewBean.frontCover = it.imageUrl
                        ImageHelper.bindImage(iv_crew_cover, crewBean.frontCover)
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastHelper.toast("上传头像失败！")
                }

        })
    }

    /**
     * The widgets receive the activity before any load can call bind on them. In edit mode the
     * title is left as the layout defines it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initMemberWidgets()

        this.filmCrewIdCode?.let {
            presenter.loadData(it)
            isAdd = false
        }

        if (isAdd) {
            tv_title.text = "剧组新增"
        }

        iv_back.setOnClickListener { dismiss() }

        tv_submit.setOnClickListener {
            if (check()) {
                updateData()
            }
        }

        iv_crew_cover.setOnClickListener {
            // The chosen file does not return here; it arrives later in onCoverChosenEvent.
            FileChooseFragment.show(activity!!, from, 1)
        }

        et_crew_start_time.setOnClickListener {
            // The picker starts at the date currently in the field, converted by
            // TimeUtil.dateToArray. A null result leaves the field unchanged.
            PickerViewHelper.date(
                fragmentManager, "crew_start",
                TimeUtil.dateToArray(et_crew_start_time.text.toString()),
                object : WheelPicker.OnPickerListener {
                    override fun onPickResult(id: String?, times: Array<String?>?) {
                        times?.let {
                            et_crew_start_time.text = TimeUtil.arrayToDateString(it)
                        }
                    }
                })
        }

        et_crew_end_time.setOnClickListener {
            // This works the same way as the start-time picker, but uses its own tag and field.
            PickerViewHelper.date(
                fragmentManager, "crew_end",
                TimeUtil.dateToArray(et_crew_end_time.text.toString()),
                object : WheelPicker.OnPickerListener {
                    override fun onPickResult(id: String?, times: Array<String?>?) {
                        times?.let {
                            et_crew_end_time.text = TimeUtil.arrayToDateString(it)
                        }
                    }
                })
        }
    }

    /**
     * Each CrewMemberEditWidget child of both layouts gets the host activity. Children of any
     * other type are skipped.
     */
    fun initMemberWidgets() {
        layout_creators.childCount.let {
            for (i in 0 until it) {
                (layout_creators.getChildAt(i) as? CrewMemberEditWidget)?.activity = activity
            }
        }

        layout_actors.childCount.let {
            for (i in 0 until it) {
                (layout_actors.getChildAt(i) as? CrewMemberEditWidget)?.activity = activity
            }
        }
    }

    override fun onError() {
        showLoading(false)
        toast("上传信息失败")
    }
    /**
     * Replacing crewBean keeps the loaded record's fields that the form does not show, so a later
     * updateData overwrites only the form's own fields.
     */
    override fun onSuccess(data: CrewBean) {
        showLoading(false)
        crewBean = data
        bind(data)
    }
    override fun showLoading(show: Boolean) {

    }
    override fun quit() {
        dismiss()

    }

    private fun toast(str: String) {
        ToastHelper.toast(str)
    }
    /**
     * The checks run in form order. The first failure focuses its field when it has one, shows a
     * toast and returns false. For example, an empty name stops the check before the phone field
     * is looked at.
     */
    private fun check(): Boolean {
        if (TextUtils.isEmpty(et_crew_name.text.toString())) {
            et_crew_name.requestFocus()
            toast("剧组名称不能为空")
            return false
        }

        if (TextUtils.isEmpty(et_crew_tutor.text.toString())) {
            et_crew_tutor.requestFocus()
            toast("联系电话不能为空")
            return false
        }

        // The cover is checked by its upload key, not by the image view. An image shown while its
        // upload failed does not pass.
        if (TextUtils.isEmpty(crewBean.frontCoverCosKey)) {
            toast("请选择封面图片")
            return false
        }

        if (TextUtils.isEmpty(et_crew_company.text.toString())) {
            et_crew_company.requestFocus()
            toast("制片公司不能为空")
            return false
        }

        if (TextUtils.isEmpty(et_crew_type.text.toString())) {
            et_crew_type.requestFocus()
            toast("剧目类型不能为空")
            return false
        }

        if (TextUtils.isEmpty(et_crew_address.text.toString())) {
            et_crew_address.requestFocus()
            toast("拍摄地点不能为空")
            return false
        }

        if (TextUtils.isEmpty(et_crew_start_time.text.toString())) {
            et_crew_start_time.requestFocus()
            toast("开始时间不能为空")
            return false
        }

        if (TextUtils.isEmpty(et_crew_end_time.text.toString())) {
            et_crew_end_time.requestFocus()
            toast("结束时间不能为空")
            return false
        }

        // Only the first creator slot is required. The other creator and actor slots are not
        // checked.
        if (!creator_0.checkValid()) {
            creator_0.requestFocus()
            toast("请填写主创人员信息")
            return false
        }

        return true
    }

    /**
     * The member lists are stored as JSON array strings. At most four entries per list are bound,
     * and any extra entries are ignored. For example, a two-entry creator list fills creator_0 and
     * creator_1 and leaves creator_2 and creator_3 untouched.
     */
    private fun bind(bean: CrewBean) {
        et_crew_name.setText(bean.filmCrewName)
        ImageHelper.bindImage(iv_crew_cover, bean.frontCover)
        et_crew_company.setText(bean.productionCompany)
        et_crew_type.setText(bean.repertoireCategory)
        et_crew_address.setText(bean.filmAddress)
        et_crew_start_time.text = bean.startTime
        et_crew_end_time.text = bean.endTime
        et_crew_tutor.setText(bean.tutorMobile)

        bean.masterMemberList?.let {
            val memberBeans = JSONArray.parseArray(it, CrewBean.MemberBean::class.java)
            if (memberBeans.size > 0) {
                bindMember(memberBeans[0], creator_0)
            }
            if (memberBeans.size > 1) {
                bindMember(memberBeans[1], creator_1)
            }
            if (memberBeans.size > 2) {
                bindMember(memberBeans[2], creator_2)
            }
            if (memberBeans.size > 3) {
                bindMember(memberBeans[3], creator_3)
            }
        }

        bean.starringMemberList?.let {
            val memberBeans = JSONArray.parseArray(it, CrewBean.MemberBean::class.java)
            if (memberBeans.size > 0) {
                bindMember(memberBeans[0], actor_0)
            }
            if (memberBeans.size > 1) {
                bindMember(memberBeans[1], actor_1)
            }
            if (memberBeans.size > 2) {
                bindMember(memberBeans[2], actor_2)
            }
            if (memberBeans.size > 3) {
                bindMember(memberBeans[3], actor_3)
            }
        }
    }
    /**
     * This passes the avatar key, avatar URL, identity and real name to the widget in that order.
     */
    private fun bindMember(bean: CrewBean.MemberBean, widget: CrewMemberEditWidget) {
        widget.bind(bean.avatarCosKey, bean.avatar, bean.identity, bean.realname)
    }

    /**
     * This writes the current field text, whether or not it changed, into crewBean, and then sends
     * it to the presenter.
     */
    private fun updateData() {
        crewBean.let {
            it.filmCrewName =  et_crew_name.text.toString()
            it.productionCompany = et_crew_company.text.toString()
            it.repertoireCategory = et_crew_type.text.toString()
            it.filmAddress = et_crew_address.text.toString()
            it.startTime = et_crew_start_time.text.toString()
            it.endTime = et_crew_end_time.text.toString()
            it.tutorMobile = et_crew_tutor.text.toString()

            // Each list always holds exactly four entries, one for each widget slot in order. This
            // lets bind restore the same positions when the record is loaded again.
            val creators = ArrayList<CrewBean.MemberBean>(4)
            creators.add(0, creator_0.getMemberBean())
            creators.add(1, creator_1.getMemberBean())
            creators.add(2, creator_2.getMemberBean())
            creators.add(3, creator_3.getMemberBean())
            it.masterMemberList = JSONArray.toJSONString(creators)

            val actors = ArrayList<CrewBean.MemberBean>(4)
            actors.add(0, actor_0.getMemberBean())
            actors.add(1, actor_1.getMemberBean())
            actors.add(2, actor_2.getMemberBean())
            actors.add(3, actor_3.getMemberBean())
            it.starringMemberList = JSONArray.toJSONString(actors)

            // isAdd was fixed in onViewCreated, so a form opened with an id code always updates
            // and never adds.
            if (isAdd) {
                presenter.addData(it)
            } else {
                presenter.updateData(it)
            }

        }

    }
}
