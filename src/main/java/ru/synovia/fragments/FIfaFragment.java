/*
 * Shows a paged video list whose first page is requested once the view is attached. Scroll-driven
 * paging is connected only after that first page has arrived. On phones the scroll listener also
 * hides and shows the toolbar and title, and records whether the status bar is shown. onResume
 * uses that record to restore the matching toolbar state. On tablets the list is padded below the
 * status bar and toolbar, and only paging is connected.
 */
package ru.synovia.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torrovia.russiatv1.R;

import java.util.ArrayList;

import ru.synovia.adapter.FifaAdapter;
import ru.synovia.api.FifaVideoApi;
import ru.synovia.api.ICallBackTApi;
import ru.synovia.api.RequestException;
import ru.synovia.model.FifaVideoModel;
import ru.synovia.model.MetadataModel;
import ru.synovia.ui.EndlessRecyclerOnScrollListener;
import ru.synovia.ui.HidingToolbarRecyclerViewListener;
import ru.synovia.ui.InfinityRecycleAdapter;
import ru.synovia.utils.Utils;

import trikita.log.Log;

import torrovia.ru.russiatvdemand.MainActivity;

public class FIfaFragment extends BaseFragment {
    private RecyclerView recycleView;
    private FifaAdapter mAdapter;
    private int page = 0;
    /**
     * Last status-bar visibility reported by the hiding-toolbar listener. It is read in onResume
     * to choose between a colored toolbar and a transparent one.
     */
    private boolean isVivibleStatusbar;
    private LinearLayoutManager mLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (isNoRotated()) return rootView;
        rootView = inflater.inflate(R.layout.fragment_fifa, null);
        // On wide screens the list starts below the status bar plus 56dp, converted to pixels, so
        // it is not covered by the toolbar.
        if (Utils.is600(getActivity())) {
            rootView.setPadding(0, Utils.getStatusBarHeight(mActivity) + Utils.dptopx(getContext(), 56), 0, 0);
        }
        recycleView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        recycleView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(mActivity);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(mLayoutManager);

        ArrayList<FifaVideoModel> list = new ArrayList<FifaVideoModel>();
        mAdapter = new FifaAdapter(mActivity, list, new InfinityRecycleAdapter.Reload() {
            @Override
            public void onReload() {
                loadVideoList();
            }
        });
        recycleView.setAdapter(mAdapter);

        // Nothing triggers a load until this first request. The scroll listener is added only
        // after it succeeds.
        recycleView.post(new Runnable() {
            @Override
            public void run() {
                loadVideoList();
            }
        });

        return rootView;
    }

    private void loadVideoList() {
        Log.d("loadVideoList");
        FifaVideoApi api = new FifaVideoApi(getActivity());
        api.request(page, new ICallBackTApi<ArrayList<FifaVideoModel>>() {
            @Override
            public void onComplete(ArrayList<FifaVideoModel> list, int serverListSize, MetadataModel metadataModel) {
                // The adapter is given one more than the server's total, so a reported total of 20
                // is passed as 21. page is raised before setHideToolbar, which depends on that
                // order.
                mAdapter.setServerListSize(serverListSize + 1);
                mAdapter.addItems(list);
                mAdapter.notifyDataSetChanged();
                page++;
                setHideToolbar();
            }

            @Override
            public void onException(RequestException e) {
                if (e.isUnknownHostException || e.isTimeoutException) {
                    mAdapter.error(e.isUnknownHostException, e.isTimeoutException);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void setHideToolbar() {
        // Acts only right after the first page, when page has just become 1. If row 0 isn't laid
        // out yet it returns early, and no scroll listener is attached.
        if (page == 1) {
            View view = recycleView.getLayoutManager().findViewByPosition(0);
            if (view == null) return;
            ImageView previev_video = (ImageView) view.findViewById(R.id.preview);
            if (Utils.is600(mActivity)) {
                recycleView.addOnScrollListener(new EndlessRecyclerOnScrollListener(recycleView.getLayoutManager()) {
                    @Override
                    public void onLoadMore(int current_page) {
                        loadVideoList();
                    }
                });
            } else {
                recycleView.setOnTouchListener(scrollListenerBottombar);
                // On phones the first row's preview image is handed to the listener together with
                // the toolbar. It sets the title when the toolbar is being shown and clears it
                // when showing ends, and it also requests further pages.
                recycleView.addOnScrollListener(new HidingToolbarRecyclerViewListener(mActivity, recycleView.getLayoutManager(), toolbar, previev_video) {
                    @Override
                    public void onLoadMore(int current_page) {
                        loadVideoList();
                    }

                    @Override
                    public void startShow() {
                        setTitle("FIFA 2018");
                    }

                    @Override
                    public void endShow() {
                        setTitle("");
                    }

                    @Override
                    public void isVisibleStatusBar(boolean isVisible) {
                        Log.d("nestedScroll", isVisible);
                        isVivibleStatusbar = isVisible;
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // On phones the toolbar state from the last scroll is restored. If the status bar was
        // visible, the title and main color are used and the toolbar is moved up by its own
        // height. Otherwise the toolbar is made transparent and placed below the status bar.
        if (!Utils.is600(mActivity)) {
            if (isVivibleStatusbar) {
                setTitle("FIFA 2018");
                changeColorStatusBar(MainActivity.mainColor);
                toolbar.setY(-toolbar.getHeight());
            } else {
                setTitle("");
                changeColorStatusBar(R.color.transparent);
                setTransparentToolbar();
                toolbar.setY(Utils.getStatusBarHeight(mActivity));
            }
        } else {
            removeShadowToolbar();
        }
    }

    @Override
    public void scrollUp() {

    }
}
