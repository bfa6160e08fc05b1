/*
 * Shows a crew's announcements as rows with title, upload count, publish time, a countdown to the
 * last day and a running or finished icon, plus an edit button per row. The presenter fills the
 * rows with bindList after a refresh and addList after each further page, and the adapter calls
 * presenter.loadMore back while rows near the end are bound. loadMoreAtCount is shared with the
 * presenter, which resets it when a page fails so that the same row can ask again.
 */
package com.pelvavo.ishow.ui.main.filmcrew.mycrew.announce

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.pelvavo.ishow.R
import com.pelvavo.ishow.repository.network.response.filmcrew.AnnounceBean
import com.pelvavo.ishow.ui.main.filmcrew.mycrew.announce.edit.AnnounceEditFrag

import java.text.SimpleDateFormat

class AnnounceListAdapter : RecyclerView.Adapter<AnnounceListAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    var activity: FragmentActivity? = null

    var presenter: AnnounceListContract.AnnounceListPresenter? = null

    /**
     * The pattern is applied to endTime with " 23:59:59" appended, so endTime is expected as a
     * bare yyyy-MM-dd date, read in the default time zone.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    private var list = ArrayList<AnnounceBean>()

    /**
     * Item count at which the last page request was made; -1 means none since the last bindList or
     * failure.
     */
    var loadMoreAtCount = -1

    /**
     * The passed list becomes the backing list itself, and the guard is cleared so a fresh list
     * can page again.
     */
    fun bindList(aList: ArrayList<AnnounceBean>) {
        list = aList
        loadMoreAtCount = -1
        notifyDataSetChanged()
    }

    /**
     * The guard is left alone, so the next request waits until the grown list is scrolled to its
     * new third-from-last row.
     */
    fun addList(aList: ArrayList<AnnounceBean>) {
        this.list.addAll(aList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_crew_announce, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list[position]
        holder.itemView.run {
            findViewById<TextView>(R.id.tv_title).text = bean.title
            findViewById<TextView>(R.id.tv_work_num).text = bean.uploadVideoNum
            findViewById<TextView>(R.id.tv_announce_publish_time).text = bean.createTime

            // The announcement runs until the end of its last day
            val endTime = dateFormat.parse(bean.endTime + " 23:59:59")
            val endTimeMills = endTime.time
            val curTimeMills = System.currentTimeMillis()
            // Reaching the end instant exactly already counts as finished.
            if (curTimeMills >= endTimeMills) {
                findViewById<TextView>(R.id.tv_announce_countdown).text = "--"
                findViewById<ImageView>(R.id.iv_announce_status).setImageResource(R.drawable.crew_announce_finished)
            } else {
                findViewById<TextView>(R.id.tv_announce_countdown).text = getCountDown(endTimeMills - curTimeMills)
                findViewById<ImageView>(R.id.iv_announce_status).setImageResource(R.drawable.crew_announce_running)
            }

            findViewById<TextView>(R.id.tv_announce_edit).setOnClickListener {
                // activity must be set before a click; the empty third argument marks an edit of
                // an existing announcement.
                bean.announceIdCode?.let { AnnounceEditFrag.show(activity!!, it, "") }
            }
        }
        // Requests the next page when the third-from-last row binds, as CrewListAdapter does.
        if (position == itemCount - 3 && loadMoreAtCount != itemCount) {
            // Binding that row again, for example after scrolling back, asks no second time while
            // the count is unchanged.
            loadMoreAtCount = itemCount
            presenter?.loadMore()
        }
    }

    /**
     * Example: 90,000,000 ms is 90,000 s, which is 25 h, giving "25:0" with unpadded minutes; 300
     * h is above 72 and gives "12 天", and days are truncated.
     */
    private fun getCountDown(delta: Long): String {
        val seconds = delta / 1000
        val hours = seconds / 3600
        return if (hours > 72) {
            (hours / 24).toString() + " 天"
        } else {
            hours.toString() + ":" + (seconds % 3600) / 60
        }
    }
}
