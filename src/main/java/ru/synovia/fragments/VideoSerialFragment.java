/*
 * Builds the episode grid for one serial brand. onCreateView first asks VideosBrandApi for the
 * brand's total video count, and both callbacks then call initScreen. initScreen fills the adapter
 * with one empty placeholder per video and sets up a grid whose first row is a full-width header.
 * After layout, it scrolls towards the furthest position the "review" preference records for this
 * brand. A tap asks the API for that position's video and hands the first result to openPlayer,
 * which starts PlayerActivity.
 */
package ru.synovia.fragments;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.torrovia.russiatv1.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.synovia.PlayerActivity;
import ru.synovia.adapter.VideoSerialAdapter;
import ru.synovia.api.GoalStorageApi;
import ru.synovia.api.ICallBackTApi;
import ru.synovia.api.RequestException;
import ru.synovia.api.VideosBrandApi;
import ru.synovia.model.MetadataModel;
import ru.synovia.model.Pictures;
import ru.synovia.model.VideosBrandModel;
import ru.synovia.ui.EndlessRecyclerOnScrollListener;
import ru.synovia.ui.GridItemDecoration;
import ru.synovia.ui.HidingToolbarRecyclerViewListener;
import ru.synovia.utils.FragmentController;
import ru.synovia.utils.Utils;

import trikita.log.Log;

public class VideoSerialFragment extends AVideoFragment {

