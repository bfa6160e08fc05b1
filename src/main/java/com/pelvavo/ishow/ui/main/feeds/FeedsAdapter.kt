/*
 * Shows a feed in a RecyclerView as one banner row, then one row per feed item, then a footer row.
 * getItemViewType picks a layout from each item's action string and, for images, from how many
 * images it has; onCreateViewHolder inflates that layout, and onBindViewHolder fills the shared
 * user fields and then the views for that type. bind swaps the list and addList appends to it, and
 * both redraw every row. The footer click and the load-more trigger call the presenter, so nothing
 * happens for them until presenter is set.
 */
package com.pelvavo.ishow.ui.main.feeds

import android.graphics.Bitmap
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelvavo.ishow.R
import com.pelvavo.ishow.ShowApplication
import com.pelvavo.ishow.repository.network.response.feeds.FeedsResponse
import com.pelvavo.ishow.ui.common.ImageFragment
import com.pelvavo.ishow.util.DisplayUtils
import com.pelvavo.ishow.util.ImageHelper
import com.pelvavo.ishow.util.LLog
import com.pelvavo.ishow.util.Router
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class FeedsAdapter : RecyclerView.Adapter<FeedsAdapter.ViewHolder>(){
    /**
     * No case in onCreateViewHolder matches this type, so its else branch inflates item_feeds, and
     * no type-specific block in onBindViewHolder runs for it.
     */
    private val ITEM_TYPE_ERROR = -1
    private var ITEM_TYPE_BANNER = 0
    private val ITEM_TYPE_PIC_SINGLE = 1
    private val ITEM_TYPE_PIC_MULTI = 2
    private val ITEM_TYPE_TEXT = 3
    private val ITEM_TYPE_ANNOUNCE = 4
    private val ITEM_TYPE_VIDEO = 5
    private val ITEM_TYPE_FOOT = 6

    /**
     * Data rows sit after HEAD_SIZE banner rows, so an adapter position minus HEAD_SIZE gives the
     * index into list.
     */
    private val HEAD_SIZE = 1
    private val FOOT_SIZE = 1

    /**
     * One holder class serves every layout; each field is null when the inflated layout has no
     * view with that id.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivAvatar: ImageView? = view.findViewById(R.id.iv_avatar)
        var tvUser: TextView? = view.findViewById(R.id.tv_user)
        var tvTime: TextView? = view.findViewById(R.id.tv_time)
        var tvContent: TextView? = view.findViewById(R.id.tv_content)
        /**
         * Keeps the single-picture size as inflated, before any bind changes it, so a reused
         * holder can go back to it after showing a long image; null for layouts without
         * iv_pic_single.
         */
        val picSingleSize = view.findViewById<ImageView>(R.id.iv_pic_single)?.layoutParams?.let { it.width to it.height }

    }

    /**
     * Null until the first bind or addList; getItemCount counts a null list as zero data rows.
     */
    private var list: ArrayList<FeedsResponse.DataBean.FeedsBean>? = null
    /**
     * Keeps the caller's list instance rather than a copy and redraws all rows.
     */
    fun bind(list: ArrayList<FeedsResponse.DataBean.FeedsBean>) {
        this.list = list
        notifyDataSetChanged()
    }

    var presenter: FeedsContract.FeedsPresenter? = null
    /**
     * Creates the list on first use, then appends; notifyDataSetChanged rebinds every row, not
     * only the new ones.
     */
    fun addList(list: ArrayList<FeedsResponse.DataBean.FeedsBean>) {
        if (this.list == null) {
            this.list = ArrayList()
        }
        this.list?.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutId = when (viewType) {
            ITEM_TYPE_BANNER -> R.layout.item_ad_banner
            ITEM_TYPE_PIC_SINGLE -> R.layout.item_feeds_pic_single
            ITEM_TYPE_PIC_MULTI -> R.layout.item_feeds_pic_multi
            ITEM_TYPE_TEXT -> R.layout.item_feeds
            ITEM_TYPE_ANNOUNCE -> R.layout.item_feeds_announce
            ITEM_TYPE_VIDEO -> R.layout.item_feeds_video
            ITEM_TYPE_FOOT -> R.layout.item_feeds_footer
            else -> R.layout.item_feeds
        }
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return ViewHolder(view)
    }
    /**
     * For example, 10 feeds give 12 rows and a null list gives 2, the banner and the footer.
     */
    override fun getItemCount() = (if (null == list) 0 else list!!.size) + HEAD_SIZE + FOOT_SIZE
    override fun getItemViewType(position: Int): Int {
        if (position < HEAD_SIZE) return ITEM_TYPE_BANNER
        // The footer is checked before indexing, so realPosition stays below list.size.
        if (position == itemCount - 1) return ITEM_TYPE_FOOT
        val realPosition = position - HEAD_SIZE
        val bean = list?.get(realPosition)
        // An unknown action, or hot_image without an imageList, yields ITEM_TYPE_ERROR.
        return when (bean?.action) {
            "hot_text" -> ITEM_TYPE_TEXT
            "hot_image" -> bean.ext?.imageList?.let {
                // An empty image list also counts as single; its bind then finds nothing at index
                // 0 and leaves the picture unset.
                if (it.size > 1) ITEM_TYPE_PIC_MULTI else ITEM_TYPE_PIC_SINGLE
            } ?: ITEM_TYPE_ERROR
            "hot_announce" -> ITEM_TYPE_ANNOUNCE
            "hot_video" -> ITEM_TYPE_VIDEO
            else -> ITEM_TYPE_ERROR
        }
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The type is derived again from the data rather than read from the holder.
        val viewType = getItemViewType(position)
        if (viewType == ITEM_TYPE_BANNER) return
        if (viewType == ITEM_TYPE_FOOT) {
            // Tapping the footer reloads the feed and scrolls back to the top.
            holder.itemView.setOnClickListener {
                presenter?.refresh()
                presenter?.scrollToTop()
            }
            return
        }
        val realPosition = position - HEAD_SIZE
        // This matches only the last data row: with 10 feeds, itemCount is 12 and realPosition 9
        // gives 9 + 3 = 12.
        if (realPosition + 3 == itemCount) {
            presenter?.loadMore()
        }
        // With a null list there is nothing to bind, so the row keeps its old content.
        val bean = list?.get(realPosition) ?: return
        ImageHelper.bindImage(holder.ivAvatar, bean.userAvatar, R.drawable.avatar_default)
        holder.tvUser?.text = bean.userNickname
        // Avatar and name share this listener; it does nothing when userIdCode is null.
        val userClickListener = View.OnClickListener {
            bean.userIdCode?.apply {
                Router.goUser(holder.itemView.context, this)
            }
        }
        holder.ivAvatar?.setOnClickListener(userClickListener)
        holder.tvUser?.setOnClickListener(userClickListener)
        holder.tvTime?.text = bean.publishTime
        // Announcement and video rows hide the content text, picture rows show the plain title,
        // and text rows get a spanned title below.
        if (viewType == ITEM_TYPE_ANNOUNCE || viewType == ITEM_TYPE_VIDEO)
            holder.tvContent?.visibility = View.GONE
        else {
            holder.tvContent?.visibility = View.VISIBLE
            if (viewType != ITEM_TYPE_TEXT)
                holder.tvContent?.text = bean.title
        }
        when (viewType) {
            ITEM_TYPE_TEXT -> {
                // Each at-user adds " @nickname", and a clickable span covers that added part,
                // leading space included: title "Hi" plus user "Ann" gives "Hi @Ann", with the
                // span at 2..7.
                val s = SpannableStringBuilder(bean.title ?: "")
                bean.ext?.atUserList?.forEach {
                    val atText = " @" + it.userNickname
                    s.append(atText)
                    s.setSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            if (null != it.userIdCode) Router.goUser(it.userIdCode!!)
                        }
                    }, s.length - atText.length, s.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                holder.tvContent?.text = s
                // Without LinkMovementMethod, taps never reach the ClickableSpan.
                holder.tvContent?.movementMethod = LinkMovementMethod.getInstance()
            }
            ITEM_TYPE_ANNOUNCE -> {
                holder.itemView.findViewById<TextView>(R.id.tv_role_name).text = bean.title
                holder.itemView.findViewById<TextView>(R.id.tv_role).text = bean.ext?.announceTitle
                holder.itemView.findViewById<TextView>(R.id.tv_announce_content).text = bean.ext?.description
                holder.itemView.findViewById<TextView>(R.id.tv_end_time).text = bean.ext?.endTime
                holder.itemView.findViewById<TextView>(R.id.tv_announce_enroll).setOnClickListener {
                    Router.goWeb(holder.itemView.context, bean.ext?.announceDetailUrl)
                }
            }
            ITEM_TYPE_PIC_SINGLE -> {
                bean.ext?.imageList?.getOrNull(0)?.let { photo ->
                    val ivPicLongTag = holder.itemView.findViewById<ImageView>(R.id.iv_pic_long_tag)
                    val ivPicSingle = holder.itemView.findViewById<ImageView>(R.id.iv_pic_single)
                    ImageHelper.bindImage(ivPicSingle, photo.middleImageUrl, object : RequestListener<String, Bitmap> {
                        override fun onException(e: Exception?, model: String?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                            return false
                        }

                        override fun onResourceReady(resource: Bitmap?, model: String?, target: Target<Bitmap>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                            resource?.let {
                                val ratio: Float = resource.height.toFloat() / resource.width
                                // A long image is one whose height over width exceeds 13/6, about
                                // 2.17; for example, 600x1500 gives 2.5.
                                if (ratio > 13 / 6F) {//狭长图
                                    ivPicLongTag.visibility = View.VISIBLE
                                    // Keeps only the top of the image, 1.5 times as tall as it is
                                    // wide: 600 wide yields a 600x900 crop.
                                    val bitmap = Bitmap.createBitmap(resource, 0, 0, resource.width, resource.width * 3 / 2)
                                    val layoutParam = (ivPicSingle.layoutParams as ConstraintLayout.LayoutParams)
                                    // Posted to run after the current layout pass; it sizes the
                                    // view to 2/3 of the screen width by the full screen width,
                                    // the same 2:3 shape as the crop.
                                    ivPicSingle.post {
                                        val width = DisplayUtils.getScreenWidthPx(ivPicSingle.context)
                                        layoutParam.width = width * 2 / 3
                                        layoutParam.height = width
                                        ivPicSingle.setImageBitmap(bitmap)
                                    }
                                } else {
                                    ivPicLongTag.visibility = View.GONE
                                    // Brings back the inflated size, because an earlier long image
                                    // may have enlarged this reused holder.
                                    holder.picSingleSize?.let { (w, h) ->
                                        ivPicSingle.layoutParams = ivPicSingle.layoutParams.apply { width = w; height = h }
                                    }
                                    ivPicSingle.setImageBitmap(resource)
                                }
                            }
                            // Returning true tells Glide the listener has set the image, while
                            // false in onException leaves the failure to Glide.
                            return true
                        }

                    })
                    ivPicSingle.setOnClickListener {
                        (ShowApplication.refTopActivity.get() as FragmentActivity).apply {
                            ImageFragment.show(this, photo.bigImageUrl)
                        }
                    }
                }
            }
            ITEM_TYPE_PIC_MULTI -> {
                // The multi-picture view takes the whole image list and lays it out itself.
                holder.itemView.findViewById<MultiImageView>(R.id.iv_pic_multi).apply {
                    bean.ext?.imageList?.let {
                        bind(it)
                    }
                }
            }
            ITEM_TYPE_VIDEO -> {
                val ivFeedsVideoCover = holder.itemView.findViewById<ImageView>(R.id.iv_feeds_video_cover)
                // The cover shows the video's first frame; tapping the container opens that video
                // when it has an id.
                ImageHelper.bindImage(ivFeedsVideoCover, bean.ext?.firstFrameCover)
                holder.itemView.findViewById<TextView>(R.id.tv_feeds_video_title).text = bean.title
                holder.itemView.findViewById<TextView>(R.id.tv_video_time).text = bean.publishTime
                val clFeedsVideo = holder.itemView.findViewById<View>(R.id.cl_feeds_video)
                clFeedsVideo.setOnClickListener {
                    bean.ext?.videoIdCode?.apply {
                        Router.goSingleVideo(holder.itemView.context, this)
                    }
                }
                val ivNewTag = holder.itemView.findViewById<ImageView>(R.id.iv_new_tag)
                // For example, a cover with its right edge at 300 and a 30x30 tag gives a left
                // margin of 280 and a top margin of the container top minus 10, so the tag
                // overlaps the corner by a third.
                ivNewTag.post { //布局完成后再按封面位置调整角标边距
                    val params = ivNewTag.layoutParams as ConstraintLayout.LayoutParams
                    params.leftMargin = ivFeedsVideoCover.right - ivNewTag.width * 2 / 3
                    params.topMargin = clFeedsVideo.top - ivNewTag.height / 3
                }
                // INVISIBLE keeps the tag's space, so rows with and without it lay out the same.
                ivNewTag.visibility = if (bean.isNew) View.VISIBLE else View.INVISIBLE
            }
        }
    }
    /**
     * Debug output goes under the adapter's own tag.
     */
    private fun log(msg: String) {
        LLog.d("FeedsAdapter", msg)
    }

}
