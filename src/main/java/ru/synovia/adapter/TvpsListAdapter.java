/*
 * Renders TvpsModel entries as ListView rows with time, title and a status icon, and picks colours
 * and icon from whether the entry is on air and from its episode and brand ids. isEnabled repeats
 * the greyed-row condition from getView, so every row drawn grey is also disabled.
 */
package ru.synovia.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrovia.russiatv1.R;

import java.util.List;

import ru.synovia.model.TvpsModel;
import ru.synovia.utils.Utils;

public class TvpsListAdapter extends BaseAdapter {

    private List<TvpsModel> dataList;
    private android.app.Activity mActivity;
    public View mPage;

    public TvpsListAdapter(Activity activity, List<TvpsModel> dataList, View page) {
        this.mActivity = activity;
        this.dataList = dataList;
        this.mPage = page;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public TvpsModel getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(mActivity)
                    .inflate(R.layout.item_tvps, null);

        final TvpsModel tvpsModel = dataList.get(position);

        final TextView textTime = (TextView) convertView.findViewById(R.id.text_time);
        textTime.setText(tvpsModel.getTime());

        final TextView textTitle = (TextView) convertView.findViewById(R.id.text_title);
        textTitle.setText(tvpsModel.getTitle());

        final ImageView icon = (ImageView) convertView
                .findViewById(R.id.icon);
        // Visibility is reset on every bind because a recycled convertView may still be INVISIBLE
        // from an earlier brand-only row.
        icon.setVisibility(View.VISIBLE);

        // An on-air entry is styled blue with the live icon before any other check, but isEnabled
        // ignores isInAir and can still disable such a row.
        if (tvpsModel.isInAir()) {
            textTime.setTextColor(Color.parseColor("#1976d2"));
            textTitle.setTextColor(Color.parseColor("#1976d2"));
            icon.setImageResource(R.drawable.ic_live_tv);

        } else if (!tvpsModel.isHasManySeries() && tvpsModel.getEpisodeId() == 0 || tvpsModel.getBrandId() == 0){
            textTime.setTextColor(Color.parseColor("#9b9b9b"));
            textTitle.setTextColor(Color.parseColor("#9b9b9b"));
            icon.setImageDrawable(null);

        } else if (tvpsModel.getEpisodeId() != 0) {
            textTime.setTextColor(Color.parseColor("#212121"));
            textTitle.setTextColor(Color.parseColor("#212121"));
            icon.setImageResource(R.drawable.icon_mini_play1);

        } else if (tvpsModel.getBrandId() != 0) {
            textTime.setTextColor(Color.parseColor("#212121"));
            textTitle.setTextColor(Color.parseColor("#212121"));
            if (!Utils.is960(mActivity)) {
                icon.setVisibility(View.INVISIBLE);
            } else {
                icon.setVisibility(View.INVISIBLE);
            }
        }

        // The first row gets extra top padding, 24dp when Utils.is960 and 16dp otherwise. Other
        // rows are reset to 0 so recycled views do not keep that padding.
        if (position == 0) {
            if (Utils.is960(mActivity))
                convertView.setPadding(0, Utils.dptopx(mActivity, 24), 0, 0);
            else
                convertView.setPadding(0, Utils.dptopx(mActivity, 16), 0, 0);
        } else
            convertView.setPadding(0, 0, 0, 0);

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        TvpsModel tvpsModel = dataList.get(position);
        return (!tvpsModel.isHasManySeries() && tvpsModel.getEpisodeId() == 0 || tvpsModel.getBrandId() == 0)
                ? false
                : true;
    }

}
