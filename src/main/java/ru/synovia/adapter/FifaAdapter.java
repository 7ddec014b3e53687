/*
 * Binds a list of FifaVideoModel items into a RecyclerView on top of InfinityRecycleAdapter, with
 * an optional header at position 0 and one trailing footer row. getItemCount and getItemViewType
 * lay out the rows. onBindViewHolder maps each adapter position back to a dataList index by
 * skipping the header slot, and a tap on an item row hands that item to openPlayer. Footer binding
 * goes to the superclass's onBindFooterViewHolder, and the dataList, haveHeader and mActivity
 * fields used here also come from that superclass.
 */
package ru.synovia.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.torrovia.russiatv1.R;

import java.util.List;

import ru.synovia.PlayerActivity;
import ru.synovia.model.FifaVideoModel;
import ru.synovia.model.Pictures;
import ru.synovia.ui.InfinityRecycleAdapter;
import ru.synovia.utils.Utils;

public class FifaAdapter extends InfinityRecycleAdapter<FifaVideoModel> {

    /**
     * Passes true for haveHeader, so an adapter built this way always reserves position 0 for the
     * header view.
     */
    public FifaAdapter(Activity activity, List<FifaVideoModel> dataList,
                       Reload reload) {
        super(activity, dataList, true, reload);
    }

    public FifaAdapter(Activity activity, List<FifaVideoModel> dataList,
                       boolean haveHeader, Reload reload) {
        super(activity, dataList, haveHeader, reload);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolderItem(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.fifa_item_video_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.fifa_header_video, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder2, int position) {
        if (holder2 instanceof ItemViewHolder) {

            ItemViewHolder holder=(ItemViewHolder)holder2;

            // Shifts past the header slot: with a header, adapter position 1 maps to dataList
            // index 0, and without one, positions map directly.
            final int pos = position - (haveHeader ? 1 : 0);
            holder.an.setText(dataList.get(pos).combinedTitle);
            holder.duration.setText(dataList.get(pos).durationHF);

            // signature changes once a day so cached previews are refreshed daily
            Glide.with(mActivity.getApplicationContext())
                    .load(dataList.get(pos).getPicture(Pictures.XW_720))
                    .placeholder(R.drawable.back_xw_720)
                    .signature(new StringSignature((System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS) + ""))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.preview);

            // The listener captures the index computed for this bind, and rebinding a recycled
            // holder replaces it, so a tap opens the item currently shown.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPlayer(dataList.get(pos));
                }
            });

        }else if(holder2 instanceof  HeaderViewHolder){
            // header has nothing to bind
        }else {
            // Any holder that is neither an item nor a header is treated as the footer row.
            onBindFooterViewHolder(holder2, position);
        }
    }


    protected void openPlayer(FifaVideoModel item) {
        // Stores the item's 1080 picture through Pictures before starting playback, and passes the
        // numeric id to the player as a string.
        Pictures.savePictures(mActivity, item.getPicture(Pictures.HD_1080));
        PlayerActivity.openVideo(mActivity, 0, item.sources, item.combinedTitle, null, item.id + "","");
    }

    @Override
    public int getItemCount() {
        // Adds one row for the footer, plus one for the header when present, so an empty list
        // still yields the footer row and any header row.
        if (haveHeader)
            return dataList.size() + 2;
        return dataList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // View types are 2 for the header, 1 for data items and 0 for the footer. For example,
        // with a header and 3 items, position 0 is 2, positions 1 to 3 are 1 and position 4 is 0.
        if (haveHeader && position == 0) {
            return 2;
        }
        if (haveHeader)
            return (position < dataList.size() + 1) ? 1 : 0;
        return (position < dataList.size()) ? 1 : 0;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView preview;
        public TextView duration;
        private final TextView an;

        public ItemViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;

            an = (TextView)rootView.findViewById(R.id.an);
            preview = (ImageView)rootView.findViewById(R.id.preview);
            duration = (TextView)rootView.findViewById(R.id.duration);

            // Touch feedback is installed only when Utils.is600 reports true for this context.
            if (Utils.is600(rootView.getContext())) {
                rootView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_MOVE:
                                break;
                            case MotionEvent.ACTION_DOWN:
                                // Alpha changes relative to its current value: a down event lowers
                                // it by 0.4 and any later non-move action, such as up or cancel,
                                // raises it by 0.4, which returns it to its starting value.
                                view.setAlpha(view.getAlpha() - 0.4f);
                                break;
                            default:
                                view.setAlpha(view.getAlpha() + 0.4f);
                                break;
                        }
                        // Returning false leaves the event unconsumed, so the click listener set
                        // in onBindViewHolder still fires.
                        return false;
                    }

                });

            }
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View rootView) {
            super(rootView);
        }
    }

}
