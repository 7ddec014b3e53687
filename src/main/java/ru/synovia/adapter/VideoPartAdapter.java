/*
 * Binds a RecyclerView list of a brand's videos, with an optional brand header row on top and
 * footer rows handled by the base adapter. onBindViewHolder routes each holder by its type. Item
 * rows show episode text, duration and a preview image, and dim to half opacity when the episode
 * id appears in the "review" shared preference. The header shows the brand title, description and
 * picture, plus a play button that opens the first video through openPlayer. When the base adapter
 * reports a header, positions shift by one, so adapter row 1 maps to dataList index 0.
 */
package ru.synovia.adapter;

import android.app.Activity;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.synovia.PlayerActivity;
import ru.synovia.fragments.DescBrandFragment;
import ru.synovia.fragments.VideoDescDialog;
import ru.synovia.model.BrandModel;
import ru.synovia.model.Pictures;
import ru.synovia.model.VideosBrandModel;
import ru.synovia.ui.InfinityRecycleAdapter;
import ru.synovia.utils.FragmentController;
import ru.synovia.utils.Utils;

import trikita.log.Log;

/**
 * dataList, mActivity, haveHeader and onClickItem are not declared here and come from
 * InfinityRecycleAdapter.
 */
public class VideoPartAdapter extends InfinityRecycleAdapter<VideosBrandModel> {
    private Map<Integer, Integer> maxlines = new HashMap<>();

    /**
     * Keeps brandModel, which header binding reads for its title, description and picture; this
     * constructor passes true to the base and the other passes false.
     */
    public VideoPartAdapter(Activity activity, List<VideosBrandModel> list, BrandModel brandModel, Reload reload) {
        super(activity, list, true, reload);
        this.brandModel = brandModel;
    }

