/*
 * Shows a TV programme schedule as a row of day tabs over a ViewPager, where each page holds a
 * ListView of that day's programmes. onCreateView calls setTabs, which gets the list of dates from
 * MainApi, or from TvpsDaysApi through oldApi when a preference says so or after a 7 second
 * timeout. createAdapterPage then builds the pages and the tab listener, createTab adds a tab for
 * each date, and selectTab picks today's tab after a short delay. Selecting a tab runs loadDay the
 * first time: it fills that tab's list, scrolls to the on-air row, schedules UpdateRunnable to
 * reload later and asks LiveApi for the live stream. Tapping a row opens the live stream, an
 * episode or a brand, and the boolean fields are the state shared between these callbacks.
 */
package ru.synovia.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.torrovia.russiatv1.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ru.synovia.PlayerActivity;
import ru.synovia.adapter.TvpsListAdapter;
import ru.synovia.adapter.ViewPagerAdapter;
import ru.synovia.api.BrandAndEpisodeApi;
import ru.synovia.api.BrandApi;
import ru.synovia.api.ICallBackTApi;
import ru.synovia.api.LiveApi;
import ru.synovia.api.MainApi;
import ru.synovia.api.RequestException;
import ru.synovia.api.TvpsChannelApi;
import ru.synovia.api.TvpsDaysApi;
import ru.synovia.model.BrandAndEpisodeModel;
import ru.synovia.model.BrandModel;
import ru.synovia.model.LiveModel;
import ru.synovia.model.MainModel;
import ru.synovia.model.MetadataModel;
import ru.synovia.model.Pictures;
import ru.synovia.model.TvpsDatesModel;
import ru.synovia.model.TvpsModel;
import ru.synovia.utils.AlertMessage;
import ru.synovia.utils.FragmentController;
import ru.synovia.utils.Utils;

import trikita.log.Log;

import torrovia.ru.russiatvdemand.MainActivity;

/**
 * Holds views from fragment_tvps, the page adapter and flags that the asynchronous API callbacks
 * read and set; most work is driven by tab selection and server responses rather than direct
 * calls.
 */
public class TvpsFragment extends BaseFragment {
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private ViewPagerAdapter adapter;
	private FloatingActionButton fab_play;
	/**
	 * Passed on to each tvpsChannelApi request. It starts at 2 and is replaced by the value from
	 * the day-list response, before any day loads from the delayed tab selection.
	 */
	private int doubles = 2;
	/**
	 * Becomes true the first time a loaded day's first entry has previewDay set, and that also
	 * selects tab 7. It is never cleared, so the jump happens at most once per fragment instance.
	 */
	private boolean firstSetDay = false;
	/**
	 * Stays false while tabs are being added, so the listener ignores the automatic selections
	 * TabLayout makes during addTab; tabs load and recolour only after it turns true.
	 */
	private boolean createTab = false;
	/**
	 * Set when the menu starts a live request and cleared in both getLive callbacks, so repeated
	 * taps do not start parallel requests.
	 */
	private boolean isOpenLive;
	private TvpsModel tvpsModel;
	/**
	 * Last on-air programme found by loadDay; viewDescription shows it, and it keeps its old value
	 * when a loaded day has no on-air row.
	 */
	private TvpsModel tvpsModelLive;
	/**
	 * Once true, a late MainApi response is ignored because oldApi has already built, or is
	 * building, the tabs.
	 */
	private boolean isOldApi;
	private Handler timeoutHandler;
	private TvpsChannelApi<ArrayList<TvpsModel>> tvpsChannelApi;
	/**
	 * Runs the delayed UpdateRunnable reloads; onDestroy removes everything queued on it.
	 */
	private Handler handlerUppdateNow = new Handler();
	private TextView title;
	private TextView anons;
	private ImageView picture;
	private int positionListNow = -1;
	/**
	 * When indexListNow is above -1, loadDay restores that row with positionListNow as the top
	 * offset, instead of centring the on-air row.
	 */
	private int indexListNow = -1;
	/**
	 * Rebuilt by each successful loadDay that finds an on-air row, so it always targets the list
	 * loaded last.
	 */
	private UpdateRunnable updateRunnable;
	/**
	 * A row click clears it, so the onResume after returning from the player or dialog skips one
	 * reload; that onResume sets it back to true.
	 */
	private boolean needUpdate = true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setTitle(mActivity.getString(R.string.text_tv_programm));
		// Posted to the bottom bar so the shadow is removed after the activity has laid out its
		// views.
		mActivity.findViewById(R.id.bottomBar).post(new Runnable() {
			@Override
			public void run() {
				removeShadowToolbar();
			}
		});
		setColorToolbar(R.color.tab_tvps);
		changeColorStatusBar(R.color.tab_tvps);
		// When the fragment view is recreated with a pager kept from before, the tab-sync listener
		// is attached again.
		if(viewPager != null) {
			viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		}
		// When isNoRotated() is true, the view built earlier is returned as is, and nothing is
		// inflated or reloaded.
		if(isNoRotated()) {
			return rootView;
		}
		tvpsChannelApi = new TvpsChannelApi<>(mActivity);
		
