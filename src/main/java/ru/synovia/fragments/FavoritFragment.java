/*
 * Shows the saved favourite programmes as brands, read from FavoriteApi each time the fragment
 * resumes. onCreateView builds the view: a single vertical list on narrower screens, or a grid of
 * 4 to 6 columns on wider ones. It also prepares the empty-state hint, which carries an inline
 * favourite icon. onResume then creates a fresh adapter and shows either the list or the hint,
 * depending on whether any favourites exist. onResume and the scroll methods rely on the views
 * that onCreateView built.
 */
package ru.synovia.fragments;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrovia.russiatv1.R;

import java.util.List;

import ru.synovia.adapter.BrandAdapter;
import ru.synovia.api.FavoriteApi;
import ru.synovia.model.BrandModel;
import ru.synovia.ui.GridItemDecoration;
import ru.synovia.utils.Utils;

import torrovia.ru.russiatvdemand.MainActivity;

public class FavoritFragment extends BaseFragment {

    private RecyclerView recycleView;
    private BrandAdapter mAdapter;
    private View layout_empty_text;
    private TextView emty_text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.text_favorite);
        // When isNoRotated() is true, the setup below is skipped and the existing rootView is
        // returned as it is.
        if (isNoRotated()) return rootView;
        rootView = inflater.inflate(R.layout.fragment_favorite, null);
        setPaddingTopRootView();

        recycleView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        recycleView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager;
        // GridLayoutManager extends LinearLayoutManager, so one variable can hold either manager.
        if (!Utils.is600(mActivity)) {
            mLayoutManager = new LinearLayoutManager(mActivity);
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recycleView.setLayoutManager(mLayoutManager);
        } else {
            // Column count is 4 by default, 5 when Utils.getWidth reports at least 720, and 6 when
            // Utils.is1280 holds. The is1280 check comes last, so it wins: a width of 800 with
            // is1280 true gives 6. The same count goes to GridItemDecoration so the spacing
            // matches the grid.
            int columnCount = 4;
            if (Utils.getWidth(mActivity) >= 720) columnCount = 5;
            if (Utils.is1280(mActivity)) columnCount = 6;
            mLayoutManager = new GridLayoutManager(mActivity, columnCount);
            recycleView.setLayoutManager(mLayoutManager);
            recycleView.addItemDecoration(new GridItemDecoration(columnCount, GridItemDecoration.BRANDS));
        }

        layout_empty_text = rootView.findViewById(R.id.layout_empty_text);
        emty_text = (TextView) rootView.findViewById(R.id.empty_text);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The trailing space is a placeholder character. The ImageSpan below replaces exactly that
        // last character (length-1 to length), so the icon sits inside the parentheses before the
        // closing text is appended.
        builder.append("Чтобы добавить передачу, внутри передачи нажмите на кнопку \"Добавить в избранное (")
                .append(" ");
        builder.setSpan(new ImageSpan(getActivity(), R.drawable.btn_favorite_off), builder.length() - 1, builder.length(), 0);
        builder.append(")\"");

        emty_text.setText(builder);

        // Touches on the list go to scrollListenerBottombar, which comes from the base fragment.
        recycleView.setOnTouchListener(scrollListenerBottombar);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is re-read and a new adapter created on every resume, so favourites changed on
        // other screens appear when the user returns.
        List<BrandModel> list = FavoriteApi.getList(mActivity);
        mAdapter = new BrandAdapter(mActivity, list, true);
        recycleView.setAdapter(mAdapter);

        // Colours are applied after a 300 ms delay. If that throws IllegalStateException, the
        // exception is ignored and the colour change is simply skipped.
        toolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    changeColorStatusBar(MainActivity.mainColor);
                    setColorToolbar(MainActivity.mainColor);
                }catch (IllegalStateException ignore){

                }

            }
        }, 300);

        // When there are items, the hint is hidden, the list is shown and the adapter receives
        // -1000 as its server list size. An empty list shows only the hint.
        if (list.size() != 0) {
            layout_empty_text.setVisibility(View.GONE);
            recycleView.setVisibility(View.VISIBLE);
            mAdapter.setServerListSize(-1000);
        } else {
            layout_empty_text.setVisibility(View.VISIBLE);
            recycleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void reopen() {
        super.reopen();
        if(recycleView!=null) {
            recycleView.scrollTo(0,0);
        }
    }

    @Override
    public void scrollUp() {
        if(recycleView!=null) {
            recycleView.smoothScrollToPosition(0);
        }
    }

}
