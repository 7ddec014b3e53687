/*
 * Loads the list of schedule dates for the channel in two steps. request first asks TvpsDoubleApi
 * for the channel's default double and stores it in the static doubles field. It then requests the
 * dates for that double. parseThreade turns the data array into TvpsDatesModel entries and keeps
 * the last successful result in a static cache that all instances share.
 */
package ru.synovia.api;

import android.app.Activity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.synovia.model.MetadataModel;
import ru.synovia.model.TvpsDatesModel;
import ru.synovia.utils.Settings;

import trikita.log.Log;

public class TvpsDaysApi<T extends Serializable> extends BaseApi<T> {

    /**
     * Null until a parse succeeds; each later success replaces it with a new list.
     */
    private static List<TvpsDatesModel> tvpsDatesModelsCache;
    public static int doubles;

    public TvpsDaysApi(final Activity activity) {
        super(activity);
    }

    public static List<TvpsDatesModel> getCacheTvps() {
        return tvpsDatesModelsCache;
    }

    public void request(ICallBackTApi<T> callBack){
        // The schedule dates depend on the channel's default double, so fetch it first
        new TvpsDoubleApi<Integer>(mActivity).request(new ICallBackTApi<Integer>() {
            @Override
            public void onComplete(Integer doubles, int totalCount, MetadataModel metadataModel) {
                TvpsDaysApi.doubles = doubles;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                String url = "http://api.broadcaster.example/api/v1/tvps/events/channels/"
                        + Settings.getIdChannel(mActivity) + "/doubles/" + doubles + "/?depth=8";
                // The from date is the device's current date, formatted as dd-MM-yyyy.
                url += "&from=" + simpleDateFormat.format(new Date());
                Log.d(url);
                baseRequest(url, callBack);
            }

            @Override
            public void onException(RequestException e) {
                // Errors from the double lookup go straight to the caller's callback, and no dates
                // request is made.
                callBack.onException(e);
            }
        });
    }

    @Override
    public T parseThreade(String response) {
        try {
            List<TvpsDatesModel> tvpsDatesModels = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(response);
            JSONArray dataArray = jsonObject.getJSONArray("data");
            for(int i = 0; i < dataArray.length(); i++){
                TvpsDatesModel tvpsDatesModel = new TvpsDatesModel();
                tvpsDatesModel.date = dataArray.getJSONObject(i).getString("date");
                tvpsDatesModel.count = dataArray.getJSONObject(i).getInt("count");;
                tvpsDatesModels.add(tvpsDatesModel);
            }
            // The cache is set only after every entry has parsed; a failure leaves the previous
            // cache in place and returns null.
            tvpsDatesModelsCache = tvpsDatesModels;
            return (T) tvpsDatesModels;
        } catch (JSONException e) {
            Log.e(e);
        }
        return null;
    }

}
