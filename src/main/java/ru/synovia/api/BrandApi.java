/*
 * Requests one brand by id through the cached baseRequest and parses the JSON body's "data" object
 * into a BrandModel, returned as the generic T.
 */
package ru.synovia.api;

import android.app.Activity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.synovia.model.BrandModel;

import trikita.log.Log;

public class BrandApi<T extends Serializable> extends BaseApi<T> {

    public BrandApi(Activity activity) {
        super(activity);
    }

    public void request(int brandID, ICallBackTApi<T> apiCallBackT) {
        // For brand 42 the URL ends in "/brands/42"; after a fetch, baseRequest answers from the
        // cache for ten minutes.
        String url = BaseApi.server + "/brands/" + brandID;
        Log.d(url);
        baseRequest(url, apiCallBackT);
    }

    @Override
    public T parseThreade(String response) {
        try {
            JSONObject main = new JSONObject(response);
            JSONObject jsonObject = main.getJSONObject("data");
            BrandModel brandModel = new BrandModel();
            brandModel.id = jsonObject.getInt("id");
            brandModel.title = jsonObject.getString("title");
            brandModel.anons = jsonObject.getString("anons");
            Log.d("anons",brandModel.anons);
            brandModel.body = jsonObject.getString("body");
            brandModel.countFullVideos = jsonObject.getInt("countFullVideos");
            brandModel.countVideo = jsonObject.getInt("countVideos");
            JSONArray arrayPictures = jsonObject.getJSONArray("pictures");
            // Only the first picture's size list is parsed; an empty pictures array throws and
            // ends parsing with null.
            JSONObject jsonObjectPictures = arrayPictures.getJSONObject(0);
            JSONArray sizesArray = jsonObjectPictures.getJSONArray("sizes");
            brandModel.pictures = ParseUtils.parsePictures(sizesArray);
            brandModel.shareUrl = jsonObject.getString("shareURL");
            // With "series" or "serial", the type is SERIAL when there are full videos and
            // PART_MOVIE when there are none, and "date" gives PART_MOVIE. A full-video count of
            // exactly 1 overrides these with SINGLE, so "series" with one full video ends as
            // SINGLE. Any other sortBy leaves the type as BrandModel sets it.
            String sortBy = jsonObject.getString("sortBy");
            if (sortBy.equals("series") && brandModel.countFullVideos != 0) brandModel.type = BrandModel.SERIAL;
            if (sortBy.equals("series") && brandModel.countFullVideos == 0) brandModel.type = BrandModel.PART_MOVIE;
            if (sortBy.equals("serial") && brandModel.countFullVideos != 0) brandModel.type = BrandModel.SERIAL;
            if (sortBy.equals("serial") && brandModel.countFullVideos == 0) brandModel.type = BrandModel.PART_MOVIE;
            if (sortBy.equals("date")) brandModel.type = BrandModel.PART_MOVIE;
            if (jsonObject.getInt("countFullVideos") == 1) {
                brandModel.type = BrandModel.SINGLE;
            }
            return (T) brandModel;
        } catch (JSONException e) {
            Log.e(e);
        }
        return null;
    }

}
