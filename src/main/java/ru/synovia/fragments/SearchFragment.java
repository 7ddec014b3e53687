/*
 * Searches programmes and shows matching brands in an endlessly scrolling list, taking typed and
 * voice input from a SearchView that belongs to the activity. doSearch loads page 0 of title
 * results; loadSearchList then fetches further title pages as the user scrolls. Whenever a title
 * page comes back shorter than SearchApi.limit, load2SearchList fetches the next page of a second
 * request and drops items whose id is already shown. pageSearch and pageSearch2 hold the next page
 * for each source. isDoSearch blocks new searches and scroll loads while the first page of a
 * search is pending.
 */
package ru.synovia.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lapism.searchview.SearchView;
import com.torrovia.russiatv1.R;

import java.util.ArrayList;
import java.util.List;

import ru.synovia.adapter.BrandAdapter;
import ru.synovia.api.ICallBackTApi;
import ru.synovia.api.RequestException;
import ru.synovia.api.SearchApi;
import ru.synovia.model.BrandModel;
import ru.synovia.model.MetadataModel;
import ru.synovia.ui.EndlessRecyclerOnScrollListener;
import ru.synovia.ui.GridItemDecoration;
import ru.synovia.ui.InfinityRecycleAdapter;
import ru.synovia.utils.FragmentController;
import ru.synovia.utils.Utils;

import trikita.log.Log;

public class SearchFragment extends BaseFragment {

    private RecyclerView recycleView;
    private BrandAdapter mAdapter;
    private TextView textEmpty;
    private ProgressBar progressBar;
    private SearchApi<ArrayList<BrandModel>> searchApi;
    /**
     * Next title page for loadSearchList. doSearch sets it to 1 once page 0 arrives, and each
     * successful scroll load increments it.
     */
    private int pageSearch;
    /**
     * Next page of the second request. Each new search resets it to 0, and each load2SearchList
     * result increments it.
     */
    private int pageSearch2;
    /**
     * True only while the page 0 request started by doSearch is pending.
     */
    private boolean isDoSearch;
    private SearchView mSearchView;
    /**
     * Query currently being paged. doSearch and load2SearchList overwrite it; a non-empty value
     * given to the constructor starts a search when the view is built.
     */
    private String search = "";
    private Handler handlerSearch = new Handler();

    public SearchFragment() {
    }
    
