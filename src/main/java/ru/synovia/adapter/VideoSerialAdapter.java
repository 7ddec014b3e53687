/*
 * Binds a numbered episode grid for a serial brand under a brand header, with footer rows handled
 * by the base adapter. Item rows show an episode number whose order follows sortToDown and dim
 * when the "review" shared preference holds a "brandId$index" entry for that episode. A tap on a
 * row reports a zero-based episode index through OnClickItemTablet. The header shows the brand
 * description and picture, works out a resume episode from the same preference, and opens a sort
 * menu whose choices flip sortToDown or delete this brand's watched entries, each followed by
 * notifyDataSetChanged to rebind every row. The sort order is read from "sort_serii2" at
 * construction and written back when an item is tapped.
 */
package ru.synovia.adapter;

import android.app.Activity;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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

import java.util.List;

import ru.synovia.fragments.DescBrandFragment;
import ru.synovia.model.BrandModel;
import ru.synovia.model.Pictures;
import ru.synovia.model.VideosBrandModel;
import ru.synovia.ui.InfinityRecycleAdapter;
import ru.synovia.utils.FragmentController;
import ru.synovia.utils.Utils;

import trikita.log.Log;

public class VideoSerialAdapter extends InfinityRecycleAdapter<VideosBrandModel> {
    /**
     * This field shadows any onClickItem in the base adapter; item and fab taps in this class use
     * this one, which receives an int index.
     */
    private OnClickItemTablet onClickItem;

    /**
     * The saved order from "sort_serii2" defaults to ascending (false) when it has never been
     * stored.
     */
    public VideoSerialAdapter(Activity activity, List<VideosBrandModel> list, BrandModel brandModel, Reload reload) {
        super(activity, list, true, reload);
        this.brandModel = brandModel;
        sortToDown = Utils.getSharedPreferences(mActivity).getBoolean("sort_serii2", false);
    }

    /**
     * Indexes dataList directly with no header offset, so callers pass a zero-based data index.
     */
    public VideosBrandModel getDataItem(int position) {
        return dataList.get(position);
    }


    /**
     * Item taps do nothing until a listener is set here.
     */
    public void setOnItemClickTablet(OnClickItemTablet onClickItem) {
        this.onClickItem = onClickItem;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolderItem(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_serial_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(ViewGroup viewGroup) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header_video, viewGroup, false);
        return new HeaderViewHolder(v);
    }

