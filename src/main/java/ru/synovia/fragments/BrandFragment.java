/*
 * Shows a paged list of brands filtered by the tags string, as a vertical list on small screens or
 * a grid on wide ones. When the stored server_status is not 0 it first asks for a single static
 * list, with a 7-second timer that switches to paged loading if no answer comes. Paged loading
 * starts straight away when server_status is 0, and is also used for scroll-to-end, reload and
 * retry. The isOldApi flag and the timer are shared state between the two paths, and page is the
 * next page index sent to the server.
 */
package ru.synovia.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torrovia.russiatv1.R;

import java.util.ArrayList;

import ru.synovia.adapter.BrandAdapter;
import ru.synovia.api.BrandsApi;
import ru.synovia.api.ICallBackTApi;
import ru.synovia.api.RequestException;
import ru.synovia.model.BrandModel;
import ru.synovia.model.MetadataModel;
import ru.synovia.ui.EndlessRecyclerOnScrollListener;
import ru.synovia.ui.GridItemDecoration;
import ru.synovia.ui.InfinityRecycleAdapter;
import ru.synovia.utils.Utils;

import trikita.log.Log;

import torrovia.ru.russiatvdemand.MainActivity;

public class BrandFragment extends BaseFragment {
    private String title;
    private Button btn_reload;
    private View internetOff;
    private String tags;
    private RecyclerView recycleView;
    /**
     * Next page index passed to requestBrands. It is raised by one after each paged success, reset
     * to 0 when the static request fails, and set to 5 after a static success.
     */
    private int page = 0;
    private BrandAdapter mAdapter;
    private Handler timeoutHandler;
    /**
     * Set to true as soon as paged loading starts, for example from the timeout. After that, any
     * late static response is ignored, so its items are not added on top of paged ones.
     */
    private boolean isOldApi;

    /**
     * The system uses this constructor when it recreates the fragment, so title and tags stay null
     * in that case.
     */
    public BrandFragment() {

    }

