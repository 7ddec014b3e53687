/*
 * Requests the channel's list of doubles and returns the id of the first one whose default_double
 * is 1, boxed as an Integer. TvpsDaysApi.request relies on this result to build its dates URL.
 */
package ru.synovia.api;

import android.app.Activity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.synovia.utils.Settings;

import trikita.log.Log;

public class TvpsDoubleApi<T extends Serializable> extends BaseApi<T> {

    public TvpsDoubleApi(final Activity activity) {
        super(activity);
    }

    public void request(ICallBackTApi<T> callBack){
        String url = "http://api.broadcaster.example/api/v1/doubles/channels/" + Settings.getIdChannel(mActivity);
        Log.d(url);
        baseRequest(url, callBack);
    }

    @Override
    public T parseThreade(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray dataArray = jsonObject.getJSONArray("data");
            // Stops at the first match; returns null if no entry matches or a JSON error occurs,
            // including a malformed entry before the match.
            for(int i = 0; i < dataArray.length(); i++){
                int default_double = dataArray.getJSONObject(i).getInt("default_double");
                if(default_double == 1){
                    return (T)Integer.valueOf(dataArray.getJSONObject(i).getInt("id"));
                }
            }
        } catch (JSONException e) {
            Log.e(e);
        }
        return null;
    }

}
