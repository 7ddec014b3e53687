/*
 * A two-tab screen with a transparent toolbar, where two buttons switch between a list of
 * broadcasts and a paged list of videos. The broadcast list is fetched once, and its adapter is
 * created only when the data arrives. The video list grows one page at a time through the scroll
 * listener and the adapter's reload callback, and every call to loadVideoList asks for the current
 * page and raises it on success. Only one list is visible at a time, and the tab buttons swap
 * their backgrounds and text colors to match.
 */
package ru.synovia.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torrovia.russiatv1.R;

import java.util.ArrayList;

import ru.synovia.adapter.FifaAdapter;
import ru.synovia.adapter.FifaTransAdapter;
import ru.synovia.api.FifaTransApi;
import ru.synovia.api.FifaVideoApi;
import ru.synovia.api.ICallBackTApi;
import ru.synovia.api.RequestException;
import ru.synovia.model.FifaTransModel;
import ru.synovia.model.FifaVideoModel;
import ru.synovia.model.MetadataModel;
import ru.synovia.ui.EndlessRecyclerOnScrollListener;
import ru.synovia.ui.InfinityRecycleAdapter;
import ru.synovia.utils.Utils;

import trikita.log.Log;

public class FIfa2Fragment extends BaseFragment {
    private Button btn_trans;
    private Button btn_video;
    private RecyclerView rv_trans;
    private RecyclerView rv_video;
    private FifaAdapter fifaAdapter;
    /**
     * Next video page to request, starting at 0.
     */
    private int page = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (isNoRotated()) return rootView;
        rootView = inflater.inflate(R.layout.fragment_fifa2, null);
        // Reset whenever the view is built fresh, so paging starts again from the first page.
        page = 0;

        setTitle("");
        changeColorStatusBar(R.color.transparent);
        setTransparentToolbar();
        toolbar.setY(Utils.getStatusBarHeight(mActivity));

        btn_trans = (Button) rootView.findViewById(R.id.btn_trans);
        btn_video = (Button) rootView.findViewById(R.id.btn_video);

        // The handlers refer to rv_trans and rv_video, which are assigned further down. That works
        // because a click can only come after onCreateView has finished.
        btn_trans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rv_trans.setVisibility(View.VISIBLE);
                rv_video.setVisibility(View.GONE);

                btn_trans.setBackgroundResource(R.drawable.btn_on_android);
                btn_video.setBackgroundResource(R.drawable.btn_off_android);
                btn_trans.setTextColor(Color.WHITE);
                btn_video.setTextColor(Color.parseColor("#E2D1A9"));
            }
        });

        btn_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rv_trans.setVisibility(View.GONE);
                rv_video.setVisibility(View.VISIBLE);

                btn_trans.setBackgroundResource(R.drawable.btn_off_android);
                btn_video.setBackgroundResource(R.drawable.btn_on_android);
                btn_video.setTextColor(Color.WHITE);
                btn_trans.setTextColor(Color.parseColor("#E2D1A9"));
            }
        });

        // трансляции
        rv_trans = (RecyclerView) rootView.findViewById(R.id.rv_trans);
        rv_trans.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_trans.setLayoutManager(mLayoutManager);

        // The broadcast request starts before the video list is set up. rv_trans has no adapter
        // until its response arrives.
        loadTransList();

        //Видео

        rv_video = (RecyclerView) rootView.findViewById(R.id.rv_video);
        rv_video.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(mActivity);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_video.setLayoutManager(mLayoutManager);

        ArrayList<FifaVideoModel> list = new ArrayList<FifaVideoModel>();
        fifaAdapter = new FifaAdapter(mActivity, list, false, new InfinityRecycleAdapter.Reload() {
            @Override
            public void onReload() {
                loadVideoList();
            }
        });

        rv_video.setAdapter(fifaAdapter);
        rv_video.addOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                loadVideoList();
            }
        });

        // The first video page is requested only after the view is attached, rather than during
        // onCreateView itself.
        rv_video.post(new Runnable() {
            @Override
            public void run() {
                loadVideoList();
            }
        });

        return rootView;
    }

    private void loadTransList() {
        FifaTransApi api = new FifaTransApi(getActivity());
        api.request(new ICallBackTApi<ArrayList<FifaTransModel>>() {
            @Override
            public void onComplete(ArrayList<FifaTransModel> list, int serverListSize, MetadataModel metadataModel) {
                // A new adapter is set on each success. On failure nothing happens, so the
                // broadcast list stays empty.
                FifaTransAdapter adapter = new FifaTransAdapter(getActivity(), list);
                rv_trans.setAdapter(adapter);
            }

            @Override
            public void onException(RequestException e) {

            }
        });
    }

    private void loadVideoList() {
        Log.d("loadVideoList", page);
        FifaVideoApi api = new FifaVideoApi(getActivity());
        api.request(page, new ICallBackTApi<ArrayList<FifaVideoModel>>() {
            @Override
            public void onComplete(ArrayList<FifaVideoModel> list, int serverListSize, MetadataModel metadataModel) {
                // The server total is passed to the adapter before the new items are added. page
                // is raised only after a success, so a failed page is asked for again on the next
                // load.
                fifaAdapter.setServerListSize(serverListSize);
                fifaAdapter.addItems(list);
                fifaAdapter.notifyDataSetChanged();
                page++;
            }

            @Override
            public void onException(RequestException e) {
                // Only unknown-host and timeout failures put the adapter into its error state, and
                // other failures are ignored.
                if (e.isUnknownHostException || e.isTimeoutException) {
                    fifaAdapter.error(e.isUnknownHostException, e.isTimeoutException);
                    fifaAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the transparent toolbar and status bar again on every return to this screen,
        // because other screens may have changed them.
        setTitle("");
        changeColorStatusBar(R.color.transparent);
        setTransparentToolbar();
        toolbar.setY(Utils.getStatusBarHeight(mActivity));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void scrollUp() {

    }
}
