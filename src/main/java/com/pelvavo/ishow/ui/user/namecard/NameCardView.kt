/*
 * Shows one user's name card. refresh fetches the card for the id given by setUserIdCode through
 * RemoteRepository and keeps it in cardBean. setStyle then decides which edit buttons appear, and
 * bindCard fills the text fields. The host must set userIdCode before calling refresh, and must
 * also set activity if edit buttons are wanted. A failed load shows the no-data view, and tapping
 * that view retries; when the loaded card is the logged-in user's own, it is also copied into the
 * shared companion field userCardBean.
 */
package com.pelvavo.ishow.ui.user.namecard

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.LoginManager
import com.pelvavo.ishow.repository.manager.RemoteRepository
import com.pelvavo.ishow.repository.network.request.BaseUserRequest
import com.pelvavo.ishow.repository.network.response.UserCardResponse
import com.pelvavo.ishow.ui.main.MainActivity
import com.pelvavo.ishow.ui.user.namecard.basic.BasicEditActivity
import com.pelvavo.ishow.ui.user.namecard.item.ItemEditActivity

class NameCardView : LinearLayout {
    /**
     * Host screen. setStyle shows the edit buttons only when this is a MainActivity or
     * ProfileActivity, so it must be assigned before refresh.
     */
    var activity: FragmentActivity? = null
    private var userIdCode: String? = null
    private var cardBean: UserCardResponse.UserCardBean? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    fun setUserIdCode(userIdCode: String) {
        this.userIdCode = userIdCode
    }

    private fun init() {
        inflate(context, R.layout.view_name_card, this)
        initClick()
    }

    fun refresh() {
        // userIdCode must have been set first; a null value throws here before any request is
        // made.
        RemoteRepository.getInstance().userCard(BaseUserRequest(userIdCode!!), object : RemoteRepository.RequestListener<UserCardResponse> {
            override fun onSuccess(data: UserCardResponse) {
                cardBean = data.data
                // Only the logged-in user's own card is mirrored into the shared userCardBean.
                if (LoginManager.getInstance().userIdCode == userIdCode) userCardBean = data.data
                findViewById<TextView>(R.id.tv_no_data).visibility = View.GONE
                setStyle()
                bindCard()
            }

            override fun onFailure(code: Int, msg: String) {
                findViewById<TextView>(R.id.tv_no_data).visibility = View.VISIBLE
            }
        })
    }

    private fun setStyle() {
        // Each edit button is visible only when the card belongs to the logged-in user and the
        // host is one of the two listed activities; the same test repeats on the next two lines.
        findViewById<TextView>(R.id.tv_basic_edit).visibility = if(LoginManager.getInstance().userIdCode == userIdCode && (activity is MainActivity || activity is ProfileActivity)) VISIBLE else GONE
        findViewById<TextView>(R.id.tv_act_experience_edit).visibility = if(LoginManager.getInstance().userIdCode == userIdCode && (activity is MainActivity || activity is ProfileActivity)) VISIBLE else GONE
        findViewById<TextView>(R.id.tv_achievement_edit).visibility = if(LoginManager.getInstance().userIdCode == userIdCode && (activity is MainActivity || activity is ProfileActivity)) VISIBLE else GONE
        postInvalidate()
    }

    /**
     * Reads the card this view last loaded. Does
     * nothing until one load has succeeded.
     */
    fun bindCard() {
        cardBean?.let {
            // A zero height or weight counts as unset and shows the placeholder text instead of a
            // number.
            findViewById<TextView>(R.id.tv_height).text = "身高：    " + if (it.height == 0) "保密" else it.height.toString() + " cm"
            findViewById<TextView>(R.id.tv_weight).text = "体重：    " + if (it.weight == 0) "保密" else it.weight.toString() + " kg"
            // The placeholder appears only when all three measurements are zero; bust 86, waist 0,
            // hip 90 still prints "86 / 0 / 90 cm".
            findViewById<TextView>(R.id.tv_3d).text = "三围：    " + if (it.bust == 0 && it.waist == 0 && it.hip == 0) "保密" else it.bust.toString() + " / " + it.waist.toString() + " / " + it.hip.toString() + " cm"
            // Null or empty text fields also fall back to the placeholder, here and on the next
            // two lines.
            findViewById<TextView>(R.id.tv_job).text = "职业：    " + if (TextUtils.isEmpty(it.career)) "保密" else it.career
            findViewById<TextView>(R.id.tv_act_experience).text = if (TextUtils.isEmpty(it.actingExperience)) "保密" else it.actingExperience
            findViewById<TextView>(R.id.tv_achievement).text = if (TextUtils.isEmpty(it.majorAchievement)) "保密" else it.majorAchievement
        }
    }

    private fun initClick() {
        findViewById<TextView>(R.id.tv_basic_edit).setOnClickListener {
            BasicEditActivity.show(context)
        }

        findViewById<TextView>(R.id.tv_act_experience_edit).setOnClickListener {
            ItemEditActivity.show(context, 3)
        }

        findViewById<TextView>(R.id.tv_achievement_edit).setOnClickListener {
            ItemEditActivity.show(context, 5)
        }

        // Tapping the no-data view repeats the whole load, including the style and binding steps
        // on success.
        findViewById<TextView>(R.id.tv_no_data).setOnClickListener {
            refresh()
        }
    }

    companion object {
        private const val TAG = "NameCardView"

        /**
         * Last card loaded for the logged-in user, readable from anywhere but written only by this
         * class; it stays null until such a load succeeds.
         */
        var userCardBean: UserCardResponse.UserCardBean? = null
            private set(value) {
                field = value
            }
    }
}
