/*
 * Binds a list of video episodes into RecyclerView rows. The first row inflates a larger layout
 * and later rows a compact one, and both use the same holder class, so one bind path fills them.
 * Each row shows titles, duration and a Glide-loaded preview. Tapping it calls the click callback,
 * and the more button opens a description dialog. A row is dimmed when its episode id appears in
 * the "review" shared preference. Positions past the data go to the base class's footer binding.
 */
package ru.synovia.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.torrovia.russiatv1.R;

import java.util.List;

import ru.synovia.fragments.VideoDescDialog;
import ru.synovia.model.Pictures;
import ru.synovia.model.VideosBrandModel;
import ru.synovia.ui.InfinityRecycleAdapter;
import ru.synovia.utils.Utils;

import trikita.log.Log;

public class VideoSeveralAdapter extends InfinityRecycleAdapter<VideosBrandModel> {

    public VideoSeveralAdapter(Activity activity, List<VideosBrandModel> videosBrandModels, Reload reload) {
        super(activity, videosBrandModels, false, reload);
        Log.d(videosBrandModels.size());
    }

    @Override
    public RecyclerView.ViewHolder getViewHolderItem(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_big_video_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        if (dataList.size() == 0) {
            return 0;
        }
        if (position == 0) {
            return 2;
        }
        return position < dataList.size() ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolderItem, final int position) {
        // Header and item holders are both ItemViewHolder, so any other holder is the footer row.
        if (viewHolderItem instanceof ItemViewHolder) {
            ItemViewHolder holder = (ItemViewHolder) viewHolderItem;
            // With no announcement text, the episode title moves into the announcement view; the
            // top row hides its title view entirely, while other rows only blank its text.
            if (dataList.get(position).getAnons().length() == 0) {
                if (position == 0) {
                    holder.title.setVisibility(View.GONE);
                } else {
                    holder.title.setText("");
                }
                holder.an.setText(dataList.get(position).getEpisodeTitle());
            } else {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(dataList.get(position).getEpisodeTitle());
                holder.an.setText(dataList.get(position).getAnons());
            }
            holder.duration.setText(dataList.get(position).getDuration());
            Log.d("pos", position);
            // The signature is whole days since the epoch (172800000 ms gives "2"), so the cache
            // key for each preview changes once a day and the image is fetched again at most daily
            // despite the full disk cache.
            Glide
                    .with(mActivity.getApplicationContext())
                    .load(dataList.get(position).getPicture(Pictures.XW_720))
                    .placeholder(R.drawable.back_xw_720)
                    .signature(new StringSignature(System.currentTimeMillis() / (1000 * 60 * 60 * 24) + ""))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.preview);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickItem != null) {
                        onClickItem.onClickItem(dataList.get(position));
                    }
                }
            });
            holder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new VideoDescDialog(mActivity, dataList.get(position));
                }
            });
            // Alpha is reset before the check because holders are recycled; without it a row
            // dimmed for a reviewed episode would stay dim for the next episode bound to it.
            holder.rootView.setAlpha(1f);
            for (String s : Utils.getSharedPreferences(mActivity).getString("review", "").split(",")) {
                // Each comma-separated entry is split on '$', and only an entry with exactly two
                // parts supplies an id from its second part, so "x$17" matches episode 17; other
                // entries fall back to "0".
                String[] ss = s.split("\\$");
                String t = ss.length == 2 ? ss[1] : "0";
                if (t.equals(dataList.get(position).getEpisodeId() + ""))
                    holder.rootView.setAlpha(0.5f);
            }
        } else {
            onBindFooterViewHolder(viewHolderItem, position);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView title;
        public ImageView preview;
        public TextView duration;
        public ImageButton more;
        private final TextView an;

        public ItemViewHolder(View v) {
            super(v);
            rootView = v;
            title = ((TextView) v.findViewById(R.id.title));
            an = ((TextView) v.findViewById(R.id.an));
            preview = (ImageView) v.findViewById(R.id.preview);
            duration = (TextView) v.findViewById(R.id.duration);
            more = (ImageButton) v.findViewById(R.id.more);
            // Under Utils.is600 the row loses 0.4 alpha on press and regains 0.4 on any later
            // action except a move, e.g. 1.0 to 0.6 and back to 1.0; returning false lets the
            // click listener still receive the touch.
            if (Utils.is600(v.getContext())) {
                v.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_MOVE:
                                break;
                            case MotionEvent.ACTION_DOWN:
                                v.setAlpha(v.getAlpha() - 0.4f);
                                break;
                            default:
                                v.setAlpha(v.getAlpha() + 0.4f);
                        }
                        return false;
                    }
                });
            }
        }
    }
}