		rootView = inflater.inflate(R.layout.fragment_tvps, null);
		setPaddingTopRootView();
		fab_play = (FloatingActionButton)rootView.findViewById(R.id.fab_play);
		tabLayout  = (TabLayout) rootView.findViewById(R.id.tab_layout);
		tabLayout.setVisibility(View.VISIBLE);
		tabLayout.setBackgroundColor(getResources().getColor(R.color.tab_tvps));
		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		title = (TextView) rootView.findViewById(R.id.title);
		anons = (TextView) rootView.findViewById(R.id.anons);
		picture = (ImageView) rootView.findViewById(R.id.pictures);
		// Starts the date request; the pages and tabs appear only when it answers or times out.
		setTabs();
		
		
		return rootView;
	}
	@Override
	public void onResume() {
		super.onResume();

		// Forces a fresh reload of the list that has the on-air row, unless a row click has just
		// cleared needUpdate.
		if (needUpdate) {
			handlerUppdateNow.post(updateRunnable);
		} else {
			needUpdate = true;
		}
		
		
		if(!Utils.is960(mActivity)) {
			toolbar.setY(Utils.getStatusBarHeight(mActivity));
		}
		
		
		
		// After 300 ms the toolbar and status bar take MainActivity's main colour again; an
		// IllegalStateException from these calls is ignored.
		toolbar.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					changeColorStatusBar(MainActivity.mainColor);
					setColorToolbar(MainActivity.mainColor);
					removeShadowToolbar();
				}catch (IllegalStateException ignore){}
			}
		},300);
		
		// Returns while the tabs are still being built; createAdapterPage sets the tab listener
		// once they exist.
		if(adapter == null) {
			return;
		}
		adapter.pages.get(0).findViewById(R.id.progressBar_tvps).setVisibility(View.GONE);
		
		// Re-attaches a tab listener that colours the selected tab white, shows its page and loads
		// its list on the first visit.
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(final TabLayout.Tab tab) {
				showBottomBar();
				if (createTab) {
					((TextView) tab.getCustomView().findViewById(android.R.id.text1)).setTextColor(Color.WHITE);
					viewPager.setCurrentItem(tab.getPosition());
					Log.d(tab.getPosition(), tab.getTag().toString());
					
					View view = adapter.pages.get(tab.getPosition());
					
					final ListView list = (ListView) view.findViewById(R.id.list_tvps);
					
					if (list.getAdapter() == null) {
						loadDay(false, list, view, tab);
					}
					
					list.setOnItemClickListener(onItemClickListener);
					
				}
			}
			
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				showBottomBar();
				if (createTab) {
					((TextView) tab.getCustomView().findViewById(android.R.id.text1)).setTextColor(Color.parseColor("#a8ffffff"));
				}
			}
			
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			
			}
		});
	}
	
	/**
	 * Fetches one day's programmes for the date string stored as the tab's tag and fills the given
	 * list. needRefresh is true for retries and timed reloads, and false on a first tab visit.
	 */
	private void loadDay(boolean needRefresh, final ListView list, final View view, final TabLayout.Tab tab) {
		final View pb = view.findViewById(R.id.progressBar_tvps);
		final TextView tv = (TextView) view.findViewById(R.id.txt_error_load);
		pb.setVisibility(View.VISIBLE);
		tv.setVisibility(View.GONE);
		
		
		tvpsChannelApi.request(needRefresh, doubles, tab.getTag().toString(), new ICallBackTApi<ArrayList<TvpsModel>>() {
							
							@Override
							public void onComplete(final ArrayList<TvpsModel> result, int code, MetadataModel metadata) {
								setProgressLayout(false);
								pb.setVisibility(View.GONE);
								// On an empty result the spinner is hidden and the list keeps no
								// adapter, so selecting this tab again calls loadDay again.
								if(result.size() == 0) {
									return;
								}
								// This runs before the metadata check, so a day answered with an
								// error code can still trigger the one-time jump.
								if (!firstSetDay) {
									if (result.get(0).previewDay) {
										firstSetDay = true;
										tabLayout.getTabAt(7).select();
									}
								}
								// A non-200 metadata code shows errorType in a dialog and leaves
								// the list without an adapter.
								if(metadata.code != 200) {
									AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
									builder.setMessage( metadata.errorType);
									builder.setPositiveButton(android.R.string.ok, null);
									builder.create().show();
									return;
								}
								// A new adapter replaces any earlier one, which is how timed and
								// retry reloads refresh the rows.
								TvpsListAdapter adapter = new TvpsListAdapter(mActivity, result, view);
								list.setAdapter(adapter);
								
								// Posted so the list has measured and drawn rows before the scroll
								// position is worked out from them.
								list.post(new Runnable() {
									@Override
									public void run() {
										for (int i = 0; i < result.size(); i++) {
											if(!result.get(i).isInAir()) {
												continue;
											}
											if (indexListNow > -1) {
												// Restores a saved row and offset, and skips the
												// on-air scroll.
												list.setSelectionFromTop(indexListNow, positionListNow);
											} else {
												try {
													// Only scrolls when the on-air row would fall below
													// the visible area, taking three extra rows as
													// margin; the first drawn row gives the row height.
													// getChildAt gives null when no row is drawn, which
													// is why the NullPointerException is ignored.
													if (list.getChildAt(0).getHeight() * (i + 3) > list.getHeight()) {
														list.setSelectionFromTop(i, list.getHeight() / 2);
													}
												} catch (NullPointerException ignore){}
											}
											// Each successful load that finds an on-air row
											// replaces updateRunnable, so onResume and the timer
											// reload this list.
											updateRunnable = new UpdateRunnable(list, view, tab);
											// reload the list a minute after the next programme starts
											if (i + 1 < result.size()) {
												
												// Server time 14:20 gives 860 minutes, and a next
												// start of 14:45 gives 885, which is raised to 886;
												// the delay is (886 - 860) * 60000 ms, 26 minutes. A
												// next start at or before the server minute, for
												// example 00:10 against 23:50, schedules nothing.
												int currentMinuts = (result.get(i+1).serverTime.get(Calendar.HOUR_OF_DAY) * 60)
														+ result.get(i+1).serverTime.get(Calendar.MINUTE);
												String[] splitTime = result.get(i+1).getTime().split(":") ;
												int nextMinuts = (Integer.valueOf(splitTime[0]) * 60) + Integer.valueOf(splitTime[1]);
												Log.d(currentMinuts, nextMinuts);
												if(currentMinuts < ++nextMinuts) {
													handlerUppdateNow.postDelayed(updateRunnable, (nextMinuts - currentMinuts) * 60 * 1000);
												}
											}
											// Only the first on-air row is used for scrolling and
											// scheduling.
											break;
										}
										
									}
								});
								
								
								
								
								list.setOnTouchListener(scrollListenerBottombar);
								tv.setVisibility(View.GONE);
								// If several rows report isInAir, the last one wins.
								for (TvpsModel model : result) {
									Log.d("viewDescription",model.getTitle(), model.isInAir(), tab.getTag().toString());
									if (model.isInAir()) {
										tvpsModelLive = model;
									}
									
								}
								// Fetches the live stream without opening it; on is960 devices
								// this wires up fab_play.
								getLive(false);
								viewDescription();
							}
							
							@Override
							public void onException(RequestException e) {
								pb.setVisibility(View.GONE);
								tv.setVisibility(View.VISIBLE);
								// Timeout text replaces the unknown-host text when both flags are
								// set; the offline hint is added only when there is no connection,
								// and the tap-to-retry line is always added.
								String errorMessage = "Ошибка загрузки";
								if(e.isUnknownHostException) {
									errorMessage = "Ошибка загрузки";
									if(!Utils.isInternetOn(mActivity)) {
										errorMessage +="\nПроверьте интернет подключение";
									}
								}
								if(e.isTimeoutException) {
									errorMessage = "Превышено время ожидания ответа сервера";
									if(!Utils.isInternetOn(mActivity)) {
										errorMessage += "\nПроверьте интернет подключение";
									}
								}
								errorMessage += "\nНажмите что бы повторить";
								tv.setText(errorMessage);
								// Tapping the error text reloads this day with needRefresh true.
								tv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Log.d("setOnClickListener");
										loadDay(true, list, view, tab);
									}
								});
							}
						}
				);
	}
	@Override
	public void reopen() {
		super.reopen();
	}
	@Override
	public void scrollUp() {
		// Selects today's tab again and scrolls its list to the top.
		selectTab();
	}
	
	/**
	 * Checks in this order: an on-air row opens the live stream; a row with neither several series
	 * nor an episode id does nothing; an episode id opens that episode; a brand id opens the
	 * brand.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
			tvpsModel = ((TvpsListAdapter) parent.getAdapter()).getItem(position);
			// Keeps the onResume that follows the opened screen from reloading the list.
			needUpdate = false;
			if (tvpsModel.isInAir()) {

				setProgressLayout(true, true);
				getLive(true);
				Log.d("AIR");
				return;
			}
			setProgressLayout(true, true);
			
			// если есть только 1 серия
			
			if(!tvpsModel.isHasManySeries() && tvpsModel.getEpisodeId() == 0) {
				// Hides the spinner that was just shown, since nothing will open.
				Log.d("DISABLE");
				setProgressLayout(false);
				return;
			}
			
			if(tvpsModel.getEpisodeId() != 0) {
				Log.d("EPISODE");

				new BrandAndEpisodeApi(mActivity).request(tvpsModel.getBrandId(),tvpsModel.getEpisodeId(), new ICallBackTApi<BrandAndEpisodeModel>() {
					@Override
					public void onComplete(BrandAndEpisodeModel model, int code, MetadataModel metadata) {
						Log.d("http", model.videosBrandModel.getCombinedTitle());

						setProgressLayout(false);
						// On devices where is960 is false, the video plays directly and needs at
						// least one source, otherwise a toast is shown; on is960 devices a
						// TVDialog shows the episode instead.
						if(!Utils.is960(mActivity)) {
							if (model.videosBrandModel.getSourcesVideo() == null || model.videosBrandModel.getSourcesVideo().isEmpty()) {
								Toast.makeText(getContext(), R.string.video_not_available, Toast.LENGTH_SHORT).show();
								return;
							}
							
							openVideo(model.videosBrandModel.getIdForMediascope(), model.videosBrandModel.getSourcesVideo(), model.videosBrandModel.getCombinedTitle(), model.videosBrandModel.getShareUrl(), false, String.valueOf(model.videosBrandModel.getBrandId())); 
						} else {
							Log.d("anons", model.brandModel.anons);
							new TVDialog(mActivity, model);
						}
					}
					
					@Override
					public void onException(RequestException e) {
						Log.d("BrandAndEpisodeApi onException");
						setProgressLayout(false);
					}
				});
				
				return;
			}
			
			if(tvpsModel.getBrandId() != 0) {
				Log.d("BRAND");
				
				// On devices where is960 is false, the brand opens in a fragment chosen by type;
				// on is960 devices it is wrapped alone in a BrandAndEpisodeModel for TVDialog.
				new BrandApi<BrandModel>(mActivity).request(tvpsModel.getBrandId(), new ICallBackTApi<BrandModel>() {
					@Override
					public void onComplete(BrandModel brandModel, int code, MetadataModel metadata) {
						setProgressLayout(false);
						if(!Utils.is960(mActivity)) {
							openBrand(brandModel);
						} else {
							BrandAndEpisodeModel brandAndEpisodeModel = new BrandAndEpisodeModel();
							brandAndEpisodeModel.brandModel = brandModel;
							new TVDialog(mActivity, brandAndEpisodeModel);
						}
					}

					@Override
					public void onException(RequestException e) {
						setProgressLayout(false);
					}
				});
				return;
			}

			
			
			
		}
	};
	
	/**
	 * Requests the live stream. When openLive is true the player opens with a fixed title; on
	 * is960 devices the result is also bound to fab_play, which then opens the same stream on each
	 * tap.
	 */
	private void getLive(boolean openLive) {
		new LiveApi(mActivity).request(new ICallBackTApi<LiveModel>() {
			@Override
			public void onComplete(final LiveModel result, int code, MetadataModel metadata) {
				if(!Utils.is960(mActivity)){
					if(openLive) {
						setProgressLayout(false);
						openVideo(result.idForMediasope, result.urlStream, "Россия 1. Прямой эфир", null, true, "");
					}
				} else {
					if (openLive) {
						setProgressLayout(false);
						openVideo(result.idForMediasope, result.urlStream, "Россия 1. Прямой эфир", null,true,"");
					}
					if(fab_play != null) {
						fab_play.show();
						fab_play.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setProgressLayout(false);
								openVideo(result.idForMediasope, result.urlStream, "Россия 1. Прямой эфир", null,true,"");
							}
						});
					}
				}
				
				setProgressLayout(false);
				// Cleared so the menu's live action can run again.
				isOpenLive = false;
			}
			
			@Override
			public void onException(RequestException e) {
				setProgressLayout(false);
				isOpenLive = false;
			}
		});
	}
	
	/**
	 * Fills the description pane on is960 devices only when its views exist and an on-air
	 * programme is known; the brand id goes into both views' tags for clickInAir.
	 */
	private void viewDescription() {
		Log.d("viewDescription", Utils.is960(mActivity), title != null, tvpsModelLive != null);
		if(Utils.is960(mActivity) && title != null && tvpsModelLive != null) {
			title.setText(tvpsModelLive.getTitle());
			anons.setText(tvpsModelLive.getAnons());
			title.setTag(tvpsModelLive.getBrandId());
			anons.setTag(tvpsModelLive.getBrandId());
			title.setOnClickListener(clickInAir);
			anons.setOnClickListener(clickInAir);
			Glide.with(mActivity)
					.load(tvpsModelLive.getPicture(Pictures.XW_720))
					.signature(new StringSignature("" + System.currentTimeMillis() / (1000 * 60 * 60 * 24)))
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(picture);
			// Posted so anons has its laid-out height; a height of 100 px with a 40 px line gives
			// 2 lines shown, while 70 px gives 1 and hides the text.
			rootView.post(new Runnable() {
				@Override
				public void run() {
					int maxLine = (anons.getHeight()) / anons.getLineHeight();
					if(maxLine < 2) {
						anons.setVisibility(View.INVISIBLE);
					} else {
						anons.setVisibility(View.VISIBLE);
						anons.setMaxLines(maxLine);
					}
				}
			});
			
		}
	}
	
	View.OnClickListener clickInAir = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setProgressLayout(true);
			// The view's tag holds the brand id set in viewDescription; the brand opens in a
			// TVDialog on every device type.
			new BrandApi<BrandModel>(mActivity).request((Integer) v.getTag(), new ICallBackTApi<BrandModel>() {
				@Override
				public void onComplete(BrandModel model, int code, MetadataModel metadata) {
					setProgressLayout(false);
					BrandAndEpisodeModel brandAndEpisodeModel = new BrandAndEpisodeModel();
					brandAndEpisodeModel.brandModel = model;
					new TVDialog(mActivity, brandAndEpisodeModel);
				}
				
				@Override
				public void onException(RequestException e) {
					setProgressLayout(false);
				}
			});
		}
	};
	
	/**
	 * Picks the detail fragment by brand type; any type other than these three opens nothing.
	 */
	static void openBrand(BrandModel brandModel) {
		switch (brandModel.type) {
			case BrandModel.SERIAL:
				FragmentController.newFragment(VideoSerialFragment.newInstance(brandModel), R.layout.fragment_video_serial, true);
				break;
			case BrandModel.PART_MOVIE:
				FragmentController.newFragment(VideoPartFragment.newInstance(brandModel), R.layout.fragment_video_part, true);
				break;
			case BrandModel.SINGLE:
				FragmentController.newFragment(VideoSingleFragment.newInstance(brandModel), R.layout.fragment_video_single, true);
				break;
		}
	}
	
	protected void openVideo(int idForMediascope, String urlStream, String title, String shareUrl, boolean isLive, String brandId) {
		PlayerActivity.openVideo(mActivity, idForMediascope, urlStream, title, shareUrl, "0$0", isLive, brandId);
	}

	/**
	 * Chooses the date source. A server_status of 0 goes straight to oldApi; otherwise MainApi is
	 * asked and a 7 second timer is started, and the timer switches to oldApi if it fires before
	 * the answer.
	 */
	private void setTabs() {
		setProgressLayout(true);
		if (Utils.getSharedPreferences(mActivity).getInt("server_status", 1) == 0) {
			isOldApi = true;
			oldApi();
			return;
		}

		timeoutHandler = new Handler();
		timeoutHandler.postDelayed(timeoutRunnable, 7000);
		new MainApi<MainModel>(mActivity).request(new ICallBackTApi<MainModel>() {
			@Override
			public void onComplete(MainModel model, int code, MetadataModel metadata) {
				if (timeoutHandler != null) {
					// Stops the timer, so a reply inside 7 seconds keeps the new API path.
					timeoutHandler.removeCallbacks(timeoutRunnable);
				}
				if (!isOldApi) {
					setProgressLayout(false);
					if (model.tvProgrammModel == null) {
						Toast.makeText(getContext(), "Ошибка. Попробуйте позже", Toast.LENGTH_SHORT).show();
						return;
					}
					// The page count covers every date, including those with count 0 that get no
					// tab.
					createAdapterPage(model.tvProgrammModel.tvpsDatesModelList.size());
					for (TvpsDatesModel tvpsDatesModel : model.tvProgrammModel.tvpsDatesModelList) {
						createTab(tvpsDatesModel);
						// Called after each added tab; once today's tab exists, each later call
						// posts another select of that same tab.
						selectTab();
					}
					createTab = true;
					doubles = model.tvProgrammModel.doubles;
				}
			}

			@Override
			public void onException(RequestException e) {
				viewError(e);
			}
		});
	}
	
	/**
	 * Marks the old path as taken before building tabs, so a MainApi answer that arrives later
	 * does nothing.
	 */
	Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			isOldApi = true;
			oldApi();
		}
	};
	
	private void oldApi() {
		// Reuses dates that TvpsDaysApi already holds, with no request; otherwise it fetches them
		// and builds the tabs in the callback.
		if (TvpsDaysApi.getCacheTvps() != null) {
			setProgressLayout(false);
			createAdapterPage(TvpsDaysApi.getCacheTvps().size());
			for (TvpsDatesModel tvpsDatesModel : TvpsDaysApi.getCacheTvps()) {
				createTab(tvpsDatesModel);
				selectTab();
				doubles = TvpsDaysApi.doubles;
			}
			createTab = true;
		} else {
			new TvpsDaysApi<ArrayList<TvpsDatesModel>>(mActivity).request(new ICallBackTApi<ArrayList<TvpsDatesModel>>() {
				@Override
				public void onComplete(ArrayList<TvpsDatesModel> object, int code, MetadataModel metadata) {
					setProgressLayout(false);
					doubles = TvpsDaysApi.doubles;
					createAdapterPage(object.size());
					
					for (TvpsDatesModel tvpsDatesModel : object) {
						createTab(tvpsDatesModel);
						selectTab();
					}
					createTab = true;
				}
				
				@Override
				public void onException(RequestException e) {
					setProgressLayout(false);
					viewError(e);
				}
			});
		}
	}

	/**
	 * Builds one page for each date given, in place of the tabs already there. Dates with count 0
	 * get no tab in createTab, so pages and tabs can differ in number; the position check in
	 * onTabSelected guards against this.
	 */
	private void createAdapterPage(int size) {
		tabLayout.removeAllTabs();
		adapter = new ViewPagerAdapter();
		for (int i = 0; i < size; i++) {
			View view = LayoutInflater.from(mActivity).inflate(R.layout.page_tvps, null);
			adapter.pages.add(view);
		}
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		// The first page starts with its spinner hidden.
		adapter.pages.get(0).findViewById(R.id.progressBar_tvps).setVisibility(View.GONE);
		
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(final TabLayout.Tab tab) {
				showBottomBar();
				if(createTab) {
					((TextView) tab.getCustomView().findViewById(android.R.id.text1)).setTextColor(Color.WHITE);
					// Loads only tabs whose position has a page.
					if (tab.getPosition() < adapter.pages.size()) {
						viewPager.setCurrentItem(tab.getPosition());
						
						View view = adapter.pages.get(tab.getPosition());
						final ListView list = (ListView) view.findViewById(R.id.list_tvps);
						
						if(list.getAdapter() == null) {
							loadDay(false, list, view,tab);
						}
						
						list.setOnItemClickListener(onItemClickListener);
						
					}
				}
			}
			
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				if (createTab) {
					((TextView) tab.getCustomView().findViewById(android.R.id.text1)).setTextColor(Color.parseColor("#a8ffffff"));
				}
			}
			
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			
			}
		});
	}
	
	/**
	 * Shows a dialog only for unknown-host or timeout errors, and its positive button runs setTabs
	 * again; other errors show nothing here.
	 */
	private void viewError(RequestException e) {
		String errorMessage = "Ошибка загрузки";
		if(e.isUnknownHostException) {
			errorMessage = "Ошибка загрузки";
			if(!Utils.isInternetOn(mActivity)) {
				errorMessage +="\nПроверьте интернет подключение";
			}
		}
		if(e.isTimeoutException) {
			errorMessage = "Превышено время ожидания ответа сервера";
			if(!Utils.isInternetOn(mActivity)) {
				errorMessage += "\nПроверьте интернет подключение";
			}
		}
		
		if(e.isUnknownHostException || e.isTimeoutException) {
			new AlertMessage(mActivity, "", errorMessage, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setTabs();
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
	}
	
	/**
	 * Looks at most at the first 15 tabs and matches today by Calendar.DATE, the day of the month.
	 */
	private void selectTab() {
		if (tabLayout == null) {
			return;
		}
		int count;
		count = tabLayout.getTabCount() <= 15 ? tabLayout.getTabCount() : 15;
		for (int nomer = 0; nomer < count; nomer++) {
			Calendar tabTime = Calendar.getInstance();
			tabTime.setTime(formatDate(tabLayout.getTabAt(nomer).getTag().toString()));
			Calendar currentDate = Calendar.getInstance();
			if (tabTime.get(Calendar.DATE) == currentDate.get(Calendar.DATE)) {
				
				final int n = nomer;
				Handler handler = new Handler();
				// The 100 ms delay lets setTabs or oldApi set createTab to true first, so the
				// selection loads the day's list.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if(tabLayout == null || n > tabLayout.getTabCount()) {
							return;
						}
						tabLayout.getTabAt(n).select();
						Log.d("selectTab2", n);
						if(adapter != null && tabLayout != null) {
							// Scrolls the selected page's list back to its first row.
							ListView lv = (ListView)adapter.pages.get(tabLayout.getSelectedTabPosition()).findViewById(R.id.list_tvps);
							lv.setSelectionFromTop(0, 0);
						}
					}
				}, 100);
			}
		}
	}
	
	/**
	 * Adds a tab only for dates with count above 0, labelled with a short weekday on most devices
	 * and a full weekday on is960 devices. Today, yesterday and tomorrow replace that label when
	 * the day of the month matches: currentTime moves back one day, then forward two.
	 */
	private void createTab(TvpsDatesModel dates) {
		if (dates.count > 0) {
			Calendar tabTime = Calendar.getInstance();
			tabTime.setTime(formatDate(dates.date));
			SimpleDateFormat sdfdm = new SimpleDateFormat("dd MMM");
			SimpleDateFormat sdfdsm;
			if(!Utils.is960(mActivity)) {
				sdfdsm = new SimpleDateFormat("EE, dd MMM");
			} else {
				sdfdsm = new SimpleDateFormat("EEEE, dd MMM");
			}
			Calendar currentTime = Calendar.getInstance();
			TabLayout.Tab tab = tabLayout.newTab().setText(sdfdsm.format(tabTime.getTime()));
			if (tabTime.get(Calendar.DATE) == currentTime.get(Calendar.DATE)) {
				tab = tabLayout.newTab().setText("Сегодня" + ", " + sdfdm.format(tabTime.getTime()));
			}
			currentTime.add(Calendar.DATE, -1);
			if (tabTime.get(Calendar.DATE) == currentTime.get(Calendar.DATE)) {
				tab = tabLayout.newTab().setText("Вчера" + ", " + sdfdm.format(tabTime.getTime()));
			}
			currentTime.add(Calendar.DATE, 2);
			if (tabTime.get(Calendar.DATE) == currentTime.get(Calendar.DATE)) {
				tab = tabLayout.newTab().setText("Завтра" + ", " + sdfdm.format(tabTime.getTime()));
			}
			Log.d("DATE", dates.date);
			// The raw date string is kept as the tag, because selectTab parses it and loadDay
			// sends it to the API.
			tab.setTag(dates.date);
			tab.setCustomView(R.layout.tab_text);
			tabLayout.addTab(tab);
		}
	}
	
	/**
	 * Parses day-month-year joined by dashes, and returns null when parsing fails.
	 */
	private Date formatDate(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		Date dates = null;
		try {
			dates = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dates;
	}
	
	@Override
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.tvps, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_live:
				// When offline, shows a dialog with an OK button and a button that opens system
				// settings, and starts no request.
				if (!Utils.isInternetOn(mActivity)) {
					AlertDialog alert = new AlertDialog.Builder(mActivity).create();
					alert.setMessage("Выключите режим в \"самолете\" или проверьте подключение к Интернету");
					alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Настройки", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent settings = new Intent(Settings.ACTION_SETTINGS);
							settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(settings);
							dialog.dismiss();
						}
					});
					alert.show();
					return true;
				}
				// Starts at most one live request at a time; getLive clears the flag when it
				// finishes.
				if (!isOpenLive) {
					isOpenLive = true;
					setProgressLayout(true, true);
					getLive(true);
				}
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * Forces a reload of one tab's list; it is queued on handlerUppdateNow by loadDay and
	 * onResume.
	 */
	class UpdateRunnable implements Runnable {

		private final ListView list;
		private final View view;
		private final TabLayout.Tab tab;

		public UpdateRunnable(ListView list, View view, TabLayout.Tab tab) {
			this.list = list;
			this.view = view;
			this.tab = tab;
		}
		
		@Override
		public void run() {
			Log.d("update list");
			loadDay(true, list, view, tab);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("http tvpsfragment destroy");
		// Drops queued list reloads, so loadDay does not run after the fragment is destroyed.
		handlerUppdateNow.removeCallbacksAndMessages(null);
	}
}