    private RecyclerView recycleView;
    private VideoSerialAdapter mSerialAdapter;
    private GridLayoutManager mLayoutManager;
    private VideosBrandApi<ArrayList<VideosBrandModel>> videoBrandApi;
    /**
     * Column count of the grid, chosen in initScreen from the screen checks; it is also the span
     * the header at position 0 takes.
     */
    private int count;
    /**
     * True while a tapped item's video request is in flight; later taps are ignored until either
     * callback clears it.
     */
    private boolean clickItem = false;
    /**
     * Packs the project into the arguments bundle under the PROJECT key, so the fragment is built
     * with its data already attached.
     */
    public static VideoSerialFragment newInstance(Serializable project) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(PROJECT, project);
        VideoSerialFragment videoSerialFragment = new VideoSerialFragment();
        videoSerialFragment.setArguments(arguments);
        return videoSerialFragment;
    }

    /**
     * Запрашивает количество видео бренда и затем инициализирует экран
     *
     * @param inflater - xml разметка
     * @param container - контейнер
     * @param savedInstanceState - сохраненное состояние
     * @return return xml view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Log.d(mSerialAdapter, " isNoRotated");

        // When isNoRotated() is true, the already built rootView is returned as it is, and no
        // request or rebuild happens.
        if (isNoRotated()) {
            return rootView;
        }
        Log.d(mSerialAdapter, " isNoRotadddddddted");
        FragmentController.refreshMenu();

        rootView = inflater.inflate(R.layout.fragment_video_serial, null);

        videoBrandApi = new VideosBrandApi<>(mActivity);

        // Without a brand there is nothing to show, so the app goes to MainFragment and the
        // inflated but uninitialised view is returned.
        if (brandModel == null) {
            FragmentController.newFragment(new MainFragment(), R.layout.fragment_main, false);
            return rootView;
        }

        /*
          Отобразить информацию о сериале
         */
        videoBrandApi.requestNoCash(brandModel.id, 0, 1, 1, new ICallBackTApi<ArrayList<VideosBrandModel>>() {
            @Override
            public void onComplete(ArrayList<VideosBrandModel> list, int countFullVideos, MetadataModel metadataModel) {
                // The result list is not used; only the total count is kept, because initScreen
                // makes one placeholder row per video from it.
                brandModel.countFullVideos = countFullVideos;

                initScreen();
            }

            @Override
            public void onException(RequestException e) {
                // On failure the screen is still built, using whatever countFullVideos the brand
                // model already holds.
                initScreen();
            }

        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter outlives the view, so returning to the fragment redraws its rows from the
        // current data.
        if (mSerialAdapter != null) {
            mSerialAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void scrollUp() {
        recycleView.smoothScrollToPosition(0);
    }

    private void initScreen() {
        // Example: a screen that passes is960 gets 12 columns, one that passes only is600 gets 10,
        // and any other screen gets 5.
        if (Utils.is960(mActivity)) {
            count = 12;
        } else if (Utils.is600(mActivity)) {
            count = 10;
        } else {
            count = 5;
        }

        setProgressLayout(true);
        actionBar.hide();

        /*
          Инициализируем recyclerview, который использует наш custom grid layout
         */
        recycleView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        recycleView.setHasFixedSize(true);
        mLayoutManager = new GridLayoutManager(mActivity, count);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 fills the whole row (for example 5 spans on a phone) and every other
                // item takes one cell.
                if (position == 0) {
                    return count;
                } else {
                    return 1;
                }
            }
        });

        recycleView.setLayoutManager(mLayoutManager);
        recycleView.addItemDecoration(new GridItemDecoration(count, GridItemDecoration.BRAND_SERIAL));
        recycleView.setOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {

            }
        });

        recycleView.setOnTouchListener(scrollListenerBottombar);

        // One empty model per server-side video, so a count of 30 gives 30 placeholder entries; a
        // count of 0 leaves only what the adapter adds itself.
        final List<VideosBrandModel> videosBrandModels = new ArrayList<>();
        for (int i = 0; i < brandModel.countFullVideos; i++) {
            videosBrandModels.add(new VideosBrandModel());
        }
        setProgressLayout(false);

        // The adapter is created only once, so after the view is recreated the existing adapter
        // and its data are attached again.
        if (mSerialAdapter == null) {
            mSerialAdapter = new VideoSerialAdapter(mActivity, videosBrandModels, brandModel, null);
            mSerialAdapter.setOnItemClickTablet(new VideoSerialAdapter.OnClickItemTablet() {
                @Override
                public void onClickItem(final int pos) {
                    if (clickItem) return;
                    clickItem = true;
                    // The tapped position is passed as the second argument, where onCreateView
                    // passes 0, and only the first returned item is opened.
                    videoBrandApi.request(brandModel.id, pos, 1, 1, new ICallBackTApi<ArrayList<VideosBrandModel>>() {
                        @Override
                        public void onComplete(ArrayList<VideosBrandModel> list, int countFullVideos, MetadataModel metadataModel) {
                            if (list != null && list.size() > 0) {
                                openPlayer(list.get(0), pos);
                            } else {
                                Toast.makeText(getContext(), R.string.video_not_available, Toast.LENGTH_SHORT).show();
                            }
                            clickItem = false;
                        }

                        @Override
                        public void onException(RequestException e) {
                            Toast.makeText(mActivity, "Ошибка загрузки", Toast.LENGTH_SHORT).show();
                            clickItem = false;
                        }
                    });
                }
            });
            // Tells the adapter how many videos the server reports, matching the placeholder count
            // built above.
            mSerialAdapter.setServerListSize(brandModel.countFullVideos);
        }
        recycleView.setAdapter(mSerialAdapter);
        actionBar.show();

        // Posting defers this until after the first layout pass, so item counts and
        // findViewByPosition(0) reflect the views on screen.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                Log.d("height", isRecyclerScrollable());

                String idStr = "";

                int pos = -1;
                String posStr = "";
                // Entries are comma separated in the form id$pos, the same shape as the key
                // openPlayer passes on. For brand 12 and "12$3,12$8,40$2", pos ends as 8. An entry
                // without exactly one "$" counts as id 0, position 0. A non-numeric position makes
                // Integer.valueOf throw.
                for (String listId : Utils.getSharedPreferences(mActivity).getString("review", "").split(",")) {

                    String[] listIdSplit = listId.split("\\$");
                    String[] listPosSplit = listId.split("\\$");
                    posStr = listPosSplit.length == 2 ? listPosSplit[1] : "0";
                    idStr = listIdSplit.length == 2 ? listIdSplit[0] : "0";
                    if (idStr.equals("" + brandModel.id)) {
                        if (Integer.valueOf(posStr) > pos) {
                            pos = Integer.valueOf(posStr);
                        }
                    }
                }

                // Positions up to 5 are already near the top, so no scroll happens; for 8 the
                // target is 8 + 20 = 28.
                if (pos > 5) {
                    if (mSerialAdapter.sortToDown) {
                        // With the adapter in reverse order, the position is mirrored against the
                        // item count, so 8 of 40 items becomes 32.
                        pos=mSerialAdapter.getItemCount() - pos;
                    }
                    mLayoutManager.smoothScrollToPosition(recycleView, null, pos+20);
                }


                // The collapsing-toolbar listener is used only on screens that fail is600, and it
                // replaces the endless scroll listener set above.
                if (!Utils.is600(mActivity)) {
                    setScroll(recycleView);
                }
            }
        });
    }

    /**
     * True when the last fully visible position is before the final item, which means the list
     * extends past the screen. It returns false when the layout manager or the adapter is missing.
     */
    public boolean isRecyclerScrollable() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recycleView.getLayoutManager();
        RecyclerView.Adapter adapter = recycleView.getAdapter();

        if (layoutManager != null && adapter != null) {
            Log.d("height", recycleView.canScrollVertically(0),recycleView.canScrollVertically(-10));
            return layoutManager.findLastCompletelyVisibleItemPosition() < adapter.getItemCount() - 1;
        } else {
            return false;
        }
    }

    /**
     * Ties toolbar hiding to the header's preview image. The brand title shows while the toolbar
     * is shown and is cleared when it hides, and the status bar state is recorded in
     * isVivibleStatusbar.
     */
    private void setScroll(final RecyclerView recycleView) {
        View viewItem = recycleView.getLayoutManager().findViewByPosition(0);
        Log.d("ViewItem", viewItem);
        // If the header is not laid out yet, no listener is installed and the earlier scroll
        // listener stays.
        if (viewItem == null) {
            return;
        }
        final ImageView preview = (ImageView) viewItem.findViewById(R.id.preview);

        Log.d("ViewItem preview", preview);


        recycleView.setOnScrollListener(new HidingToolbarRecyclerViewListener(mActivity, recycleView.getLayoutManager(), toolbar, preview) {
            @Override
            public void startShow() {
                setTitle(brandModel.title);
            }

            @Override
            public void endShow() {
                setTitle("");
            }

            @Override
            public void isVisibleStatusBar(boolean vivibleStatusbar) {
                Log.d("nestedScroll", vivibleStatusbar);
                isVivibleStatusbar = vivibleStatusbar;
            }

            @Override
            public void onLoadMore(int currentPage) {

            }
        });
    }

    @Override
    void loadVideoList() {

    }

    /**
     * Passes the video's tags to GoalStorageApi and saves its 1080 picture before starting
     * playback. The key handed to PlayerActivity is brandId$pos, for example "12$8", next to the
     * bare brand id.
     */
    protected void openPlayer(VideosBrandModel videosBrandModel, int pos) {
        GoalStorageApi goalStorageApi = new GoalStorageApi(mActivity);
        goalStorageApi.checkTagVideo(videosBrandModel.getTags());
        Pictures.savePictures(mActivity, videosBrandModel.getPicture(Pictures.HD_1080));
        PlayerActivity.openVideo(
                mActivity,
                videosBrandModel.getIdForMediascope(),
                videosBrandModel.getSourcesVideo(),
                videosBrandModel.getCombinedTitle(),
                videosBrandModel.getShareUrl(),
                videosBrandModel.getBrandId() + "$" + pos,
                String.valueOf(videosBrandModel.getBrandId())
        );
    }
}
