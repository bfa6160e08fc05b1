/*
 * Hosts a horizontal list of a user's recent crew entries, fetched through Repo.crewRecent, and
 * controls its own visibility. Two flags decide whether it appears: hasRecent is set from the
 * fetch result, and canShow is set by the caller's show and hide calls. The view becomes VISIBLE
 * only once both are true. Callers set userIdCode and then call load.
 */
package com.pelvavo.ishow.ui.user.recentcrew

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.pelvavo.ishow.R
import com.pelvavo.ishow.repository.manager.Repo
import com.pelvavo.ishow.repository.network.request.BaseUserRequest
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewRecentResp

import kotlinx.android.synthetic.main.view_crew_recent.view.*

class CrewRecentView : ConstraintLayout {

    // True only after a fetch returned a non-empty list; onEmpty clears it.
    private var hasRecent: Boolean = false
    private var canShow: Boolean = false
    private var adapter = CrewRecentAdapter()

    var userIdCode: String? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init()
    }

    private fun init() {
        inflate(context, R.layout.view_crew_recent, this)
    }

    // Must run after inflation and after userIdCode is set, because refresh reads the id
    // immediately.
    fun load() {
        rv_crew_recent.adapter = adapter
        val manager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        rv_crew_recent.layoutManager = manager
        refresh()
    }

    private fun refresh() {
        // A null or empty id hides the view without making any request.
        if (TextUtils.isEmpty(userIdCode)) {
            onEmpty()
            return
        }
        Repo.getInstance().crewRecent(BaseUserRequest(userIdCode!!), object : Repo.RequestListener<CrewRecentResp> {
            override fun onSuccess(data: CrewRecentResp) {
                val list = data.data?.list
                if (list != null) {
                    // The adapter holds the response's list itself and is notified even when that
                    // list is empty.
                    adapter.list = list
                    adapter.notifyDataSetChanged()
                    if (list.size == 0) {
                        onEmpty()
                    } else {
                        onHasRecent()
                    }
                } else {
                    onEmpty()
                }
            }

            override fun onFailure(code: Int, msg: String) {
                onEmpty()
            }
        })
    }

    private fun onEmpty() {
        // Going through hide also clears canShow, so a later non-empty result stays hidden until
        // show is called again.
        hasRecent = false
        hide()
    }

    private fun onHasRecent() {
        hasRecent = true

        if (canShow) {
            show()
        }
    }

    fun show() {
        canShow = true
        if (hasRecent) {
            visibility = View.VISIBLE
        }
    }

    fun hide() {
        canShow = false
        visibility = View.GONE
    }
}
