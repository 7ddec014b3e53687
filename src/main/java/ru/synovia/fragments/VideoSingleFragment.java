/*
 * Shows one brand as a single page, with its HTML text in a WebView and a play button bound to the
 * brand's first video. onCreateView hides the button, fills the base info and calls loadVideoList.
 * That request attaches the returned video to the button as its tag and shows the button after a
 * delay. A collapsing toolbar listener on the scroll view switches the title between the brand
 * title and empty.
 */
package ru.synovia.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrovia.russiatv1.R;

import java.io.Serializable;
import java.util.ArrayList;

import ru.synovia.api.ICallBackTApi;
import ru.synovia.api.RequestException;
import ru.synovia.api.VideosBrandApi;
import ru.synovia.model.MetadataModel;
import ru.synovia.model.VideosBrandModel;
import ru.synovia.ui.HidingToolbarScrollViewListener;
import ru.synovia.utils.FragmentController;
import ru.synovia.utils.Utils;

import trikita.log.Log;

public class VideoSingleFragment extends AVideoFragment {

    private TextView time_lenght;
    private VideosBrandApi<ArrayList<VideosBrandModel>> videosBrandApi;
    /**
     * Set once the play button's initial hide animation has finished; it is only read for logging.
     */
    private boolean hidding;

    /**
     * Packs the project into the arguments bundle under the PROJECT key, so the fragment is built
     * with its data already attached.
     */
    public static VideoSingleFragment newInstance(Serializable project) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(PROJECT, project);
        VideoSingleFragment videoSingleFragment = new VideoSingleFragment();
        videoSingleFragment.setArguments(arguments);
        return videoSingleFragment;
    }

    /**
     * Отображает информацию о бренде и загружает его первое видео
     *
     * @param inflater -xml разметка
     * @param container - контейнер
     * @param savedInstanceState - сохраненное состояние
     * @return - возвращает xml фрагмента
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // When isNoRotated() is true, the existing rootView is reused, and no request or rebuild
        // happens.
        if (isNoRotated()) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_video_single, null);
        View line = rootView.findViewById(R.id.line);
        if (line != null) {
            line.setVisibility(View.GONE);
        }

        if (brandModel == null) {
            FragmentController.newFragment(new MainFragment(), R.layout.fragment_main, false);
            return rootView;
        }

        videosBrandApi = new VideosBrandApi<>(mActivity);


        preview = (ImageView) rootView.findViewById(R.id.preview);
        title = (TextView) rootView.findViewById(R.id.title);
        anons = (TextView) rootView.findViewById(R.id.anons);
        final WebView web_view = (WebView) rootView.findViewById(R.id.web_view);
        // The "more" view is looked up and hidden only on screens that fail is600; on larger
        // screens the field keeps whatever it held.
        if (!Utils.is600(mActivity)) {
            more = (TextView) rootView.findViewById(R.id.more);
            more.setVisibility(View.GONE);
        }

        time_lenght = (TextView) rootView.findViewById(R.id.time_lenght);
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab_play);

        fab.setOnClickListener(clickPlay);

        setProgressLayout(true);
        actionBar.hide();

        // The button starts hidden. When the hide completes, the progress layout is dismissed and
        // the action bar returns, and loadVideoList shows the button again later.
        fab.hide(new FloatingActionButton.OnVisibilityChangedListener() {
            @Override
            public void onHidden(FloatingActionButton fab) {

                super.onHidden(fab);

                hidding = true;
                setProgressLayout(false);
                actionBar.show();
            }
        });

        setBaseInfo();
        setProgressLayout(false);
        anons.setVisibility(View.GONE);

        web_view.setVisibility(View.VISIBLE);
        // An empty body falls back to the anons HTML, and anons itself stays hidden as a TextView.
        // Both branches load as UTF-8 HTML with JavaScript on and single-column layout. body must
        // not be null.
        if (brandModel.body.length()==0){
            web_view.loadDataWithBaseURL("http://media.example", brandModel.anons, "text/html", "UTF-8", null);
            web_view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            web_view.getSettings().setJavaScriptEnabled(true);
        }
        else {
            web_view.loadDataWithBaseURL("http://media.example", brandModel.body, "text/html", "UTF-8", null);
            web_view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            web_view.getSettings().setJavaScriptEnabled(true);
        }
        anons.setLineSpacing(7, 1);
        scrolling();
        loadVideoList();
        return rootView;
    }

    @Override
    public void scrollUp() {
        final NestedScrollView scrollView = (NestedScrollView) rootView.findViewById(R.id.scrollView);
        scrollView.smoothScrollTo(0,0);
    }

    private void scrolling() {
        NestedScrollView scrollView = (NestedScrollView) rootView.findViewById(R.id.scrollView);

        scrollView.setOnScrollChangeListener(new HidingToolbarScrollViewListener(mActivity, toolbar, preview) {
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
                isVivibleStatusbar = vivibleStatusbar;
            }

        });
    }

    @Override
    protected void loadVideoList() {
        // Asks for the brand's first video only; an empty or null result leaves the play button
        // hidden and has no tag.
        videosBrandApi.request(brandModel.id, 0, 1, 1, new ICallBackTApi<ArrayList<VideosBrandModel>>() {
            @Override
            public void onComplete(ArrayList<VideosBrandModel> videosBrandModels, int countTotalVideo, MetadataModel metadataModel) {
                if (videosBrandModels == null || videosBrandModels.size() == 0) {
                    return;
                }

                final VideosBrandModel videosBrandModel = videosBrandModels.get(0);
                // The video is stored as the button's tag, so the clickPlay listener attached in
                // onCreateView has an item to act on.
                fab.setTag(videosBrandModel);

                // The 500 ms delay brings the button back after the initial hide started in
                // onCreateView.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("hidding", hidding);
                        fab.show();
                    }
                }, 500);


                /*
                  Добавляем длительность видео
                 */
                if (time_lenght != null) {
                    // Large screens get a labelled duration and is600 screens get the bare value.
                    // Other screens leave the text unchanged, and a layout without the view skips
                    // it.
                    if (Utils.is960(mActivity)) {
                        time_lenght.setText("Продолжительность: " + videosBrandModel.durationLong);
                    } else if (Utils.is600(mActivity)) {
                        time_lenght.setText("" + videosBrandModel.durationLong);
                    }
                }
            }

            @Override
            public void onException(RequestException e) {
                // Only unknown-host and timeout failures show a toast; any other RequestException
                // passes silently.
                if (e.isUnknownHostException) {
                    Toast.makeText(mActivity, R.string.load_error, Toast.LENGTH_SHORT).show();
                } else if (e.isTimeoutException) {
                    Toast.makeText(mActivity, R.string.load_timeout, Toast.LENGTH_SHORT).show();
                }
                ;
            }
        });


    }
}
