/*
 * Adapter for a fixed brand list shown as tiles with a title and a 720-width picture. A tap opens
 * the video fragment that matches the brand type, and every tile dims while pressed. Images use a
 * per-day cache signature, so each one is refreshed at most once a day.
 */
package ru.synovia.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.torrovia.russiatv1.R;

import java.util.List;

import ru.synovia.fragments.VideoPartFragment;
import ru.synovia.fragments.VideoSerialFragment;
import ru.synovia.fragments.VideoSingleFragment;
import ru.synovia.model.BrandModel;
import ru.synovia.model.Pictures;
import ru.synovia.utils.FragmentController;

import trikita.log.Log;

public class BrandsRecycleAdapter extends RecyclerView.Adapter<BrandsRecycleAdapter.ViewHolder> {
    /**
     * The adapter keeps the caller's list as given; whoever changes it must notify the adapter.
     */
    private List<BrandModel> dataList;


    public BrandsRecycleAdapter(List<BrandModel> dataList) {
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_brand_main, parent, false);

        // The cast requires item_brand_main's root view to be a LinearLayout, or a
        // ClassCastException is thrown.
        return new ViewHolder((LinearLayout)root);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.title.setText(dataList.get(position).title);
        // Dividing the current time by a day's length gives a day number, so the cache key changes
        // daily.
        Glide.with(viewHolder.preview.getContext().getApplicationContext())
                .load(dataList.get(position).pictures.get(Pictures.XW_720))
                .signature(new StringSignature(System.currentTimeMillis()/DateUtils.DAY_IN_MILLIS+""))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(viewHolder.preview);
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("http", dataList.get(position).title, dataList.get(position).type);
                // Unknown brand types are ignored.
                switch (dataList.get(position).type){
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
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView preview;
        public LinearLayout rootView;

        public ViewHolder(LinearLayout v) {
            super(v);
            rootView = v;
            title = (TextView) rootView.findViewById(R.id.title);
            preview = (ImageView) rootView.findViewById(R.id.preview);

            // Unlike BrandAdapter, the dimming is installed on every tile whatever the screen
            // size.
            v.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    // UP, OUTSIDE and CANCEL fall through to default and restore full alpha, while
                    // MOVE keeps the dimmed state.
                    switch(event.getAction()) {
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
                    // Returning false leaves the event unconsumed, so the click listener still
                    // fires.
                    return false;
                }
            });
        }
    }
}
