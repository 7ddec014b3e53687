/*
 * Shows a fixed list of FifaTransModel broadcasts in a RecyclerView, one row per item with time,
 * title and label. A row counts as playable when it has a non-empty directStream or liveDataUrl,
 * and onBindViewHolder colours and enables rows on that test before attaching a click handler. A
 * direct stream opens at once. A liveDataUrl is first resolved asynchronously through LiveApi, and
 * only the returned urlStream is handed to PlayerActivity. A failed request shows a load-error
 * toast instead.
 */
package ru.synovia.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrovia.russiatv1.R;

import java.util.List;

import ru.synovia.PlayerActivity;
import ru.synovia.api.ICallBackTApi;
import ru.synovia.api.LiveApi;
import ru.synovia.api.RequestException;
import ru.synovia.model.FifaTransModel;
import ru.synovia.model.LiveModel;
import ru.synovia.model.MetadataModel;

import trikita.log.Log;

public class FifaTransAdapter extends RecyclerView.Adapter<FifaTransAdapter.ViewHolder> {

    private final Activity mActivity;
    private List<FifaTransModel> dataList;

    public FifaTransAdapter(Activity activity, List<FifaTransModel> dataList) {
        this.mActivity = activity;
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.fifa_item_trans, parent, false);
            // The cast requires the root view of fifa_item_trans to be a RelativeLayout.
            return new ViewHolder((RelativeLayout) view);

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.title.setText(dataList.get(position).title);
        holder.time.setText(dataList.get(position).time);
        holder.label.setText(dataList.get(position).label);

        // Null and empty strings both count as missing, so a row needs at least one usable source
        // to be highlighted and enabled.
        if((dataList.get(position).directStream != null && !dataList.get(position).directStream.isEmpty())||
                (dataList.get(position).liveDataUrl != null && !dataList.get(position).liveDataUrl.isEmpty())) {
            holder.time.setTextColor(Color.parseColor("#EB5757"));
            holder.title.setTextColor(Color.parseColor("#4A4A4A"));
            holder.label.setTextColor(Color.parseColor("#4A4A4A"));
            holder.rootView.setEnabled(true);
        }
        else {
            holder.time.setTextColor(Color.parseColor("#BDBDBD"));
            holder.title.setTextColor(Color.parseColor("#BDBDBD"));
            holder.label.setTextColor(Color.parseColor("#BDBDBD"));
            // Rows without any source are greyed and disabled, and a disabled view does not fire
            // the click listener set below.
            holder.rootView.setEnabled(false);
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // directStream takes precedence when both sources are set; liveDataUrl is
                // consulted only when directStream is null or empty.
                if (dataList.get(position).directStream != null && !dataList.get(position).directStream.isEmpty()) {
                    Log.d("http directStream");
                    openPlayer(dataList.get(position));
                }else
                if (dataList.get(position).liveDataUrl != null && !dataList.get(position).liveDataUrl.isEmpty()) {
                    Log.d("http liveDataUrl",dataList.get(position).liveDataUrl);
                    // The request is asynchronous. The player opens from the callback with the
                    // resolved urlStream rather than liveDataUrl itself, and nothing opens if the
                    // request fails.
                    new LiveApi(mActivity).request(dataList.get(position).liveDataUrl, new ICallBackTApi<LiveModel>() {
                        @Override
                        public void onComplete(LiveModel liveModel, int countItems, MetadataModel metadataModel) {
                            Log.d("http liveDataUrl",liveModel.urlStream);
                            openPlayer(dataList.get(position), liveModel.urlStream);
                        }

                        @Override
                        public void onException(RequestException exception) {
                            Log.d(exception);
                            Toast.makeText(mActivity, R.string.load_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    protected void openPlayer(FifaTransModel item) {
        Log.d("openPlayer directStream", item.directStream);
        // Both overloads pass the same fixed id string and true flag to openVideo and differ only
        // in which URL is supplied.
        PlayerActivity.openVideo(mActivity, 0, item.directStream, item.title, null, "111",true,"");
    }

    protected void openPlayer(FifaTransModel item,String url) {
        Log.d("openPlayer LiveApi",url);
        PlayerActivity.openVideo(mActivity, 0, url, item.title, null, "111",true,"");
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootView;
        public TextView time;
        public ImageView preview;
        public TextView title;
        public TextView label;

        public ViewHolder(final RelativeLayout rootView) {
            super(rootView);
            this.rootView = rootView;

            title = (TextView)this.rootView.findViewById(R.id.title);
            time = (TextView)this.rootView.findViewById(R.id.time);
            label = (TextView)this.rootView.findViewById(R.id.label);

            // Pressing dims the row to alpha 0.6, and any other action except a move restores full
            // opacity. Because the values are absolute, repeated down events cannot stack.
            // Returning false lets the click still be delivered.
            rootView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_DOWN:
                            view.setAlpha(0.6f);
                            break;
                        default:
                            view.setAlpha(1.0f);
                            break;
                    }
                    return false;
                }

            });

        }
    }
}
