/*
 * Shows a recycler list of crew entries behind one fixed notice row at position 0. A caller sets
 * the data with bindList and appends later pages with addList, and each call refreshes the whole
 * list. While binding rows near the end, the adapter asks the presenter for the next page. Each
 * entry shows its name, role count, master, category, address, date and cover. Tapping the cover
 * opens the entry's link, and an overlay marks entries with status 3.
 */
package com.pelvavo.ishow.ui.main.home.filmcrew.recommend

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelvavo.ishow.R
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewBean
import com.pelvavo.ishow.util.ImageHelper
import com.pelvavo.ishow.ui.main.Router

import kotlinx.android.synthetic.main.item_crew_certified.view.*

class CrewListCertifiedAdapter : RecyclerView.Adapter<CrewListCertifiedAdapter.ViewHolder>() {
    // Held by reference from bindList, so addList appends into the caller's own list; stays null
    // until bindList gets a non-null list.
    private var list: ArrayList<CrewBean>? = null

    private var TYPE_NOTICE: Int = 0
    private val TYPE_NORMAL: Int = 2
    // Number of rows placed before the first crew entry; getItemCount adds it and onBindViewHolder
    // subtracts one to turn a position back into a list index.
    private var HEAD_SIZE: Int = 1

    var presenter: CrewListContract.CrewListPresenter? = null


    fun bindList(aList: ArrayList<CrewBean>?) {
        if (aList == null) return

        list = aList
        notifyDataSetChanged()
    }

    fun addList(aList: ArrayList<CrewBean>?) {
        if (aList == null) return

        // If bindList has not yet set a list, the safe call skips the append and only the refresh
        // runs.
        list?.addAll(aList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Any view type other than TYPE_NORMAL, which here means only position 0, gets the notice
        // layout.
        val i: Int = when (viewType) {
            TYPE_NORMAL -> R.layout.item_crew_certified
            else -> R.layout.crew_list_notice_item
        }
        val view = LayoutInflater.from(parent.context)
            .inflate(i, parent, false)
        return ViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> TYPE_NOTICE
            else -> TYPE_NORMAL
        }
    }

    override fun getItemCount(): Int {
        return (list?.size ?: 0) + HEAD_SIZE
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The notice row has no data to bind, and returning here also skips the load-more check
        // below.
        if (getItemViewType(position) == TYPE_NOTICE) return
        // Position 1 maps to list index 0; the elvis return covers a null list.
        val bean = list?.get(position - 1) ?: return
        bean.let {
            holder.itemView?.apply {
                tv_film_name.text = bean.filmCrewName
                tv_role_num.text = bean.announceNum
                tv_film_master.text = "${bean.masterIdentity}:  ${bean.masterRealname}"
                tv_film_type.text = bean.repertoireCategory
                tv_film_address.text = bean.filmAddress
                tv_film_date.text = bean.filmTime

                ImageHelper.bindImage(iv_film_cover, bean.frontCover)
                // The listener is replaced on every bind, and a null link makes the tap do
                // nothing.
                iv_film_cover.setOnClickListener {
                    bean.filmCrewLinkUrl?.let { url ->
                        Router.goWeb(context, url)
                    }
                }

                // Both branches set visibility because holders are reused; a recycled view would
                // otherwise keep the overlay from an earlier row.
                if (bean.status == 3) {
                    cl_expired.visibility = View.VISIBLE
                } else {
                    cl_expired.visibility = View.GONE
                }
            }

            // With 10 entries itemCount is 11, so binding position 7 (entry index 6) asks for the
            // next page; with 3 entries the target is position 0, the notice, which returned
            // above, so no request is made.
            if (position == itemCount - 4) {   //提前4个多请求
                presenter?.loadMore()
            }
        }
        return
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