    /**
     * Lets a caller open the page with a ready query, while the no-argument constructor leaves
     * search empty so nothing runs automatically.
     */
    @SuppressLint("ValidFragment")
    public SearchFragment(String search) {
        this.search = search;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setTitle("Поиск");
        // Runs before the isNoRotated early return, so the action bar is hidden even when the
        // existing view is reused.
        actionBar.hide();
        if (isNoRotated()) return rootView;
        rootView = inflater.inflate(R.layout.fragment_search, null);
        setPaddingTopRootView();

        // The search view belongs to the activity layout, not this fragment, so its listeners are
        // replaced each time the fragment view is built, and removed in onDestroy.
        mSearchView = (SearchView) mActivity.findViewById(R.id.searchView);
        mSearchView.setVoiceText("Говорите сейчас");
        mSearchView.setVersion(1000);
        mSearchView.setVersionMargins(2000);
        mSearchView.setTheme(3000, true);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.d("SUBMIT", query);
                doSearch(query);
                mSearchView.close(false);
                mSearchView.setTextInput(query);

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.d("CHANGE", newText);
                return false;
            }
        });
        // Opening the search view hides the bottom bar, and closing it shows the bar again.
        mSearchView.setOnOpenCloseListener(new SearchView.OnOpenCloseListener() {
            @Override
            public void onClose() {
                Log.d("onClose");
                showBottomBar();
            }
            @Override
            public void onOpen() {
                Log.d("onOpen");
                hideBottomBar();
            }
        });

        mSearchView.setOnMenuClickListener(new SearchView.OnMenuClickListener() {
            @Override
            public void onMenuClick() {
                Log.d("onMenuClick");
                FragmentController.backFragmet();
            }
        });

        searchApi = new SearchApi<>(mActivity);
        textEmpty = (TextView) rootView.findViewById(R.id.text_empty);
        textEmpty.setText("");

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        recycleView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        recycleView.setHasFixedSize(true);
        recycleView.setVisibility(View.GONE);

        recycleView.setOnTouchListener(scrollListenerBottombar);

        final LinearLayoutManager mLayoutManager;
        if (!Utils.is600(mActivity)) {
            mLayoutManager = new LinearLayoutManager(mActivity);
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recycleView.setLayoutManager(mLayoutManager);
        } else {
            int columnCount = 4;
            if (Utils.getWidth(mActivity) >= 720) columnCount = 5;
            if (Utils.is1280(mActivity)) columnCount = 6;
            mLayoutManager = new GridLayoutManager(mActivity, columnCount);
            recycleView.setLayoutManager(mLayoutManager);
            recycleView.addItemDecoration(new GridItemDecoration(columnCount, GridItemDecoration.BRANDS));
        }

        // The endless-scroll helper shares the list's layout manager. Its page argument is
        // ignored, because pages are tracked in pageSearch and pageSearch2.
        recycleView.setOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                loadSearchList();
            }
        });

        // Touching the root view hides the keyboard. Returning false leaves the event to any other
        // handlers.
        rootView.setOnTouchListener(touchListener);

        ArrayList<BrandModel> list = new ArrayList<>();
        // The Reload callback lets the adapter ask for more results through loadSearchList.
        mAdapter = new BrandAdapter(mActivity, list, new InfinityRecycleAdapter.Reload() {
            @Override
            public void onReload() {
                loadSearchList();
            }
        });
        recycleView.setAdapter(mAdapter);

        // A query passed to the constructor is put into the search view and searched at once.
        if (search != null && search.length() > 0) {
            mSearchView.setTextInput(search);
            doSearch(search);
        }
        return rootView;
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Utils.hideKeyboard(mActivity);
            return false;
        }
    };

    private void doSearch(final String text) {
        // Repeated submits during a pending search are dropped, not queued. A text shorter than 3
        // characters hides the list and returns without changing search: "ab" stops here, "abc"
        // goes on.
        if (isDoSearch) return;
        Log.d("SearchApi dosearch " + text);
        if (text.length() < 3) {
            recycleView.setVisibility(View.GONE);
            return;
        } else {
            search = text;
        }
        // The flag is set and the list cleared and hidden, with the progress bar showing, before
        // page 0 is requested.
        isDoSearch = true;
        mAdapter.clear();
        textEmpty.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recycleView.setVisibility(View.GONE);
        searchApi.requestTitle(search, 0, new ICallBackTApi<ArrayList<BrandModel>>() {
            @Override
            public void onComplete(ArrayList<BrandModel> list, int serverListSize, MetadataModel metadata) {
                // The flag is released and the adapter contents replaced with page 0. pageSearch
                // becomes 1 because page 0 is done, and pageSearch2 restarts the second source
                // from 0.
                isDoSearch = false;
                mAdapter.clear();
                mAdapter.addItems(list);
                mAdapter.notifyDataSetChanged();
                mAdapter.setServerListSize(serverListSize);
                mAdapter.error(false, false);
                pageSearch = 1;
                pageSearch2 = 0;
                Log.d("doSearch", list.size());
                // A short first page means no more title pages exist, so the second source fills
                // in while the progress bar stays visible; load2SearchList hides it later. If
                // limit were 20 and 7 results came back, page 0 of the second request follows.
                if (list.size() < SearchApi.limit) {
                    load2SearchList(text);
                } else {
                    progressBar.setVisibility(View.GONE);
                    recycleView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onException(RequestException e) {
                isDoSearch = false;
                // Only unknown-host and timeout failures are passed to the adapter. Any failure
                // ends the progress bar and shows the list.
                if (e.isUnknownHostException || e.isTimeoutException) {
                    mAdapter.error(e.isUnknownHostException, e.isTimeoutException);
                    mAdapter.notifyDataSetChanged();
                }
                progressBar.setVisibility(View.GONE);
                recycleView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadSearchList() {
        Log.d("SearchApi loadSearchList");
        // Scroll loads are ignored while a new search's page 0 is pending, so no page is requested
        // with a number left over from the previous query.
        if (isDoSearch) return;
        searchApi.requestTitle(search, pageSearch, new ICallBackTApi<ArrayList<BrandModel>>() {
            @Override
            public void onComplete(ArrayList<BrandModel> list, int serverListSize, MetadataModel metadata) {
                mAdapter.addItems(list);
                mAdapter.notifyDataSetChanged();
                mAdapter.error(false, false);
                pageSearch++;
                Log.d("SearchApi loadSearchList", list.size(), SearchApi.limit, serverListSize);
                // A short title page sends the next request to the second source. Later scrolls
                // repeat this, so pageSearch keeps advancing on the title side as well.
                if (list.size() < SearchApi.limit) load2SearchList(search);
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

    private void load2SearchList(String text) {
        Log.d("SearchApi load2SearchList1");
        search = text;
        // Texts shorter than 3 characters return before any request, leaving the progress bar and
        // list as they are.
        if (text.length() < 3) return;
        searchApi.request(search, pageSearch2, new ICallBackTApi<ArrayList<BrandModel>>() {
            @Override
            public void onComplete(ArrayList<BrandModel> list, int serverListSize, MetadataModel metadata) {
                List<BrandModel> dataList = mAdapter.getDataList();
                // The clone is what gets pruned, so the loop over list is not disturbed by
                // removals. Each id match is counted: shown ids 1, 2, 3 and fetched ids 3, 4 leave
                // only 4 to add, with removeCount 1.
                List list2 = (List<BrandModel>) list.clone();
                int removeCount = 0;
                // skip results already shown in the list
                for (BrandModel model1 : dataList) {
                    for (BrandModel model2 : list) {
                        if (model1.id == model2.id) {
                            removeCount++;
                            list2.remove(model2);
                        }
                    }
                }
                mAdapter.addItems(list2);
                mAdapter.notifyDataSetChanged();
                Log.d("", mAdapter.getItemCount() + serverListSize - removeCount);
                Log.d("", mAdapter.getItemCount() - removeCount);
                // For page 0 of the second source, the total is the item count minus 1, plus the
                // reported serverListSize, minus duplicates. An item count of 8, serverListSize 30
                // and removeCount 1 give 8-1+30-1 = 36. Later pages leave serverListSize out.
                if (pageSearch2 == 0) {
                    mAdapter.setServerListSize(mAdapter.getItemCount() - 1 + serverListSize - removeCount);
                } else {
                    mAdapter.setServerListSize(mAdapter.getItemCount() - 1 - removeCount);
                }
                mAdapter.error(false, false);
                pageSearch2++;
                Log.d("pageSearch2", mAdapter.getItemCount());

                // An item count of 1 is treated as no results, in line with the minus 1 used
                // above, so the not-found text replaces the list.
                if (mAdapter.getItemCount() == 1) {
                    textEmpty.setVisibility(View.VISIBLE);
                    textEmpty.setText(R.string.not_found);
                    recycleView.setVisibility(View.GONE);
                } else {
                    textEmpty.setVisibility(View.GONE);
                    recycleView.setVisibility(View.VISIBLE);
                }
                Log.d("pageSearch2", recycleView.getVisibility());
                // Ends the progress indicator that doSearch left visible when its first page was
                // short.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onException(RequestException e) {
                if (e.isUnknownHostException || e.isTimeoutException) {
                    mAdapter.error(e.isUnknownHostException, e.isTimeoutException);
                    mAdapter.notifyDataSetChanged();
                }
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult");
        // 4000: voice search request
        if (requestCode == 4000 && resultCode == mActivity.RESULT_OK) {
            // Only the first recognition result is used, and an empty one is ignored. The text
            // goes through doSearch, so the 3-character rule and the pending-search guard apply.
            List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            Log.d("onActivityResult", results);
            if (results != null && results.size() > 0) {
                String searchWrd = results.get(0);
                if (!TextUtils.isEmpty(searchWrd)) {
                    mSearchView.setTextInput(searchWrd);
                    doSearch(searchWrd);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The search view lives in the activity layout, so it is made visible again on every
        // resume.
        mSearchView.setVisibility(View.VISIBLE);
    }

    @Override
    public void scrollUp() {
        // There is no null check here, so this must only be called after onCreateView has built
        // the list.
        recycleView.smoothScrollToPosition(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listeners are removed so the activity's search view no longer calls back into this
        // fragment once it is destroyed.
        if (mSearchView != null) {
            mSearchView.setOnQueryTextListener(null);
            mSearchView.setOnOpenCloseListener(null);
            mSearchView.setOnMenuClickListener(null);
        }
    }
}
