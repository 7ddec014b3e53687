/*
 * Binds brand rows for an infinitely scrolling list built on InfinityRecycleAdapter, with no
 * header. Each row shows a title, a description clipped to the lines that fit its measured height,
 * and a picture whose cache key changes once a day. A click opens a video fragment chosen by brand
 * type. In favorite mode, a long press offers removal, after which the list is reloaded from
 * FavoriteApi and fully refreshed. Positions whose holder is not this class's ViewHolder are
 * passed on to the superclass's footer binding.
 */
package ru.synovia.adapter;

import android.app.Activity;
import android.support.v7.widget.PopupMenu;
import android.text.format.DateUtils;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.torrovia.russiatv1.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.synovia.api.FavoriteApi;
import ru.synovia.fragments.VideoPartFragment;
import ru.synovia.fragments.VideoSerialFragment;
import ru.synovia.fragments.VideoSingleFragment;
import ru.synovia.model.BrandModel;
import ru.synovia.model.Pictures;
import ru.synovia.ui.InfinityRecycleAdapter;
import ru.synovia.utils.FragmentController;
import ru.synovia.utils.Utils;

import trikita.log.Log;

public class BrandAdapter extends InfinityRecycleAdapter<BrandModel> {
    /**
     * Caches, per adapter position, how many description lines fit, so later binds of the same
     * position skip measuring.
     */
    private Map<Integer, Integer> maxlines = new HashMap<>();
    /**
     * Set only through the second constructor; only when it is true do rows get the long-press
     * remove menu.
     */
    private boolean isFavorite;

    public BrandAdapter(Activity mActivity, List<BrandModel> dataList, Reload reloadListener) {
        super(mActivity, dataList,false, reloadListener);
    }

    public BrandAdapter(Activity mActivity, List<BrandModel> dataList, boolean isFavorite) {
        super(mActivity, dataList,false, null);
        this.isFavorite = isFavorite;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolderItem(ViewGroup parent) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_brand_list, parent, false);

        return new ViewHolder(root);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(ViewGroup parent) {
        // This adapter has no header and returns null for the header holder.
        return null;
    }

    /**
     * Returns the adapter's own list field rather than a copy; after a favorite removal it is the
     * list that FavoriteApi returned.
     */
    public List<BrandModel> getDataList(){
        return dataList;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder_old, final int position) {
        // Item rows use this class's ViewHolder, and any other holder is treated as the footer.
        if(viewHolder_old instanceof ViewHolder){
            final ViewHolder viewHolder = (ViewHolder) viewHolder_old;
            viewHolder.title.setText(dataList.get(position).title);
            // desc is null when the inflated layout has no R.id.desc view, and then description
            // handling is skipped.
            if(viewHolder.desc != null) {
                viewHolder.desc.setText(dataList.get(position).anons);
                if (maxlines.get(position)==null) {
                    // The height is known only after layout, so the measurement is posted.
                    // Example: a 130 px view with 40 px lines gives 130 / 40 = 3 lines, with the
                    // partial line dropped by integer division.
                    viewHolder.rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            int mayAdd = viewHolder.desc.getHeight() / viewHolder.desc.getLineHeight();
                            maxlines.put(position, mayAdd);
                            viewHolder.desc.setMaxLines(mayAdd);
                        }
                    });
                } else {
                    viewHolder.desc.setMaxLines(maxlines.get(position));
                }
            }
            // The signature is the number of whole days since the epoch, so the disk-cached image
            // gets a new key, and is fetched again, once per day.
            Glide.with(mActivity.getApplicationContext())
                    .load(dataList.get(position).pictures.get(Pictures.LW_480))
                    .signature(new StringSignature(System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS + ""))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(viewHolder.preview);
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("http", dataList.get(position).title, dataList.get(position).type);
                    // Brand types other than the three below do nothing on click.
                    switch (dataList.get(position).type) {
                        case BrandModel.SERIAL:
                            FragmentController.newFragment(VideoSerialFragment.newInstance(dataList.get(position)), R.layout.fragment_video_serial, true);
                            break;
                        case BrandModel.PART_MOVIE:
                            FragmentController.newFragment(VideoPartFragment.newInstance(dataList.get(position)), R.layout.fragment_video_part, true);
                            break;
                        case BrandModel.SINGLE:
                            FragmentController.newFragment(VideoSingleFragment.newInstance(dataList.get(position)), R.layout.fragment_video_single, true);
                            break;
                    }
                }
            });
            // The early return leaves non-favorite rows without a long-press listener.
            if(!isFavorite)
                return;
            
            viewHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    PopupMenu popup = new PopupMenu(mActivity, viewHolder.itemView);
                    popup.inflate(R.menu.favorite_item_menu);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.remove:
                                    // After removing the item, the list is replaced by the stored
                                    // favorites and the whole list is redrawn, since positions
                                    // shift.
                                    FavoriteApi.removeItem(mActivity, dataList.get(position).id);
                                    dataList = FavoriteApi.getList(mActivity);
                                    notifyDataSetChanged();
                                    return true;
                                default:
                                    return false;
                            }
                        }
                    });
                    popup.show();
                    return true;
                }
            });
        }else
            onBindFooterViewHolder(viewHolder_old, position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView desc;
        public ImageView preview;
        public View rootView;

        public ViewHolder(View v) {
            super(v);
            rootView = v;
            title = (TextView) v.findViewById(R.id.title);
            desc = (TextView) v.findViewById(R.id.desc);
            preview = (ImageView) v.findViewById(R.id.preview);

            // Touch dimming is added only where Utils.is600 holds; returning false lets the click
            // and long-click listeners still receive the events.
            if(Utils.is600(v.getContext())){
                v.setOnTouchListener(new View.OnTouchListener() {

                    public boolean onTouch(View v, MotionEvent event) {
                        // UP, OUTSIDE and CANCEL have no break and fall through into default,
                        // which restores full alpha; MOVE comes after default with its own break,
                        // so alpha stays as it is while moving.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                v.setAlpha(0.6f);
                                break;
                            }
                            case MotionEvent.ACTION_UP:
                                // Выключаем подсветку для View-компонента
                            case MotionEvent.ACTION_OUTSIDE: {
                                // Выключаем подсветку для View-компонента
                            }
                            case MotionEvent.ACTION_CANCEL: {
                                // Пускается здесь же только в том случае, когда не было ACTION_UP!
                                // Выключаем подсветку для View-компонента
                            }
                            default: {
                                v.setAlpha(1f);
                                break;
                            }
                            case MotionEvent.ACTION_MOVE:
                                // Пускается очень часто, подсветку не меняем
                                break;
                        }
                        return false;
                    }
                });
            }
        }
    }
}
