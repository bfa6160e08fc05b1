/*
 * News panel of the user space. init() sets up a vertical list with a NewsAdapter and loads page
 * one. load() fetches pages of the user's news from the remote repository, replacing rows on
 * refresh and appending them on later pages. Success and failure both turn the refresh spinner
 * off.
 */
package com.pelvavo.ishow.ui.user.collect.news;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvavo.ishow.repository.manager.RemoteRepository;
import com.pelvavo.ishow.repository.network.request.BaseUserRequest;
import com.pelvavo.ishow.repository.network.response.UserNewsResponse;
import com.pelvavo.ishow.ui.user.base.UserBaseView;

public class NewsView extends UserBaseView {
    private NewsAdapter adapter;

    public NewsView(Context context) {
        super(context);
    }

    public NewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {
        super.init();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NewsAdapter(this);
        recyclerView.setAdapter(adapter);
        refresh();
    }

    @Override
    protected void load(boolean refresh) {
        BaseUserRequest request = new BaseUserRequest(userIdCode);
        request.setUserIdCode(userIdCode);
        if (refresh) {
            pageNo = 1;
        } else {
            pageNo++;
        }
        request.setPageNo("" + pageNo);
        RemoteRepository.getInstance().userNews(request, new RemoteRepository.RequestListener<UserNewsResponse>() {
            @Override
            public void onSuccess(UserNewsResponse response) {
                swipeLayout.setRefreshing(false);
                // The reply's hasMore flag decides whether scrolling near the end asks for another
                // page.
                hasMore = response.getData().isHasMore();
                sendEventTotal(response.getData().getTotal(),TYPE_COLLECT_NEWS);
                if (refresh) {
                    adapter.setList(response.getData().getList());
                } else {
                    adapter.add(response.getData().getList());
                }
            }

            @Override
            public void onFailure(int code, String error) {
                swipeLayout.setRefreshing(false);
                // On failure the advanced page number is restored, for example from 2 back to 1,
                // so the next attempt retries the same page.
                if (!refresh) {
                    pageNo--;
                }
                toast("加载失败");
            }
        });
    }
}
