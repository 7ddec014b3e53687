/*
 * Shows one brand's HTML text in a WebView with its own wrapper styling, and while it is on screen
 * it switches the toolbar's navigation icon to a close icon and hides the bottom bar. The model
 * arrives only through the constructor.
 */
package ru.synovia.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.torrovia.russiatv1.R;

import ru.synovia.model.BrandModel;
import ru.synovia.utils.FragmentController;

import trikita.log.Log;

public class DescBrandFragment extends BaseFragment {
    private BrandModel brandModel;

    public DescBrandFragment() {

    }

    @SuppressLint("ValidFragment")
    public DescBrandFragment(BrandModel model) {
        brandModel = model;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Without a model there is nothing to show, so the screen navigates back and returns
        // whatever rootView already holds.
        if (brandModel == null) {
            FragmentController.backFragmet();
            return rootView;
        }
        if (isNoRotated()) return rootView;
        rootView = inflater.inflate(R.layout.fragment_desc_brand, null);

        setPaddingTopRootView();

        WebView web = (WebView) rootView.findViewById(R.id.text_brand);
        // Uses body when it is non-null and non-empty, otherwise anons. Relative image and link
        // paths in it resolve against the base URL given below.
        String text = "<style>img{height: auto; width: 100%;}</style><div style=\"color:#212121;line-height:1.5;font-size:16px;margin:8px\">" + ((brandModel.body == null || brandModel.body.length() == 0) ? brandModel.anons : brandModel.body) + "</font>";
        Log.d("html", text);
        web.loadDataWithBaseURL("http://russia.tv", text, "text/html", "UTF-8", null);
        web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        web.getSettings().setJavaScriptEnabled(true);
        web.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves the touch unconsumed, so the WebView still scrolls while
                // the bottom bar is hidden.
                hideBottomBar();
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        toolbar.setNavigationIcon(R.drawable.ic_close_white);
        // Restored by the system without a model, the screen is already going back.
        if (brandModel != null)
            setTitle(brandModel.title);
        hideBottomBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the navigation icon and bottom-bar changes made in onResume, so the next screen
        // gets the usual back arrow.
        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back);
        showBottomBar();
    }

    @Override
    public void scrollUp() {

    }
}
