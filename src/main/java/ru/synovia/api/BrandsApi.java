/*
 * Builds brand-list requests and turns their JSON into BrandModel lists. get loads a static
 * category file chosen by the category ids, and requestBrands pages through the channel's brand
 * list. Both hand the response to the base class, which calls parseThreade to parse it.
 * parseThreade finds the brand array and parseBrand turns each item into a BrandModel and picks
 * its type. parsePictures collects picture links for items that carry them as a flat list.
 */
package ru.synovia.api;

import android.app.Activity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.synovia.model.BrandModel;
import ru.synovia.model.Pictures;
import ru.synovia.utils.Analitics;
import ru.synovia.utils.Settings;

import trikita.log.Log;

public class BrandsApi<T extends Serializable> extends BaseApi<T> {
    /**
     * Page size sent with every requestBrands call; the offset is supplied by the caller.
     */
    private int limit = 20;

    public BrandsApi(Activity activity) {
        super(activity);
    }

    /**
     * Colon-separated category ids become a dash-joined file name, e.g. "3:7" gives
     * r1_cat_3-7.json, and a null or empty id loads r1_cat.json. The host is the test or
     * production static server, chosen by isTestServer.
     */
    public void get(String catID, ICallBackTApi<T> callBackTApi) {
        String url;
        if (catID != null && catID.length() > 0) {
            String st = "";
            String[] catArr = catID.split(":");
            for (String cat : catArr) {
                st = st + cat + "-";
            }
            // Drops the trailing dash the loop added after the last id.
            st = st.substring(0, st.length() - 1);
            if (isTestServer)
                url = staticTestServer+"r1_cat_"+ st + ".json";
            else
                url = staticServer+"r1_cat_"+ st + ".json";
        } else {
            if (isTestServer)
                url = staticTestServer+"r1_cat.json";
            else
                url = staticServer+"r1_cat.json";
        }
        Log.d(url);

        // The completion callback does nothing; results reach the caller only through
        // callBackTApi.
        baseRequestLM(url, callBackTApi, new LoadComplite() {
            @Override
            public void loadComplite() {

            }
        });
    }

    public void requestBrands(String tagID, int offset, ICallBackTApi<T> callBackTApi) {
        String url;
        // A non-empty tag adds a tags segment to narrow the list. Both forms ask only for brands
        // with videos and full videos, sorted by date.
        if (tagID != null && tagID.length() > 0) {
            url = "http://api.torrovia.com/api/v1/brands/channels/" + Settings.getIdChannel(mActivity) + "/tags/" + tagID + "?hasFullVideos=true&hasVideos=true&limit=" + limit + "&offset=" + offset + "&sort=date";
        } else {
            url = "http://api.torrovia.com/api/v1/brands/channels/" + Settings.getIdChannel(mActivity) + "?hasFullVideos=true&hasVideos=true&limit=" + limit + "&offset=" + offset + "&sort=date";
        }
        Log.d(url);

        baseRequest(url, callBackTApi);
    }

    @Override
    public T parseThreade(String strJson) {
        try {
            JSONObject data = new JSONObject(strJson);
            // The brand array sits under either "data" or "brands"; "brands" is read only when
            // "data" is absent.
            if (data.has("data")) {
                return (T) parseBrand(data.getJSONArray("data"));
            } else {
                return (T) parseBrand(data.getJSONArray("brands"));
            }
        } catch (JSONException e) {
            Log.e(e);
        } catch (NullPointerException e) {
            Log.e(e);
        }
        // A malformed response or a missing array yields an empty list instead of null, so callers
        // can iterate without checks.
        return (T) new ArrayList<>();
    }


