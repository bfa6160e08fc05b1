/*
 * Shows a pager of guide images with a row of indicator dots, and a reminder card as a second
 * state of the same layout. The image list arrives through the fragment arguments set in
 * newInstance. onViewCreated hands it to a GuidePagerAdapter, and each page selection repaints the
 * dots through select(). The close icon swaps the pager views for the reminder card, and onResume
 * swaps them back. Both profile buttons open ProfileActivity and finish the host activity, and
 * skip finishes it directly.
 */
package com.pelvavo.ishow.ui.login.guide

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.viewpager.widget.ViewPager

import com.pelvavo.ishow.R
import com.pelvavo.ishow.ui.base.BackPressedFragment
import com.pelvavo.ishow.ui.user.namecard.ProfileActivity

class GuideFragment : BackPressedFragment() {
    companion object {
        /**
         * Stores the list under the same "imageList" key that onViewCreated reads back.
         */
        fun newInstance(imageList: ArrayList<String>) = GuideFragment().apply {
            arguments = Bundle().apply {
                putSerializable("imageList", imageList)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_guide, container, false)
    }

    /**
     * Stays null until onViewCreated reads the arguments; the let block below does nothing while
     * it is null.
     */
    private var list: ArrayList<String>? = null

    /**
     * Created with the fragment and attached before its list is set, so the pager first sees a
     * count of 0.
     */
    private val adapter = GuidePagerAdapter()


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        list = arguments?.getSerializable("imageList") as ArrayList<String>
        requireView().findViewById<ViewPager>(R.id.vp_guide).adapter = adapter
        requireView().findViewById<ViewPager>(R.id.vp_guide)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                // Fires on swipes, so the highlighted dot follows the visible page.
                override fun onPageSelected(position: Int) {
                    select(position)
                }

            })
        // Order matters: the dots must exist before select() runs, because it returns early when
        // ll_indicator has no children. For example, three images give three dots, and currentItem
        // 0 lights the first.
        list?.let {
            adapter.list = it
            // Needed because the pager already read a count of 0 from the empty adapter.
            adapter.notifyDataSetChanged()
            initIndicator(it.size)
            select(requireView().findViewById<ViewPager>(R.id.vp_guide).currentItem)
        }

        // highlight the profile-completion requirement (characters 10..24)
        SpannableString("尊敬的用户，在您完成个人资料填写完成度超过80%之前，您将无法参与试镜及各种赛事活动，建议您先将个人信息进行全面完善").apply {
            // The end index 24 is exclusive, so fourteen characters take the red colour.
            setSpan(ForegroundColorSpan(resources.getColor(R.color.primary_red)), 10, 24, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }.run { requireView().findViewById<TextView>(R.id.tv_remind).text = this }

        // Closing does not leave the screen; it hides the guide and shows the reminder card with
        // its own buttons.
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            showRemind()
        }
        requireView().findViewById<TextView>(R.id.tv_go_profile).setOnClickListener {
            goProfile()
        }
        requireView().findViewById<TextView>(R.id.tv_skip).setOnClickListener {
            quit()
        }
        requireView().findViewById<TextView>(R.id.tv_go_profile_2).setOnClickListener {
            goProfile()
        }
    }

    /**
     * Each dot is inflated with ll_indicator as parent but not attached, so it gets that layout's
     * params, then added explicitly. The method only appends, one dot per image per call.
     */
    private fun initIndicator(size: Int) {
        for (i in 0 until size) {
            LayoutInflater.from(requireContext())
                .inflate(
                    R.layout.banner_indicator_item,
                    requireView().findViewById(R.id.ll_indicator),
                    false
                ).run {
                    requireView().findViewById<LinearLayout>(R.id.ll_indicator).addView(this)
                }
        }
    }

    /**
     * The modulo maps a page index onto the dot count, so with 4 dots position 5 lights dot 1.
     * Every other dot is reset to the unselected drawable, so one dot stays lit.
     */
    private fun select(position: Int) {
        if (requireView().findViewById<LinearLayout>(R.id.ll_indicator).childCount == 0)
            return
        val realPosition = position % requireView().findViewById<LinearLayout>(R.id.ll_indicator).childCount
        for (i in 0 until requireView().findViewById<LinearLayout>(R.id.ll_indicator).childCount) {
            requireView().findViewById<LinearLayout>(R.id.ll_indicator).getChildAt(i)
                .findViewById<View>(R.id.indicator_item).run {
                    if (i == realPosition)
                        setBackgroundResource(R.drawable.banner_indicator_selected)
                    else
                        setBackgroundResource(R.drawable.banner_indicator_unselected)
                }
        }
    }

    /**
     * Runs on every resume, so returning to this screen resets it to the guide even if the
     * reminder card was showing.
     */
    override fun onResume() {
        super.onResume()
        showGuide()
    }

    /**
     * Finishing right after the start removes this screen, so leaving the profile does not return
     * to the guide.
     */
    private fun goProfile() {
        ProfileActivity.show(requireContext(), null)
        quit()
    }

    private fun quit() {
        requireActivity().finish()
    }

    /**
     * showGuide and showRemind set the same four views to opposite states: the pager, close icon
     * and first profile button form one, the reminder card the other.
     */
    private fun showGuide() {
        requireView().findViewById<ViewPager>(R.id.vp_guide).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_go_profile).visibility = View.VISIBLE
        requireView().findViewById<CardView>(R.id.card_view_remind).visibility = View.GONE
    }

    private fun showRemind() {
        requireView().findViewById<ViewPager>(R.id.vp_guide).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_go_profile).visibility = View.GONE
        requireView().findViewById<CardView>(R.id.card_view_remind).visibility = View.VISIBLE
    }

    override fun onBackPressed(): Boolean {
        return false
    }
}
