/*
 * Fetches one day's broadcast schedule for a channel double and parses it into TvpsModel entries.
 * request picks baseRequestWithClearCash or baseRequest from its clear flag. parseThreade reads
 * the server time once and derives a previous-day flag from its hour. It then parses each schedule
 * item and attaches that flag and the same Calendar to every entry.
 */
package ru.synovia.api;

import android.app.Activity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.synovia.model.TvpsModel;
import ru.synovia.utils.Settings;

import trikita.log.Log;

public class TvpsChannelApi<T extends Serializable> extends BaseApi<T> {

    public TvpsChannelApi(final Activity activity) {
        super(activity);
    }

    public void request(boolean clear, int id, String date, ICallBackTApi<T> callBack){
        String url = "http://api.broadcaster.example/api/v1/tvps/channels/" + Settings.getIdChannel(mActivity) + "/doubles/" + id + "/?from=" + date + "&range=day";
        Log.d(url);
        if(clear)
            baseRequestWithClearCash(url, callBack);
        else
            baseRequest(url, callBack);
    }

    @Override
    public T parseThreade(String response) {
        List<TvpsModel> tvpsModels = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // serverTime arrives as a string of seconds and is multiplied by 1000 to give the
            // milliseconds Calendar expects.
            long serverTime = Long.parseLong(jsonObject.getJSONObject("metadata").getString("serverTime")) * 1000;
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+3"), Locale.getDefault());
            calendar.setTimeInMillis(serverTime);
            // The hour is taken in GMT+3, not the device zone; for example an hour of 5 sets
            // previewDay, while 6 does not.
            int time = calendar.get(Calendar.HOUR_OF_DAY);
            // Before 6 AM server time the schedule still belongs to the previous day
            boolean previewDay = false;
            if(time < 6)
                previewDay = true;
            JSONArray dataArray = jsonObject.getJSONArray("data");
            for(int i = 0; i < dataArray.length(); i++){
                // A missing required field throws here and skips only this item; the remaining
                // items still parse.
                try{
                    final TvpsModel tvpsModel = new TvpsModel();
                    JSONObject data = dataArray.getJSONObject(i);
                    tvpsModel.setId(data.getInt("id"));
                    tvpsModel.setTitle(data.getString("title"));
                    tvpsModel.setAnons(data.getJSONObject("brand").getString("anons"));
                    tvpsModel.setTime(data.getString("tvDateStart"));
                    tvpsModel.setInAir(data.getBoolean("inAir"));
                    tvpsModel.setPictures(ParseUtils.parsePictures(
                            data.getJSONArray("pictures").getJSONObject(0).getJSONArray("sizes")));
                    tvpsModel.previewDay = previewDay;
                    // Every model points to this one Calendar object, not to its own copy.
                    tvpsModel.serverTime = calendar;
                    // Brand fields are optional: if the brand object or a key is missing, the
                    // defaults stay.
                    try{
                        tvpsModel.setBrandId(data.getJSONObject("brand").getInt("id"));
                        tvpsModel.setHasManySeries(data.getJSONObject("brand").getBoolean("hasManySeries"));
                    }catch (JSONException e){

                    }
                    try{
                        int fullCount = data.getJSONObject("episode").getInt("countFullVideos");
                        // With full videos, the episode id and brand fields are set; otherwise the
                        // brand id is forced to 0 and hasManySeries to false, overwriting the
                        // block above. If episode is missing, the exception leaves the brand
                        // values from above.
                        if(fullCount > 0){
                            tvpsModel.setEpisodeId(data.getJSONObject("episode").getInt("id"));
                            tvpsModel.setBrandId(data.getJSONObject("brand").getInt("id"));
                            tvpsModel.setHasManySeries(data.getJSONObject("brand").getBoolean("hasManySeries"));
                        }else {
                            tvpsModel.setBrandId(0);
                            tvpsModel.setHasManySeries(false);
                        }
                    }catch (JSONException e){

                    }

                    tvpsModels.add(tvpsModel);
                }catch (JSONException e){

                }
            }
            return (T)tvpsModels;
        } catch (JSONException e) {
            Log.e(e);
        }
        // On a JSONException from the metadata or data lookups the returned list is empty, since
        // item errors are caught inside the loop.
        return (T)tvpsModels;
    }

}
