/*
 * Builds paged brand-search URLs for the current channel and turns the response's data array into
 * a list of BrandModel objects. Both request methods URL-encode the query and add the shared page
 * size and the caller's offset. They pass the URL to baseRequestNoCash with the caller's callback.
 * parseThreade overrides the base class hook that reads a response body, and gives each brand a
 * display type.
 */
package ru.synovia.api;

import android.app.Activity;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.synovia.model.BrandModel;
import ru.synovia.utils.Settings;

import trikita.log.Log;

public class SearchApi<T extends Serializable> extends BaseApi<T> {

    /**
     * Static page size, shared by every instance and used in both query URLs.
     */
    public static int limit = 15;

    public SearchApi(final Activity activity) {
        super(activity);
    }

    /**
     * Matches brands through the titleSuggest parameter, whereas request uses search.
     */
    public void requestTitle(String title,int offset, ICallBackTApi<T> callBack){
        try {
            // If encoding throws, the title is sent as it was passed in.
            title = URLEncoder.encode(title, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "http://api.broadcaster.example/api/v1/brands/channels/" + Settings.getIdChannel(mActivity) + "?hasVideos=true&limit=" + limit + "&offset=" + offset + "&titleSuggest=" + title;
        Log.d(url);
        baseRequestNoCash(url, callBack);
    }

    public void request(String title, int offset, ICallBackTApi<T> callBack){
        try {
            title = URLEncoder.encode(title, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "http://api.broadcaster.example/api/v1/brands/channels/" + Settings.getIdChannel(mActivity) + "?hasVideos=true&limit=" + limit + "&offset=" + offset + "&search=" + title;
        Log.d(url);
        baseRequestNoCash(url, callBack);
    }

    @Override
    public T parseThreade(String response) {
        // A malformed field ends the loop, and the brands parsed before it are still returned as
        // the list.
        final List<BrandModel> brandModels = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray data = jsonObject.getJSONArray("data");
            for(int i = 0; i < data.length(); i++){
                final BrandModel brandModel = new BrandModel();
                brandModel.id = data.getJSONObject(i).getInt("id");
                brandModel.title = data.getJSONObject(i).getString("title");
                brandModel.anons = data.getJSONObject(i).getString("anons");
                brandModel.body = data.getJSONObject(i).getString("body");
                brandModel.countFullVideos = data.getJSONObject(i).getInt("countFullVideos");
                brandModel.countVideo = data.getJSONObject(i).getInt("countVideos");
                // Only the sizes of the first picture entry are read.
                brandModel.pictures = ParseUtils.parsePictures(data.getJSONObject(i).getJSONArray("pictures").getJSONObject(0).getJSONArray("sizes"));
                brandModel.shareUrl = data.getJSONObject(i).getString("shareURL");
                String serverSortType = data.getJSONObject(i).getString("sortBy");

                // Display type derived from the server sort order and the number of full videos
                if(serverSortType.equals("series") && brandModel.countFullVideos != 0)
                    brandModel.type = BrandModel.SERIAL;
                if(serverSortType.equals("series") && brandModel.countFullVideos == 0)
                    brandModel.type = BrandModel.PART_MOVIE;
                if(serverSortType.equals("serial") && brandModel.countFullVideos != 0)
                    brandModel.type = BrandModel.SERIAL;
                if(serverSortType.equals("serial") && brandModel.countFullVideos == 0)
                    brandModel.type = BrandModel.PART_MOVIE;
                // A date sort always gives PART_MOVIE whatever the count, and a sortBy value other
                // than series, serial or date leaves the type at its default.
                if(serverSortType.equals("date"))
                    brandModel.type = BrandModel.PART_MOVIE;
                // Runs last, so it overrides every earlier check: series with 1 full video is
                // first set to SERIAL, then becomes SINGLE; series with 3 stays SERIAL, and series
                // with 0 stays PART_MOVIE.
                if(data.getJSONObject(i).getInt("countFullVideos") == 1)
                    brandModel.type = BrandModel.SINGLE;
                brandModels.add(brandModel);
            }
            return (T)brandModels;
        } catch (JSONException e) {
            Log.e(e);
        }
        return (T)brandModels;
    }



}
