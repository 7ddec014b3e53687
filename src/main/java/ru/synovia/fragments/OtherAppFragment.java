/*
 * Lists other applications from OtherAppModel in a vertical RecyclerView, as a page shown without
 * the bottom bar. While it is visible, the toolbar navigation icon becomes a close icon and the
 * bottom bar is hidden. onStop puts the back arrow back. onDestroy does the same, then sets
 * isNeedBottomBar back to true and shows the bar again.
 */
package ru.synovia.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.roughike.bottombar.BottomBar;
import com.torrovia.russiatv1.R;

import ru.synovia.adapter.OtherAppAdapter;
import ru.synovia.model.OtherAppModel;

public class OtherAppFragment extends BaseFragment {

    private OtherAppModel otherAppModel = new OtherAppModel();
    private RecyclerView recycleView;
    private BottomBar bottomBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setTitle("Другие приложения");
        if (isNoRotated()) return rootView;
        rootView = inflater.inflate(R.layout.fragment_other_app, null);
        setPaddingTopRootView();

        recycleView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recycleView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(mLayoutManager);
        OtherAppAdapter mAdapter = new OtherAppAdapter(mActivity, otherAppModel.otherAppModels);
        recycleView.setAdapter(mAdapter);
        // isNeedBottomBar is cleared once the view is built and set back to true in onDestroy, so
        // it stays false for this page's lifetime.
        isNeedBottomBar = false;
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStop replaces this close icon with the back arrow, so the next screen gets the arrow
        // even before onDestroy runs.
        toolbar.setNavigationIcon(R.drawable.ic_close_white);
        hideBottomBar();
    }

    @Override
    public void scrollUp() {
        // recycleView is not null-checked, so this must only be called after onCreateView has
        // built the list.
        recycleView.smoothScrollToPosition(0);
    }

    @Override
    public void onStop() {
        super.onStop();
        // change toolbar
        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // change toolbar
        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back);

        isNeedBottomBar = true;
        showBottomBar();
    }
}