    /**
     * Leaves brandModel null, and the header branch of onBindViewHolder reads it without a check,
     * so this form fits only when no HeaderViewHolder gets bound.
     */
    public VideoPartAdapter(Activity activity, List<VideosBrandModel> list, Reload reload) {
        super(activity, list, false, reload);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolderItem(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_list, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(ViewGroup viewGroup) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header_video, viewGroup, false);
        return new HeaderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        if (holder1 instanceof ItemViewHolder) {
            final ItemViewHolder holder = (ItemViewHolder) holder1;
            // With a header, adapter position 1 is the first video, so pos is decremented before
            // it indexes dataList.
            int pos = position;
            if (haveHeader)
                pos--;

            // With an empty anons, the episode title fills the an field and title is blanked, so
            // the row shows one line of text instead of an empty second one.
            if (dataList.get(pos).getAnons().length() == 0) {
                holder.title.setText("");
                holder.an.setText(dataList.get(pos).getEpisodeTitle());
            } else {
                holder.title.setText(dataList.get(pos).getEpisodeTitle());
                holder.an.setText(dataList.get(pos).getAnons());
                Log.d(dataList.get(pos).getAnons());
            }

            holder.duration.setText(dataList.get(pos).getDuration());
            // The signature is the whole number of days since the epoch (milliseconds divided by
            // 86,400,000, e.g. 172,800,000 ms gives "2"), so the disk cache serves the same image
            // through one UTC day and fetches it again once the day number changes.
            Glide
                    .with(mActivity.getApplicationContext())
                    .load(dataList.get(pos).getPicture(Pictures.XW_720))
                    .placeholder(R.drawable.back_xw_720)
                    .signature(new StringSignature(System.currentTimeMillis() / (24 * 60 * 60 * 1000) + ""))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.preview);

            // The listeners run later and need this data index, not the adapter position the row
            // was bound at.
            final int finalPos = pos;
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // onClickItem comes from the base adapter; while it is null, taps on the row
                    // do nothing.
                    if (onClickItem != null) {
                        onClickItem.onClickItem(dataList.get(finalPos));
                    }
                }
            });
            // Some item layouts have no more button, so it is only wired when found.
            if (holder.more != null) {
                holder.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new VideoDescDialog(mActivity, dataList.get(finalPos));
                    }
                });
            }


            // Holders are recycled, so the alpha is reset first; otherwise a row reused from a
            // watched episode would stay dimmed.
            holder.rootView.setAlpha(1f);
            // "review" holds comma-separated "brandId$episodeId" entries of watched videos
            String[] list = Utils.getSharedPreferences(mActivity).getString("review", "").split(",");
            // Only the part after '$' is compared with the episode id, so a matching id from any
            // brand dims the row. Entries without exactly one '$', including the single empty
            // string that an empty preference splits into, compare as "0".
            for (String s : list) {
                String[] s1 = s.split("\\$");
                String s2 = "0";
                if (s1.length == 2) {
                    s2 = s1[1];
                }

                if (s2.equals(dataList.get(pos).getEpisodeId() + "")) {
                    holder.rootView.setAlpha(0.5f);
                }
            }


        } else if (holder1 instanceof HeaderViewHolder) {
            final HeaderViewHolder holder = (HeaderViewHolder) holder1;
            if (holder.fabLayout != null) {
                // is960 is checked after is600, so when both return true the fab layout ends up
                // visible.
                if (Utils.is600(mActivity)) {
                    holder.fabLayout.setVisibility(View.GONE);
                }
                if (Utils.is960(mActivity)) {
                    holder.fabLayout.setVisibility(View.VISIBLE);
                }
            }


            if (holder.title != null)
                holder.title.setText(brandModel.title);

            // The HTML anons is preferred, then the HTML body; when both are empty the whole more
            // block is hidden.
            if (brandModel.anons.length() == 0) {
                if (brandModel.body.length() == 0) {
                    if (holder.layout_more != null)
                        holder.layout_more.setVisibility(View.GONE);
                } else {
                    holder.anons.setText(Html.fromHtml(brandModel.body));
                }
            } else {
                holder.anons.setText(Html.fromHtml(brandModel.anons));
            }


            // After 50 ms the TextView has been laid out, so its height is known; reading it
            // earlier would give 0 and thus 0 lines. Integer division truncates, e.g. 310 px over
            // a 40 px line height allows 7 lines.
            if (Utils.getWidth(mActivity) > 595) {
                holder.rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int height = holder.anons.getHeight();
                        int lines = height / holder.anons.getLineHeight();
                        holder.anons.setMaxLines(lines);

                        Log.d("serial", height, holder.anons.getLineHeight(), lines);
                    }
                }, 50);
            }


            Glide
                    .with(mActivity.getApplicationContext())
                    .load(brandModel.pictures.get(Pictures.XW_720))
                    .placeholder(R.drawable.back_xw_720)
                    .signature(new StringSignature(System.currentTimeMillis() / (24 * 60 * 60 * 1000) + ""))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.preview);


            Log.d(dataList.size());
            // With no videos the part label is hidden and the fab stays hidden from the holder
            // constructor.
            if (dataList.size() == 0) {
                if (holder.part != null) {
                    holder.part.setVisibility(View.GONE);
                }
            } else {
                // The fab is shown with a 500 ms delay, after the header has been laid out.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        holder.fab.show();
                    }
                }, 500);
                if (holder.part != null) {
                    holder.part.setVisibility(View.VISIBLE);
                    holder.part.setText(dataList.get(0).getEpisodeTitle());
                }
            }

            // Plays the first video only when the list is not empty and that video has sources.
            holder.fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(dataList.size());
                    if (dataList.size() > 0) {
                        if (dataList.get(0).getSourcesVideo() != null) {
                            openPlayer(dataList.get(0));
                        }
                    }
                }
            });


            // Both the block and its more view open the brand description.
            if (holder.layout_more != null) {
                holder.layout_more.setOnClickListener(clickmore);
                holder.more.setOnClickListener(clickmore);
            }


        } else {
            // Rows that are neither items nor the header are footers, which the base adapter
            // binds.
            onBindFooterViewHolder(holder1, position);
        }
    }

    /**
     * Pushes a DescBrandFragment for the current brandModel through FragmentController.
     */
    View.OnClickListener clickmore = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FragmentController.newFragment(new DescBrandFragment(brandModel), R.layout.fragment_desc_brand, true);
        }
    };

    /**
     * Saves the HD picture first, then opens the player. The id passed is built as
     * "brandId$episodeId", the same form the review check splits on '$'.
     */
    protected void openPlayer(VideosBrandModel d) {

        Pictures.savePictures(mActivity, d.getPicture(Pictures.HD_1080));
        PlayerActivity.openVideo(mActivity,
                d.getIdForMediascope(),
                d.getSourcesVideo(),
                d.getCombinedTitle(),
                d.getShareUrl(),
                d.getBrandId() + "$" + d.getEpisodeId(),
                d.getBrandId() + "");
    }

    private BrandModel brandModel;

    /**
     * Several views are optional in header_video, so the bind code null-checks title, fabLayout,
     * part and layout_more.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView title;
        public ImageView preview;
        private final View fabLayout;
        private FloatingActionButton fab;
        private TextView part;
        private TextView anons;
        private View layout_more;
        private View more;

        public HeaderViewHolder(View v) {
            super(v);
            rootView = v;
            title = (TextView) v.findViewById(R.id.title);
            fabLayout = v.findViewById(R.id.fab_layout);
            preview = (ImageView) v.findViewById(R.id.preview);
            fab = (FloatingActionButton) v.findViewById(R.id.fab_play);
            anons = (TextView) v.findViewById(R.id.anons);
            layout_more = v.findViewById(R.id.layout_more);
            more = v.findViewById(R.id.more);
            part = (TextView) v.findViewById(R.id.part);

            // The serial adapter shows this view; a plain video list hides it when the layout has
            // it.
            if (v.findViewById(R.id.serial) != null) {
                v.findViewById(R.id.serial).setVisibility(View.GONE);
            }


            // The fab starts hidden and is only shown by the bind step when there are videos.
            fab.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    super.onHidden(fab);

                    Log.d("hide");
                }
            });

            // With a part label the description may run to 1000 lines, otherwise 2; on wide
            // screens the bind step later resets the limit from the measured height.
            if (part != null) {
                anons.setMaxLines(1000);
            } else {
                anons.setMaxLines(2);
            }
        }
    }


    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView preview;
        public TextView title;
        private final TextView an;
        public TextView duration;
        private final ImageButton more;

        public ItemViewHolder(View v) {
            super(v);
            rootView = v;
            title = (TextView) v.findViewById(R.id.title);
            an = (TextView) v.findViewById(R.id.an);
            preview = (ImageView) v.findViewById(R.id.preview);
            duration = (TextView) v.findViewById(R.id.duration);
            more = (ImageButton) v.findViewById(R.id.more);
            // Touch feedback only when is600 returns true: alpha drops by 0.4 on press, is
            // unchanged on move and rises by 0.4 on any other action, such as up or cancel.
            // Returning false lets the click listener still fire. For example, 1.0 goes to 0.6 and
            // back, and a watched row goes from 0.5 to 0.1 and back.
            if (Utils.is600(v.getContext())) {
                v.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                view.setAlpha(view.getAlpha() - 0.4f);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                break;

                            default:
                                view.setAlpha(view.getAlpha() + 0.4f);
                                break;
                        }
                        return false;
                    }
                });
            }

        }
    }
}
