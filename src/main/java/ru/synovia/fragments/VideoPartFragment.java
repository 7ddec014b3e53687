/*
 * Lists the videos of one brand page by page in a RecyclerView, with a header item at position 0.
 * onCreateView picks a vertical list on narrow screens or a grid on wide ones, chooses one of two
 * adapters by brand size, and posts the first loadVideoList(). Later pages are requested by the
 * scroll listeners and by the adapter's reload callback. Each response goes to callBackTApi, which
 * filters the items, appends them, updates the expected total and advances page. The loading flag
 * keeps at most one request in flight. After the first page, narrow screens also get a
 * toolbar-hiding scroll listener.
 */
package ru.synovia.fragments;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.torrovia.russiatv1.R;

import java.io.Serializable;
import java.util.ArrayList;

import ru.synovia.adapter.VideoPartAdapter;
import ru.synovia.adapter.VideoSeveralAdapter;
import ru.synovia.api.ICallBackTApi;
import ru.synovia.api.RequestException;
import ru.synovia.api.VideosBrandApi;
import ru.synovia.model.MetadataModel;
import ru.synovia.model.VideosBrandModel;
import ru.synovia.ui.EndlessRecyclerOnScrollListener;
import ru.synovia.ui.GridItemDecoration;
import ru.synovia.ui.HidingToolbarRecyclerViewListener;
import ru.synovia.ui.InfinityRecycleAdapter;
import ru.synovia.utils.FragmentController;
import ru.synovia.utils.Utils;

import trikita.log.Log;

/**
 *
 * single part show and full part show fragment
 *
 */
public class VideoPartFragment extends AVideoFragment {
    private RecyclerView recycleView;
    /**
     * Set when a request starts and cleared in onComplete or onException. While it is set,
     * loadVideoList returns at once, so scroll, reload and the initial post cannot send
     * overlapping requests.
     */
    private boolean loading;
    private InfinityRecycleAdapter mAdapter;

    /**
     * Replaced by 3 or 4 in grid mode; the vertical list does not use it.
     */
    private int countColumns = 4;
    /**
     * Number of columns the header item at position 0 spans.
     */
    private int widthHeader = 1;
    /**
     * Index of the next page to request. It is reset to 0 when the view is built and advanced only
     * after a successful response.
     */
    private int page;
    private View internetOff;
    private Button btn_reload;