    /**
     * An item missing any required field throws and is logged, reported to analytics and skipped.
     * The result can therefore be shorter than the input.
     */
    private List<T> parseBrand(JSONArray jArr) {
        List list = new ArrayList();
        for (int i = 0; i < jArr.length(); i++) {
            try {
                BrandModel brandModel = new BrandModel();
                brandModel.id = jArr.getJSONObject(i).getInt("id");
                brandModel.title = jArr.getJSONObject(i).getString("title");
                brandModel.anons = jArr.getJSONObject(i).getString("anons");
                brandModel.body = jArr.getJSONObject(i).getString("body");
                brandModel.countFullVideos = jArr.getJSONObject(i).getInt("countFullVideos");
                brandModel.countVideo = jArr.getJSONObject(i).getInt("countVideos");

                JSONArray jArrPictures;
                // Pictures come either as a flat "picturesUrl" array or as the "sizes" array of
                // the first entry in "pictures".
                if (jArr.getJSONObject(i).has("picturesUrl")) {
                    jArrPictures = jArr.getJSONObject(i).getJSONArray("picturesUrl");
                    brandModel.pictures = parsePictures(jArrPictures);
                } else {
                    JSONArray jsonArrPhoto = jArr.getJSONObject(i).getJSONArray("pictures");
                    jsonArrPhoto = jsonArrPhoto.getJSONObject(0).getJSONArray("sizes");
                    brandModel.pictures = ParseUtils.parsePictures(jsonArrPhoto);
                }
                brandModel.shareUrl = jArr.getJSONObject(i).getString("shareURL");

                // sortBy and the full-video count choose the type. series or serial with full
                // videos gives SERIAL, series or serial without them gives PART_MOVIE, and date
                // gives PART_MOVIE. Any other value leaves the model's default type.
                String sortBy = jArr.getJSONObject(i).getString("sortBy");


                //0 - программы
                //1 - выпуски
                //2 - лента вовлечения (один видеоролик)


                if (sortBy.equals("series") && brandModel.countFullVideos != 0) brandModel.type = BrandModel.SERIAL;
                if (sortBy.equals("series") && brandModel.countFullVideos == 0) brandModel.type = BrandModel.PART_MOVIE;//открывается список передач

                if (sortBy.equals("serial") && brandModel.countFullVideos != 0) brandModel.type = BrandModel.SERIAL;
                if (sortBy.equals("serial") && brandModel.countFullVideos == 0) brandModel.type = BrandModel.PART_MOVIE; //открывается список передач

                if (sortBy.equals("date")) brandModel.type = BrandModel.PART_MOVIE; //открывается список нового формата

                // Runs last, so it overrides the rules above: a brand with exactly one full video
                // is SINGLE whatever its sortBy. For example, series with countFullVideos 1
                // becomes SERIAL and then SINGLE.
                if (jArr.getJSONObject(i).getInt("countFullVideos") == 1)
                    brandModel.type = BrandModel.SINGLE; //плеер топ5

                list.add(brandModel);
            } catch (JSONException e) {
                Log.e("JSONException", e);
                Analitics.eventSend(this.getTrackerApp(), "TORROVIA server errors", "Error JSON", "parseBrand"+e.getMessage());
            }
        }
        return list;
    }


    /**
     * Merges every entry's links into one map keyed by size. Only the three known sizes are kept,
     * and a later entry with the same size overwrites an earlier one.
     */
    private Map<String, String> parsePictures(JSONArray jArr) throws JSONException {
        Map<String, String> photoLinks = new HashMap<>();
        for (int i = 0; i < jArr.length(); i++) {
            if (jArr.getJSONObject(i).has(Pictures.LW_480))
                photoLinks.put(Pictures.LW_480, jArr.getJSONObject(i).getString(Pictures.LW_480));
            if (jArr.getJSONObject(i).has(Pictures.XW_720))
                photoLinks.put(Pictures.XW_720, jArr.getJSONObject(i).getString(Pictures.XW_720));
            if (jArr.getJSONObject(i).has(Pictures.PRM_1080))
                photoLinks.put(Pictures.PRM_1080, jArr.getJSONObject(i).getString(Pictures.PRM_1080));
        }
        return photoLinks;
    }

}