    @SuppressLint("ValidFragment")
    public BrandFragment(String title, String tags) {
        this.title = title;
        this.tags = tags;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setTitle(title);
        setColorToolbar(MainActivity.mainColor);
        toolbar.setY(Utils.getStatusBarHeight(mActivity));

        // If isNoRotated() reports true, the existing rootView is returned as it is, and none of
        // the setup or loading below runs again.
        if (isNoRotated()) return rootView;
        rootView = inflater.inflate(R.layout.fragment_brand, null);
        setPaddingTopRootView();
        internetOff=rootView.findViewById(R.id.internet_off);
        btn_reload=(Button)rootView.findViewById(R.id.btn_reload);

        recycleView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        recycleView.setHasFixedSize(true);
        recycleView.setOnTouchListener(scrollListenerBottombar);
        RecyclerView.LayoutManager mLayoutManager;

        // Wide screens get a grid whose column count grows with screen size. For example, a width
        // of 800 that is not is1280 gives 5 columns, and is1280 sets 6 whatever the width is.
        if (!Utils.is600(mActivity)) {
            mLayoutManager = new LinearLayoutManager(mActivity);
            ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
            recycleView.setLayoutManager(mLayoutManager);
        } else {
            int spanCount = 4;
            if (Utils.getWidth(mActivity) >= 720)
                spanCount = 5;
            if (Utils.is1280(mActivity))
                spanCount = 6;

            mLayoutManager = new GridLayoutManager(mActivity, spanCount);
            recycleView.setLayoutManager(mLayoutManager);
            recycleView.addItemDecoration(new GridItemDecoration(spanCount, GridItemDecoration.BRANDS));
        }

        recycleView.setOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                Log.d("EndlessRecyclerOnScrollListener", current_page);
                // A load-more callback with current_page equal to 2 is ignored, and any other
                // value triggers a paged request.
                if (current_page == 2) return;
                loadDataList();
            }
        });

        ArrayList<BrandModel> list = new ArrayList<BrandModel>();
        mAdapter = new BrandAdapter(mActivity, list, new InfinityRecycleAdapter.Reload() {
            @Override
            public void onReload() {
                loadDataList();
            }
        });
        // On a network error the adapter raises this callback. It shows the offline panel and
        // wires its button to retry the paged load, show the progress view and hide the panel
        // again.
        mAdapter.setOnInternetErrorListener(new InfinityRecycleAdapter.OnInternetErrorListener() {
            @Override
            public void onInternetErrorListener() {
                internetOff.setVisibility(View.VISIBLE);
                btn_reload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadDataList();
                        setProgressLayout(true);
                        internetOff.setVisibility(View.GONE);
                    }
                });
            }
        });

        recycleView.setAdapter(mAdapter);
        setProgressLayout(true);

        // The preference defaults to 1, so the static path is taken unless server_status has been
        // stored as 0.
        int server_status = Utils.getSharedPreferences(mActivity).getInt("server_status", 1);
        if (server_status == 0) {
            loadDataList();
        } else{
            loadStaticDataList();
        }

        return rootView;
    }

    @Override
    public void scrollUp() {
        recycleView.smoothScrollToPosition(0);
    }

    private void loadStaticDataList() {
        Log.d("loadStaticDataList");
        timeoutHandler = new Handler();
        // If neither callback below cancels this timer within 7000 ms, timeoutRunnable falls back
        // to paged loading.
        timeoutHandler.postDelayed(timeoutRunnable, 7000);

        BrandsApi brandsApi = new BrandsApi(mActivity);
        brandsApi.get(tags, new ICallBackTApi<ArrayList<BrandModel>>() {
            @Override
            public void onComplete(ArrayList<BrandModel> list, int serverTotalSize, MetadataModel metadataModel) {
                if (timeoutHandler != null)
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                // The timer is cancelled first so it can't fire after an answer. The result is
                // dropped if paged loading has already begun.
                if (isOldApi) return;
                Log.d("loadStaticDataList onComplete");
                setProgressLayout(false);
                mAdapter.addItems(list);
                mAdapter.notifyDataSetChanged();
                mAdapter.setServerListSize(serverTotalSize);
                // Later paged requests continue from page index 5.
                page = 5;
            }

            @Override
            public void onException(RequestException e) {
                if (timeoutHandler != null)
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                if (isOldApi) return;
                // A static failure that arrives before any paged load restarts paging from page 0.
                page = 0;
                loadDataList();
                Log.e("loadStaticDataList", e.getMessage());
            }
        });
    }

    private void loadDataList() {
        // Set before the request is made, so that a static response arriving afterwards is
        // discarded.
        isOldApi = true;
        Log.d("loadDataList");
        BrandsApi brandsApi = new BrandsApi(mActivity);
        brandsApi.requestBrands(tags, page, new ICallBackTApi<ArrayList<BrandModel>>() {
            @Override
            public void onComplete(ArrayList<BrandModel> list, int serverTotalSize, MetadataModel metadataModel) {
                Log.d("loadDataList onComplete");
                setProgressLayout(false);
                mAdapter.addItems(list);
                mAdapter.error(false, false);
                mAdapter.notifyDataSetChanged();
                mAdapter.setServerListSize(serverTotalSize);
                page++;
            }

            @Override
            public void onException(RequestException e) {
                setProgressLayout(false);
                Log.e("loadDataList", e.getMessage());
                // Only unknown-host and timeout failures reach the adapter's error state. Other
                // failures only hide the progress view and are logged.
                if (e.isUnknownHostException || e.isTimeoutException) {
                    mAdapter.error(e.isUnknownHostException, e.isTimeoutException);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Created with the fragment and posted by loadStaticDataList, so it runs only if the static
     * request has not answered within 7 seconds.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            loadDataList();
            Log.d("loadStaticDataList timeoutRunnable");
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending timeout so that loadDataList is not started after the fragment is
        // destroyed.
        if (timeoutHandler != null)
            timeoutHandler.removeCallbacks(timeoutRunnable);
    }
}
