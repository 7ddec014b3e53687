/*
 * Loads a list of live broadcasts from a fixed live-data file without cache and maps each entry to
 * a FifaTransModel. Every field is optional. Parsing stops at the first failure and returns the
 * entries read so far.
 */
package ru.synovia.api;

import android.app.Activity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.synovia.model.FifaTransModel;

import trikita.log.Log;

public class FifaTransApi extends BaseApi<ArrayList<FifaTransModel>> {


    public FifaTransApi(Activity activity) {
        super(activity);
    }


    public void request(final ICallBackTApi<ArrayList<FifaTransModel>> callBackTApi) {
        baseRequestNoCash("http://livedata.dev.example/fifa2018livedata.json", callBackTApi);
    }

    @Override
    public ArrayList<FifaTransModel> parseThreade(String strJson) {
        ArrayList<FifaTransModel> arrayList = new ArrayList<>();
        try {
            JSONObject data = new JSONObject(strJson);
            JSONArray transList = data.getJSONArray("data");
            for(int i=0; i < transList.length(); i++) {
                JSONObject oneTrans = transList.getJSONObject(i);
                FifaTransModel fifaTransModel = new FifaTransModel();
                if(oneTrans.has("time")) fifaTransModel.time = oneTrans.getString("time");
                if(oneTrans.has("title")) fifaTransModel.title = oneTrans.getString("title");
                if(oneTrans.has("label")) fifaTransModel.label = oneTrans.getString("label");
                // Every occurrence of "https" in the live-data URL becomes "http".
                if(oneTrans.has("liveDataUrl")) fifaTransModel.liveDataUrl = oneTrans.getString("liveDataUrl").replace("https", "http");
                if(oneTrans.has("directStream")) fifaTransModel.directStream = oneTrans.getString("directStream");
                arrayList.add(fifaTransModel);
            }
        } catch (JSONException e) {
            Log.e(e);
        }catch (NullPointerException e) {
        }
        // A malformed response or a missing "data" array gives an empty list. An error midway
        // returns the entries parsed before it.
        return arrayList;
    }

}
