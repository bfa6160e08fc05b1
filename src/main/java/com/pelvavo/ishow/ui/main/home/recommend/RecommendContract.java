/*
 * Pairs the recommend feed's view and presenter. On construction the presenter wires itself into
 * the view and into the view's adapter. It then fetches recommended videos from RepoVideos and
 * hands the result to the adapter before signalling the view. Refresh and load-more share one
 * fetch path and differ only in whether the result replaces or extends the adapter's list.
 */
package com.pelvavo.ishow.ui.main.home.recommend;

import android.util.Log;

import com.pelvavo.ishow.repository.manager.RepoVideos;
import com.pelvavo.ishow.repository.network.request.VideoListRequest;
import com.pelvavo.ishow.repository.network.response.VideoListResponse;
import com.pelvavo.ishow.ui.base.BasePresenter;
import com.pelvavo.ishow.ui.base.BaseView;

import java.lang.ref.WeakReference;

@Deprecated
public class RecommendContract {
    public interface RecommendView extends BaseView<RecommendPresenter> {
        void onSuccess();

        void onError();

        RecommendAdapter getAdapter();
    }

    public static class RecommendPresenter implements BasePresenter<RecommendView> {
        private static final String TAG = "RecommendPresenter";

        private RecommendView view;
        /**
         * Taken from the view in the constructor, so the view must already hold its adapter when
         * the presenter is built.
         */
        private RecommendAdapter adapter;
        private WeakReference<RecommendView> viewRef;

        @Override
        public WeakReference<RecommendView> getViewRef() {
            return viewRef;
        }

        @Override
        public void setViewRef(WeakReference<RecommendView> viewRef) {
            this.viewRef = viewRef;
        }

        public RecommendPresenter(RecommendView view) {
            this.view = view;
            // After these calls the view, the presenter and the adapter all reference each other.
            view.setPresenter(this);
            adapter = view.getAdapter();
            adapter.setPresenter(this);
        }

        /**
         * start and reloadWhileError both do a full refresh rather than an append.
         */
        public void start() {
            refresh();
        }

        public void reloadWhileError() {
            refresh();
        }

        public void refresh() {
            loadData(true);
        }

        public void loadMore() {
            loadData(false);
        }

        private void loadData(boolean refresh) {
            // Refresh and load-more send the same empty request; only the adapter call below
            // differs.
            VideoListRequest videoListRequest = new VideoListRequest();
            RepoVideos.Companion.getInstance()
                    .fetchRecommendVideos(videoListRequest, new RepoVideos.RequestListener<VideoListResponse>() {
                        @Override
                        public void onSuccess(final VideoListResponse responseBody) {
                            Log.d(TAG, "onSuccess: ");
                            // Because setList ignores null or empty lists, a refresh that returns
                            // no videos leaves the old list shown.
                            if (refresh) {
                                adapter.setList(responseBody.getData().getList());
                            } else {
                                adapter.addList(responseBody.getData().getList());
                            }

                            view.onSuccess();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            Log.d(TAG, "onFailure: ");
                            view.onError();
                        }
                    });
        }

        /**
         * Delegates cancellation to RepoVideos; no presenter state is reset.
         */
        public void stop() {
            RepoVideos.Companion.getInstance().stopFetchRecommendVideos();
        }
    }
}
