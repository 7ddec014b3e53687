package ru.synovia.api;

import android.app.Activity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.synovia.model.PromoblockModel;
import ru.synovia.utils.Settings;

import trikita.log.Log;

public class PromoblocksApi<T extends Serializable> extends BaseApi<T> {

    public PromoblocksApi(final Activity activity) {
        super(activity);
    }

    public void request(ICallBackTApi<T> callBack){
        // The channel id is read from Settings on every call, so a changed channel applies to the
        // next request.
        String url = "http://api.broadcaster.example/api/v1/promoblocks/channels/" + Settings.getIdChannel(mActivity) + "/";
        Log.d(url);
        baseRequest(url, callBack);
    }

    /**
     * Returns a List<PromoblockModel> cast to T, so callers must use that list type for T. A body
     * without a "data" array yields an empty list, never null.
     */
    @Override
    public T parseThreade(String response) {
        List<PromoblockModel> promoblockModels = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray arrayData = jsonObject.getJSONArray("data");
            for (int i = 0; i < arrayData.length(); i++){
                // A block without its promo picture is logged and left out; the rest still count.
                try {
                    PromoblockModel promoblockModel = new PromoblockModel();
                    String promo = arrayData.getJSONObject(i).getJSONObject("pictures").getJSONObject("sizes").getJSONObject("promo").getString("url");
                    promoblockModel.picturesUrl = promo;
                    promoblockModels.add(promoblockModel);
                } catch (JSONException e) {
                    Log.e(e);
                }
            }
            return (T)promoblockModels;
        } catch (JSONException e) {
            Log.e(e);
        }
        return (T)promoblockModels;
    }


}
