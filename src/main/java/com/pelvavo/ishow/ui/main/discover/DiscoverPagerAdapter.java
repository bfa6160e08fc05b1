/*
 * Supplies the three discover pages, built once in the constructor in tab order: the follow list,
 * a web page for the score ranking, and the director area. getItem hands back these prebuilt
 * instances by position and getCount reports the list size.
 */
package com.pelvavo.ishow.ui.main.discover;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelvavo.ishow.repository.manager.UrlHelper;
import com.pelvavo.ishow.ui.base.BaseFragment;
import com.pelvavo.ishow.ui.main.discover.director.DirectorFragment;
import com.pelvavo.ishow.ui.main.discover.follow.FollowFragment;
import com.pelvavo.ishow.ui.web.WebViewFragment;

import java.util.ArrayList;
import java.util.List;

public class DiscoverPagerAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> fragments = new ArrayList<>(2);

    public DiscoverPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
        fragments.add(FollowFragment.newInstance());
        // The ranking URL is read once, at construction, so a later change in UrlHelper does not
        // reach this page.
        String rankUrl = UrlHelper.Companion.getInstance().getUrlBean().getScoreRankUrl();
        BaseFragment rankFragment = WebViewFragment.Companion.newInstance(rankUrl,
                true, false, "rank");
        fragments.add(rankFragment);
        fragments.add(DirectorFragment.Companion.newInstance());
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<BaseFragment> getFragments() {
        return fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
    }
}
