/*
 * Shows a film crew's announcements as rows with title, uploaded work count, publish time and a
 * countdown or status icon that is worked out from the end date each time a row is bound. The
 * presenter fills it page by page: bindList replaces the list for a first page, and addList
 * appends further pages. Both redraw every row. The host must set activity before any edit tap,
 * because the edit handler force-unwraps it.
 */
package com.pelvavo.ishow.ui.main.home.filmcrew.mycrew.announce

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.pelvavo.ishow.R
import com.pelvavo.ishow.repository.network.response.filmcrew.AnnounceBean
import com.pelvavo.ishow.ui.main.home.filmcrew.mycrew.announce.edit.AnnounceEditFrag

import java.text.SimpleDateFormat

class AnnounceListAdapter : RecyclerView.Adapter<AnnounceListAdapter.ViewHolder>() {

    private var list: ArrayList<AnnounceBean> = ArrayList()
    /**
     * parse throws ParseException when the joined string does not fit this pattern, so endTime has
     * to be a bare yyyy-MM-dd date.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    var activity: FragmentActivity? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    fun bindList(aList: ArrayList<AnnounceBean>) {
        /**
         * Keeps the caller's list object itself, so later addList calls append to that same list.
         */
        list = aList
        notifyDataSetChanged()
    }

    fun addList(aList: ArrayList<AnnounceBean>) {
        list.addAll(aList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_crew_announce, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list[position]
        holder.itemView.apply {
            findViewById<TextView>(R.id.tv_title).text = bean.title
            findViewById<TextView>(R.id.tv_work_num).text = bean.uploadVideoNum
            findViewById<TextView>(R.id.tv_announce_publish_time).text = bean.createTime
            // The end date is inclusive, so the announcement runs until the end of that day
            val deadline = dateFormat.parse(bean.endTime + " 23:59:59")!!.time
            val cur = System.currentTimeMillis()
            // The countdown is only computed when a row is bound, so the shown value does not
            // advance until the row is bound again.
            if (cur >= deadline) {
                findViewById<TextView>(R.id.tv_announce_countdown).text = "--"
                findViewById<ImageView>(R.id.iv_announce_status).setImageResource(
                    R.drawable.crew_announce_finished
                )
            } else {
                findViewById<TextView>(R.id.tv_announce_countdown).text = getCountDown(deadline - cur)
                findViewById<ImageView>(R.id.iv_announce_status).setImageResource(
                    R.drawable.crew_announce_running
                )
            }
            findViewById<TextView>(R.id.tv_announce_edit).setOnClickListener {
                // Rows with a null announceIdCode ignore edit taps. Otherwise the editor gets the
                // announcement's id and an empty crew id.
                bean.announceIdCode?.let {
                    AnnounceEditFrag.show(activity!!, it, "")
                }
            }
        }
    }

    // More than 72 hours left is shown in days, otherwise as hours:minutes
    private fun getCountDown(duration: Long): String {
        // Example: 90,061,000 ms gives total 90061 s, h 25 and m 1, shown as "25:1" because
        // minutes are not zero-padded. 300 hours gives d 12, shown as "12 天". Exactly 72 hours
        // still uses the hours form.
        val total = duration / 1000
        val h = total / 3600
        val m = total % 3600 / 60
        if (h > 72) {
            val d = h / 24
            return "$d 天"
        } else {
            return "$h:$m"
        }
    }
}
