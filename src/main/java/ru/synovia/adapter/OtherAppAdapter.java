/*
 * Binds a list of OtherAppModel rows into an icon, a title and an optional subtitle, and turns
 * each tap into a launch of the package named by appId. The package manager's launch intent is
 * tried first; without one, a market: URI asks for the store page, and a start that finds no
 * handler is only logged.
 */
package ru.synovia.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrovia.russiatv1.R;

import java.util.List;

import ru.synovia.model.OtherAppModel;

import trikita.log.Log;

/**
 * List of the maker's other apps: a tap opens the app when installed, otherwise its store page.
 */
public class OtherAppAdapter extends RecyclerView.Adapter<OtherAppAdapter.ViewHolder> {
    /**
     * Used both for the package-manager lookup and to start the chosen activity.
     */
    private final Activity mActivity;
    /**
     * Kept as given; the adapter reads it by position and size and never changes it.
     */
    private final List<OtherAppModel> dataList;

    public OtherAppAdapter(Activity activity, List<OtherAppModel> dataList) {
        this.mActivity = activity;
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_other_app, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final OtherAppModel model = dataList.get(position);
        holder.icon.setImageResource(model.getIcon());
        holder.title.setText(model.getTitle());
        holder.subtitle.setText(model.getSubtitle());
        // An empty or null subtitle hides its view, since TextUtils.isEmpty covers both cases.
        holder.subtitle.setVisibility(TextUtils.isEmpty(model.getSubtitle()) ? View.GONE : View.VISIBLE);
        // The listener is replaced on each bind, so a recycled holder opens the app of the row it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openApp(model.getAppId());
            }
        });
    }

    private void openApp(String appId) {
        Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(appId);
        // getLaunchIntentForPackage returns null when the package isn't installed or has no
        // launcher activity; the store URI is used then.
        if (intent == null)
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("OtherAppAdapter", appId, e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView title;
        private final TextView subtitle;

        ViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.icon);
            title = (TextView) v.findViewById(R.id.title);
            subtitle = (TextView) v.findViewById(R.id.subtitle);
        }
    }
}