    /**
     * Flipped by the sort menu; it is persisted only when an item is tapped.
     */
    public boolean sortToDown = false;
    /**
     * Fixed at -1, so page + position + 1 equals the adapter position, e.g. position 3 gives
     * "Серия 3".
     */
    private int page = -1;

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
        if (holder1 instanceof ViewHolder) {
            final ViewHolder holder = (ViewHolder) holder1;
            // The header takes position 0, so position - 1 is the data index; in descending order
            // c is reassigned below to the episode index shown on the row.
            int c = position - 1;
            // The titles are written onto the model in list order whatever the sort, e.g. position
            // 3 gives "Серия 3" and "<brand title> Серия 3".
            dataList.get(c).setEpisodeTitle("Серия " + (page + position + 1));
            dataList.get(c).setCombinedTitle(dataList.get(c).getBrandTitle() + " Серия " + (page + position + 1));

            int realPos = position;

            // Descending with countFullVideos 10: position 1 shows "10" with c = 9, and position
            // 10 shows "1" with c = 0. Ascending: position 4 shows "4" and c stays 3, so c is
            // always the zero-based episode index on screen.
            if (sortToDown) {
                holder.title.setText((brandModel.countFullVideos - realPos + 1) + "");
                c = brandModel.countFullVideos - realPos;

            } else {
                holder.title.setText(realPos + "");
            }

            // "review" holds comma-separated "brandId$episodeIndex" entries of watched episodes
            String[] list = Utils.getSharedPreferences(mActivity).getString("review", "").split(",");

            // Holders are recycled, so the alpha is reset before the watched check.
            holder.root.setAlpha(1f);
            // A row dims only when both the brand id and the index match. The default "-1" never
            // equals a non-negative c, so malformed entries never dim anything.
            for (String s : list) {
                String[] s1 = s.split("\\$");
                String s2 = "-1";
                if (s1.length == 2) {
                    s2 = s1[1];
                }
                String s0 = "0";
                if (s1.length == 2) {
                    s0 = s1[0];
                }
                if (s0.equals(brandModel.id + "") && s2.equals(c + "")) {
                    holder.root.setAlpha(0.5f);
                }
            }


            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("onClickItem", position);

                    // The current order is saved synchronously with commit. The same index as c is
                    // then reported: descending with 10 episodes, position 1 sends 9; ascending,
                    // position 1 sends 0.
                    if (onClickItem != null) {

                        Utils.getSharedPreferencesEditor(mActivity).putBoolean("sort_serii2", sortToDown).commit();
                        if (sortToDown) {
                            onClickItem.onClickItem(brandModel.countFullVideos - position);
                        } else {
                            onClickItem.onClickItem(position - 1);
                        }

                    }
                }
            });
        } else if (holder1 instanceof HeaderViewHolder) {
            final HeaderViewHolder holder = (HeaderViewHolder) holder1;
            // is960 is applied after is600, so it wins when both return true.
            if (holder.fabLayout != null) {
                if (Utils.is600(mActivity)) {
                    holder.fabLayout.setVisibility(View.GONE);
                }
            }
            if (holder.fabLayout != null) {
                if (Utils.is960(mActivity)) {
                    holder.fabLayout.setVisibility(View.VISIBLE);
                }
            }

            if (holder.title != null)
                holder.title.setText(brandModel.title);

            // The HTML anons is preferred, then the HTML body; with both empty the more block is
            // hidden.
            if (brandModel.anons.length() == 0) {
                if (brandModel.body.length() == 0) {
                    holder.layout_more.setVisibility(View.GONE);
                } else {
                    holder.anons.setText(Html.fromHtml(brandModel.body));
                }
            } else {
                holder.anons.setText(Html.fromHtml(brandModel.anons));
            }

            // After 50 ms the description has a laid-out height; its lines are height divided by
            // line height, truncated, e.g. 310 px over 40 px gives 7.
            if (Utils.getWidth(mActivity) > 595)
                holder.rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int height = holder.anons.getHeight();
                        int lines = height / holder.anons.getLineHeight();
                        holder.anons.setMaxLines(lines);

                        Log.d("serial", height, holder.anons.getLineHeight(), lines);
                    }
                }, 50);


            Glide
                    .with(mActivity.getApplicationContext())
                    .load(brandModel.pictures.get(Pictures.XW_720))
                    .placeholder(R.drawable.back_xw_720)
                    .signature(new StringSignature(System.currentTimeMillis() / (24 * 60 * 60 * 1000) + ""))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.preview);


            Log.d(dataList.size());
            // An empty list hides the part label, and the fab stays hidden from the constructor.
            if (dataList.size() == 0) {
                if (holder.part != null) {
                    holder.part.setVisibility(View.GONE);
                }
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        holder.fab.show();
                    }
                }, 500);
                if (holder.part != null) {
                    holder.part.setVisibility(View.VISIBLE);
                }
            }
            if (holder.layout_more != null) {
                holder.layout_more.setOnClickListener(clickmore);
                holder.more.setOnClickListener(clickmore);
            }


            // The sort icon opens the popup menu with the two orders and the clear-watched action.
            holder.sort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupMenu(view);
                }
            });


            // Runs only for header layouts without a title view. maxPosition becomes the highest
            // watched index for this brand, so every entry for this brand must carry a numeric
            // index for Integer.valueOf.
            if (holder.title == null) {

                String[] list = Utils.getSharedPreferences(mActivity).getString("review", "").split(",");

                int maxPosition = -1;
                for (String s : list) {
                    String[] s1 = s.split("\\$");
                    String s2 = "0";
                    if (s1.length == 2) {
                        s2 = s1[1];
                    }
                    String s0 = "0";
                    if (s1.length == 2) {
                        s0 = s1[0];
                    }
                    if (s0.equals(brandModel.id + "") && Integer.valueOf(s2) > maxPosition) {
                        maxPosition = Integer.valueOf(s2);
                    }
                }

                Log.d("ttrt", dataList.size(), maxPosition);
                if (holder.part != null) {
                    // With 10 episodes: maxPosition 3 gives "Серия 5" and tag 4; maxPosition 9
                    // (all watched) or -1 (none) starts again at "Серия 1" with tag 0.
                    if (brandModel.countFullVideos == maxPosition + 1) {
                        holder.part.setText("Серия 1");
                        holder.part.setTag(R.id.part, 0);
                    } else {
                        if (maxPosition == -1) {
                            holder.part.setText("Серия 1");
                            holder.part.setTag(R.id.part, 0);
                        } else {
                            holder.part.setText("Серия " + (maxPosition + 2));
                            holder.part.setTag(R.id.part, maxPosition + 1);
                        }
                    }
                }

            }


            // Plays the resume index stored in the part tag above, or index 0 when the layout has
            // no part label.
            holder.fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.part != null)
                        onClickItem.onClickItem((Integer) holder.part.getTag(R.id.part));
                    else
                        onClickItem.onClickItem(0);


                }
            });


        } else {
            onBindFooterViewHolder(holder1, position);
        }
    }

    /**
     * Each choice changes state and then calls notifyDataSetChanged so numbers and dimming are
     * redrawn; it returns true when handled and false for other ids.
     */
    private void showPopupMenu(View view) {

        final PopupMenu popup = new PopupMenu(mActivity, view);
        popup.inflate(R.menu.sort);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_sort_A:
                        sortToDown = false;
                        notifyDataSetChanged();
                        return true;
                    case R.id.action_sort_Z:
                        sortToDown = true;
                        notifyDataSetChanged();
                        return true;
                    // Rebuilds "review" keeping only entries of other brands, e.g. brand 5 turns
                    // "5$2,7$1" into "7$1,". The trailing comma is harmless because split drops
                    // trailing empty strings. Entries without exactly one '$' count as brand "0"
                    // and are kept unless the brand id is 0.
                    case R.id.action_clear_viewed:
                        String s = "";
                        String[] list = Utils.getSharedPreferences(mActivity).getString("review", "").split(",");
                        Log.d(list);
                        for (String s3 : list) {
                            Log.d(s3);

                            String[] s1 = s3.split("\\$");
                            String s0 = "0";
                            if (s1.length == 2) {
                                s0 = s1[0];
                            }
                            if (!s0.equals(brandModel.id + ""))
                                s += s3 + ",";
                        }
                        // commit writes synchronously, so the rebind below already reads the
                        // pruned list.
                        Utils.getSharedPreferencesEditor(mActivity).putString("review", s).commit();
                        Log.d("onReviewComplite", s);

                        notifyDataSetChanged();
                        return true;
                }
                return false;
            }
        });

        popup.show();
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

    private BrandModel brandModel;




    /**
     * The bind code uses sort, fab and anons without null checks, so header_video must supply
     * them; title, part, fabLayout and layout_more may be absent.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView title;
        public ImageView preview;
        private final View fabLayout;
        private final FloatingActionButton fab;
        private TextView part;
        private TextView anons;
        private View layout_more;
        private View more;
        private ImageView sort;

        public HeaderViewHolder(View v) {
            super(v);
            rootView = v;
            fabLayout = v.findViewById(R.id.fab_layout);
            title = (TextView) v.findViewById(R.id.title);
            preview = (ImageView) v.findViewById(R.id.preview);
            fab = (FloatingActionButton) v.findViewById(R.id.fab_play);
            anons = (TextView) v.findViewById(R.id.anons);
            layout_more = v.findViewById(R.id.layout_more);
            more = v.findViewById(R.id.more);
            part = (TextView) v.findViewById(R.id.part);
            sort = (ImageView) v.findViewById(R.id.sort);

            // Shown for serials; the plain video adapter hides this same view.
            v.findViewById(R.id.serial).setVisibility(View.VISIBLE);

            // With a part label the description may run to 1000 lines, otherwise 2; on wide
            // screens the bind step later resets the limit from the measured height.
            if (part != null) {
                anons.setMaxLines(1000);
            } else {
                anons.setMaxLines(2);
            }

            // The fab starts hidden and is shown by the bind step only when the list has episodes.
            fab.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    super.onHidden(fab);

                    Log.d("hide");
                }
            });

        }


    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View root;
        public TextView title;


        public ViewHolder(final View v) {
            super(v);
            root = v;
            title = (TextView) v.findViewById(R.id.title);

            // Touch feedback on every screen size: alpha drops by 0.4 on press and rises by 0.4 on
            // any non-move action. Returning false lets the row's click listener still fire; a
            // watched row goes 0.5 to 0.1 and back.
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    Log.d(motionEvent.getAction());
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

    public interface OnClickSort {
        void onClickSort(boolean toDown);
    }

    /**
     * Receives the zero-based episode index, both from item taps and from the header's resume
     * button.
     */
    public interface OnClickItemTablet {
        void onClickItem(int pos);
    }
}
