/*
 * Shows a recycler list of crew entries behind two fixed header rows: a notice at position 0 and a
 * banner at position 1. It loads and pages data the same way as the certified list, through
 * bindList, addList and presenter.loadMore. Its entries show fewer fields and have no expired
 * overlay.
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

import kotlinx.android.synthetic.main.item_crew_not_certified.view.*

class CrewListNotCertifiedAdapter : RecyclerView.Adapter<CrewListNotCertifiedAdapter.ViewHolder>() {
    private var list: ArrayList<CrewBean>? = null

    private var TYPE_NOTICE: Int = 0
    private val TYPE_BANNER: Int = 1
    private val TYPE_NORMAL: Int = 2
    // Public, unlike the certified adapter's count; onBindViewHolder subtracts it, so position 2
    // reads list index 0.
    val HEAD_SIZE: Int = 2

    var presenter: CrewListContract.CrewListPresenter? = null


    fun bindList(aList: ArrayList<CrewBean>?) {
        if (aList == null) return

        list = aList
        notifyDataSetChanged()
    }

    fun addList(aList: ArrayList<CrewBean>?) {
        if (aList == null) return

        // Without an earlier bindList the list is null, so nothing is appended and only the
        // refresh runs.
        list?.addAll(aList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Layout is chosen by view type, and the banner and notice layouts are inflated but never
        // filled in below.
        val i: Int = when (viewType) {
            TYPE_BANNER -> R.layout.crew_list_item_banner
            TYPE_NOTICE -> R.layout.crew_list_notice_item
            else -> R.layout.item_crew_not_certified
        }
        val view = LayoutInflater.from(parent.context).inflate(i, parent, false)
        return ViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> TYPE_NOTICE
            1 -> TYPE_BANNER
            else -> TYPE_NORMAL
        }
    }

    override fun getItemCount(): Int {
        return (list?.size ?: 0) + HEAD_SIZE
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only rows from position 2 onward are bound to crew data.
        if (getItemViewType(position) != TYPE_BANNER
            && getItemViewType(position) != TYPE_NOTICE
        ) {
            val bean = list?.get(position - HEAD_SIZE) ?: return
            bean.let {
                holder.itemView?.apply {
                    tv_film_name.text = bean.filmCrewName
                    tv_film_type.text = bean.repertoireCategory
                    tv_film_address.text = it.filmAddress
                    tv_film_date.text = bean.filmTime

                    ImageHelper.bindImage(iv_film_cover, bean.frontCover)
                    // The listener is replaced on every bind so a reused holder opens its current
                    // entry's link; a null link does nothing.
                    iv_film_cover.setOnClickListener {
                        bean.filmCrewLinkUrl?.let { url ->
                            Router.goWeb(context, url)
                        }
                    }
                }
            }
        }

        // This check also runs for header rows. With 10 entries itemCount is 12, so position 8
        // (entry index 6) triggers a load. With 2 entries the target is position 0, the notice,
        // which still triggers it.
        if (position == itemCount - 4) {   //提前4个多请求
            presenter?.loadMore()
        }
        return
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
