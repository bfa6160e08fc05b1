package com.pelvavo.ishow.ui.main.filmcrew.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.repository.manager.Repo;
import com.pelvavo.ishow.repository.manager.UrlHelper;
import com.pelvavo.ishow.repository.network.request.filmcrew.CrewStatusRequest;
import com.pelvavo.ishow.ui.main.BottomTab;
import com.pelvavo.ishow.ui.main.MainActivity;
import com.pelvavo.ishow.ui.main.filmcrew.Crew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CrewListFragmentTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    private static String openedUrl(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getStringExtra("url");
    }

    @Test
    public void crewTabShowsBothKindsPagesToTheEndAndOpensCrewsAdsAndSearch() throws Exception {
        // An online crew of a not-certified user (U4), made in the app: its row shows its shooting period.
        Backend.logIn("13800000004");
        String own = Crew.addCrew("周期剧组").getFilmCrewIdCode();
        Crew.call(l -> Repo.Companion.getInstance().updateCrewStatus(new CrewStatusRequest(own, 2), l));
        // Ten more online crews of the certified director U1 make the list run to a second page.
        Backend.logIn("13800000001");
        for (int n = 0; n < 10; n++) {
            String id = Crew.addCrew("翻页剧组" + n).getFilmCrewIdCode();
            Crew.call(l -> Repo.Companion.getInstance().updateCrewStatus(new CrewStatusRequest(id, 2), l));
        }
        MainActivity main = Crew.openMain();
        ((ViewGroup) main.findViewById(R.id.tabs_layout)).getChildAt(BottomTab.TAB_ANNOUNCE).performClick();
        ViewPager pager = main.findViewById(R.id.view_pager_frag_main);
        Backend.waitFor(() -> pager.getCurrentItem() == 1);
        View tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        RecyclerView list = tab.findViewById(R.id.rv_crew);

        Backend.waitFor(() -> list.getAdapter().getItemCount() == 10);
        View first = Crew.row(list, "翻页剧组9");
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_category).getVisibility());
        assertEquals(View.GONE, Crew.row(list, "翻页剧组8").findViewById(R.id.tv_category).getVisibility());

        // Binding the rows near the end loads the next page; the ended, not-certified crew is on it.
        View ended = Crew.waitForRow(list, "长街");
        assertTrue(list.getAdapter().getItemCount() > 10);
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, ended.findViewById(R.id.cl_expired).getVisibility());
        assertTrue(Crew.text(ended).contains("拍摄周期：  90天"));
        assertTrue(Crew.text(Crew.row(list, "周期剧组")).contains("拍摄周期：  31天"));
        View online = Crew.row(list, "海风");
        assertEquals(View.GONE, online.findViewById(R.id.cl_expired).getVisibility());
        online.performClick();
        assertTrue(openedUrl(main).endsWith("/h5/crew?filmCrewIdCode=FC1"));

        // A pull on the list, at its top, reloads page 1 in place of what was shown. (The pull's spinner animation
        // ends in the listener the screen set; Robolectric draws no animation, so it is called here.)
        Crew.row(list, "翻页剧组9");
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(tab.findViewById(R.id.srl_crew))).onRefresh();
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 10);

        ViewPager banner = tab.findViewById(R.id.vp_banner);
        Backend.waitFor(() -> banner.getChildCount() > 0);
        banner.getChildAt(0).performClick();
        assertTrue(openedUrl(main).contains("/h5/ad?adIdCode=B"));
        ViewPager notices = tab.findViewById(R.id.vp_notice);
        Backend.waitFor(() -> Crew.text(notices).contains("《"));

        Backend.waitFor(() -> UrlHelper.Companion.getInstance().getUrlBean().getSearchIndexUrl() != null);
        tab.findViewById(R.id.iv_search).performClick();
        assertTrue(openedUrl(main).endsWith("/h5/search"));
    }
}