    /**
     * The brand is stored in the arguments Bundle under the inherited PROJECT key, so it survives
     * fragment recreation.
     */
    public static VideoPartFragment newInstance(Serializable brandModel) {
        VideoPartFragment myFragment = new VideoPartFragment();
        Bundle args = new Bundle();
        args.putSerializable(PROJECT, brandModel);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // When isNoRotated() holds, the existing rootView is returned without rebuilding the list
        // or reloading.
        if(isNoRotated()){
            return rootView;
        }
        page = 0;
        rootView = inflater.inflate(R.layout.fragment_video_part, null);
        setProgressLayout(true);

        Log.d("onCreate", brandModel);
        // Without a brand, navigation goes to MainFragment and the view is returned before the
        // list is set up, leaving mAdapter null.
        if(brandModel==null){
            FragmentController.newFragment(new MainFragment(), R.layout.fragment_main, false);
            return rootView;
        }

        internetOff = rootView.findViewById(R.id.internet_off);
        btn_reload = (Button) rootView.findViewById(R.id.btn_reload);
        recycleView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        recycleView.setHasFixedSize(true);
        // Narrow screens get a plain vertical list with no endless listener here; their paging
        // comes from the HidingToolbarRecyclerViewListener added after the first page.
        if(!Utils.is600(mActivity)){
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
            ((LinearLayoutManager)mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
            recycleView.setLayoutManager(mLayoutManager);
        }else {
            countColumns = 3;
            if(Utils.is1280(mActivity)){
                countColumns = 4;
            }
            final String tag;
            // More than 8 full videos gives a header two columns wide and the several-style
            // decoration; otherwise the header spans the whole row. With 4 columns, 12 videos give
            // width 2 and 5 videos give width 4.
            if(brandModel.countFullVideos>8) {
                widthHeader = 2;
                tag = GridItemDecoration.BRAND_SEVERAL;
            }else {
                widthHeader = countColumns;
                tag = GridItemDecoration.BRAND_PART;
            }
            Log.d("grid ", widthHeader, countColumns);
            final GridLayoutManager mLayoutManager = new GridLayoutManager(mActivity, countColumns);
            mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Position 0 is the header; every other item takes one column.
                    return position==0 ? widthHeader : 1;
                }
            });
            recycleView.setLayoutManager(mLayoutManager);
            recycleView.addItemDecoration(new GridItemDecoration(countColumns, widthHeader, tag));
            recycleView.setOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
                @Override
                public void onLoadMore(int current_page) {
                    loadVideoList();
                }
            });
        }

        ArrayList<VideosBrandModel> video = new ArrayList<>();
        // Uses the same greater-than-8 test as the grid setup, so adapter and decoration agree;
        // narrow screens always get VideoPartAdapter.
        if(Utils.is600(mActivity) && brandModel.countFullVideos>8){
            mAdapter = new VideoSeveralAdapter(mActivity, video, new InfinityRecycleAdapter.Reload() {
                @Override
                public void onReload() {
                    loadVideoList();
                }
            });
        }else {
            mAdapter = new VideoPartAdapter(mActivity, video, brandModel, new InfinityRecycleAdapter.Reload() {
                @Override
                public void onReload() {
                    loadVideoList();
                }
            });
        }

        mAdapter.setOnItemClick(new InfinityRecycleAdapter.OnClickItem<VideosBrandModel>() {
            @Override
            public void onClickItem(VideosBrandModel item) {
                openPlayer(item);
            }
        });
        // Shows the offline overlay. Reload hides it and requests the same page again, because
        // page is not advanced on failure, then shows progress.
        mAdapter.setOnInternetErrorListener(new InfinityRecycleAdapter.OnInternetErrorListener() {
            @Override
            public void onInternetErrorListener() {
                Log.d("onInternetErrorListener");
                internetOff.setVisibility(View.VISIBLE);
                btn_reload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        internetOff.setVisibility(View.GONE);
                        loadVideoList();
                        setProgressLayout(true);
                    }
                });
            }
        });
        recycleView.setAdapter(mAdapter);
        // The first request is posted so that it runs after the RecyclerView has its adapter and
        // is attached.
        recycleView.post(new Runnable() {
            @Override
            public void run() {
                loadVideoList();
            }
        });
        return rootView;
    }

    @Override
    protected void loadVideoList(){
        if(loading)return;
        loading = true;
        VideosBrandApi<ArrayList<VideosBrandModel>> api = new VideosBrandApi<>(mActivity);
        // Requests the current page; page changes only in onComplete.
        api.request(brandModel.id, page, callBackTApi);
    }

    /**
     * Running total of filtered-out items across all pages, subtracted from each server total.
     */
    int countDelete = 0;
    ICallBackTApi<ArrayList<VideosBrandModel>> callBackTApi = new ICallBackTApi<ArrayList<VideosBrandModel>>() {
        @Override
        public void onComplete(ArrayList<VideosBrandModel> result, int fullCount, MetadataModel metadata) {
            loading = false;
            internetOff.setVisibility(View.GONE);
            // Items of video type 3 are dropped only when the brand reports full videos. The loop
            // iterates a clone, so removing from result does not disturb the iteration.
            if(brandModel.countFullVideos>0 && result!=null) {
                for (VideosBrandModel item : ((ArrayList<VideosBrandModel>) result.clone())) {
                    if(item.getVideoType()==3){
                        result.remove(item);
                        countDelete++;
                    }
                }
            }
            mAdapter.addItems(result);
            // An empty page sets the expected total to the adapter's current count less two.
            // Otherwise it is the server total less every item removed so far: fullCount 40 with 2
            // removed on page 0 and 1 on page 1 gives 37.
            if(result.size()==0){
                mAdapter.setServerListSize(mAdapter.getItemCount()-2);
            }else {
                mAdapter.setServerListSize(fullCount-countDelete);
            }
            page++;
            // The refresh and hiding the progress layout are posted to the RecyclerView's queue
            // rather than run inside the callback.
            recycleView.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                    setProgressLayout(false);
                }
            });

            //inited at first loading
            if(page==1){
                // The header is fetched directly. If it is not laid out yet, the method returns
                // and neither the touch listener nor the toolbar listener is attached; later pages
                // do not retry, since page is then above 1.
                View topView = recycleView.getLayoutManager().findViewByPosition(0);
                if(topView==null)return;
                final ImageView preview = (ImageView) topView.findViewById(R.id.preview);
                recycleView.setOnTouchListener(scrollListenerBottombar);
                // On narrow screens this listener also drives paging through onLoadMore. It shows
                // the brand title while its startShow state is active and clears it on endShow.
                if(!Utils.is600(mActivity)) {
                    recycleView.addOnScrollListener(new HidingToolbarRecyclerViewListener(mActivity, recycleView.getLayoutManager(), toolbar, preview) {
                        @Override
                        public void onLoadMore(int current_page) {
                            loadVideoList();
                        }

                        @Override
                        public void startShow() {
                            setTitle(brandModel.title);
                        }

                        @Override
                        public void endShow() {
                            setTitle("");
                        }

                        @Override
                        public void isVisibleStatusBar(boolean isVivibleStatusbar) {
                            Log.d("nestedScroll", isVivibleStatusbar);
                            VideoPartFragment.this.isVivibleStatusbar = isVivibleStatusbar;
                        }
                    });
                }
            }
        }

        @Override
        public void onException(RequestException e) {
            setProgressLayout(false);
            loading = false;
            if(e.isUnknownHostException || e.isTimeoutException) {
                mAdapter.error(e.isUnknownHostException, e.isTimeoutException);
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        Log.d("onResume", mAdapter);
        // mAdapter is null when onCreateView returned early for a missing brand.
        if(mAdapter!=null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void scrollUp(){
        // Smoothly scrolls back to the header item.
        recycleView.smoothScrollToPosition(0);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
