/*
 * Fetches the r1_main.json configuration from the test or regular static server and parses it into
 * a MainModel. parseThreade handles each section (metadata, channel, promoblocks, categories,
 * tvprogramm, ad) in its own try block, so a missing or malformed section leaves only that model
 * field unset. Besides building the model, it writes server_time, buffering_time_error_report,
 * logoUrl and the two ad tags to shared preferences and hands tag goals to
 * GoalStorageApi.saveTagsGoal. The result is cast to T whatever T is, and it is null only when the
 * whole response is not a JSON object.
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
import ru.synovia.model.CategoriesModel;
import ru.synovia.model.InfoChannel;
import ru.synovia.model.MainModel;
import ru.synovia.model.MetadataModel;
import ru.synovia.model.Pictures;
import ru.synovia.model.PromoblockModel;
import ru.synovia.model.TvpsDatesModel;
import ru.synovia.utils.Analitics;
import ru.synovia.utils.Utils;

import trikita.log.Log;

public class MainApi<T extends Serializable> extends BaseApi<T> {

    public MainApi(Activity activity) {
        super(activity);

    }

    /**
     * Passes loadComplite through to baseRequestLM; the one-argument overload below supplies an
     * empty one.
     */
    public void request(final ICallBackTApi<T> callBackApi,final LoadComplite loadComplite) {
        String url;
        if (isTestServer) {
            url = staticTestServer + "r1_main.json";
        } else {

            url = staticServer + "r1_main.json";
        }
        Log.d(isTestServer, url);
        baseRequestLM(url, callBackApi,loadComplite);
    }

    public void request(final ICallBackTApi<T> callBackApi) {
        String url;
        if (isTestServer) {
            url = staticTestServer + "r1_main.json";
        } else {

            url = staticServer + "r1_main.json";
        }
        Log.d(isTestServer, url);
        baseRequestLM(url, callBackApi,new LoadComplite() {
            @Override
            public void loadComplite() {

            }
        });
    }

    @Override
    public T parseThreade(String json) {

        MainModel mainModel = new MainModel();

        try {
            JSONObject jsonObject = new JSONObject(json);


            try {
                MetadataModel metadataModel = new MetadataModel();

                // Keys are read in order, so a missing later key such as fifaIsOn still leaves
                // server_time stored. It does skip attaching metadataModel, which happens only
                // after every required key is read.
                JSONObject jsonMetadata = jsonObject.getJSONObject("metadata");
                metadataModel.time = jsonMetadata.getInt("time");
                Utils.getSharedPreferencesEditor(mActivity)
                        .putLong("server_time", metadataModel.time).commit();

                metadataModel.server_status = jsonMetadata.getInt("server_status");
                metadataModel.error_code = jsonMetadata.getInt("error_code");
                metadataModel.update_period = jsonMetadata.getInt("update_period");

                metadataModel.fifaMode = jsonMetadata.getString("fifaMode");
                metadataModel.fifaIsOn = jsonMetadata.getInt("fifaIsOn");
                Utils.getSharedPreferencesEditor(mActivity).putInt("buffering_time_error_report",
                        jsonMetadata.getInt("buffering_time_error_report")).commit();

                mainModel.metadataModel = metadataModel;

                // server_status 0 returns a model holding only metadata. Tag goals, channel,
                // promoblocks, categories, programme and ad tags are all skipped, and the stored
                // ad tags keep their previous values. LiveApi treats the missing infoChannel as a
                // reason to keep its defaults.
                if (metadataModel.server_status == 0) {
                    return (T) mainModel;
                }

                // Run-counter settings and tag goals are read only when rating_permission is
                // present, and run_counter and use_period are set only as a pair.
                if (jsonMetadata.has("rating_permission")) {

                    metadataModel.rating_permission = jsonMetadata
                            .getInt("rating_permission");

                    if (jsonMetadata.has("run_counter")
                            && jsonMetadata.has("use_period")) {

                        metadataModel.use_period = jsonMetadata
                                .getInt("use_period");
                        metadataModel.run_counter = jsonMetadata
                                .getInt("run_counter");
                    }
                    //Сохранение целевых групп тегов
                    List<MetadataModel.GoalTagModel> listTag = new ArrayList<>();

                    // Always five groups, numbered from 1 in the keys goal_group_N and
                    // tag_group_N; GoalStorageApi.saveTagsGoal relies on this list covering every
                    // stored group.
                    for (int i = 0; i < 5; i++) {
                        listTag.add(parseTagGoal(jsonMetadata, i + 1));
                    }

                    GoalStorageApi.saveTagsGoal(mActivity, listTag);
                }
            } catch (JSONException e) {

                Log.e("JSONException metadataModel",e);
            }

            try {

                InfoChannel infoChannel = new InfoChannel();

                // logoUrl is written before liveId and the later keys are read, so it is stored
                // even when the channel section fails and infoChannel stays unset.
                JSONObject jsonChannel = jsonObject.getJSONObject("channel");
                infoChannel.title = jsonChannel.getString("title");
                infoChannel.urlIcon = jsonChannel.getString("logoUrl");
                //Запись в публичку
                Utils.getSharedPreferencesEditor(mActivity)
                        .putString("logoUrl", infoChannel.urlIcon).commit();
                infoChannel.liveId = jsonChannel.getInt("liveId");
                infoChannel.live_stream_type = jsonChannel.getInt("live_stream_type");
                infoChannel.request_period = jsonChannel.getInt("request_period");
                infoChannel.direct_stream = jsonChannel.getString("direct_stream");
                mainModel.infoChannel = infoChannel;

            } catch (JSONException e) {
                Log.e("JSONException infoChannel", e);
            }

            try {
                JSONArray jsonPromoblocks = jsonObject.getJSONArray("promoblocks");
                List<PromoblockModel> promoblockModels = new ArrayList<>();
                for (int i = 0; i < jsonPromoblocks.length(); i++) {
                    PromoblockModel promoblockModel = new PromoblockModel();
                    promoblockModel.picturesUrl = jsonPromoblocks.getJSONObject(i).getString(
                            "picturesUrl");
                    // isNull is true for an absent key as well as for JSON null, so brand is
                    // optional. A promoblock without picturesUrl aborts the whole section instead.
                    if (!jsonPromoblocks.getJSONObject(i).isNull("brand")) {
                        promoblockModel.brandModel = parseBrand(jsonPromoblocks.getJSONObject(i).getJSONObject(
                                "brand"));
                    }

                    promoblockModels.add(promoblockModel);
                }

                mainModel.promoblockModel = promoblockModels;

            } catch (JSONException e) {
                Log.e("JSONException promoblocks", e);
            }
            try {
                JSONArray jsonCategories = jsonObject.getJSONArray("categories");
                List<CategoriesModel> categoriesModels = new ArrayList<>();
                CategoriesModel categoriesModel;
                for (int i = 0; i < jsonCategories.length(); i++) {

                    categoriesModel = new CategoriesModel();
                    categoriesModel.title = jsonCategories.getJSONObject(i).getString(
                            "title");

                    // parseTags and parseBrands catch their own errors, so only a missing title or
                    // brands array drops the whole categories list.
                    categoriesModel.tags = parseTags(jsonCategories.getJSONObject(i));
                    categoriesModel.brandModelList = parseBrands(jsonCategories.getJSONObject(i)
                            .getJSONArray("brands"));

                    categoriesModels.add(categoriesModel);
                }

                mainModel.categoriesModel = categoriesModels;

            } catch (JSONException e) {

                Log.e("JSONException categories", e);
            }

            try {

                JSONArray tvp = jsonObject.getJSONObject("tvprogramm").getJSONArray("dates");
                List<TvpsDatesModel> tvpsDatesModels = new ArrayList<>();

                TvpsDatesModel tvpsDatesModel;

                for (int i = 0; i < tvp.length(); i++) {
                    tvpsDatesModel = new TvpsDatesModel();
                    tvpsDatesModel.date = tvp.getJSONObject(i).getString("date");
                    tvpsDatesModel.count = tvp.getJSONObject(i).getInt("count");
                    tvpsDatesModels.add(tvpsDatesModel);
                }


                // doubles is read before the date list is attached, so a missing doubles key
                // leaves both unset.
                mainModel.tvProgrammModel.doubles = jsonObject.getJSONObject("tvprogramm").getInt("doubles");
                mainModel.tvProgrammModel.tvpsDatesModelList = tvpsDatesModels;


            } catch (JSONException e) {
                Log.e("JSONException tvprogramm", e);
            }

            try {
                JSONObject ad_tag = jsonObject.getJSONObject("ad").getJSONObject
                        ("google").getJSONObject("preroll");
                Log.d("adsm", ad_tag.toString());
                String ad_tag_1 = ad_tag.getString("section_id1_android");
                String ad_tag_2 = ad_tag.getString("section_id2_android");
                // Stored with apply(), which writes asynchronously, unlike the commit() calls
                // above.
                Utils.getSharedPreferencesEditor(mActivity).putString("ad_tag_1", ad_tag_1).putString("ad_tag_2", ad_tag_2).apply();
                Log.d("adsm", ad_tag_1, ad_tag_1);
            } catch (JSONException e) {
                Log.e("JSONException ad", e);
                // Any failure in the ad section overwrites both tags with empty strings, so values
                // from an earlier response are not reused.
                Utils.getSharedPreferencesEditor(mActivity).putString("ad_tag_1", "").putString("ad_tag_2", "").apply();
                Log.d("adsm", "", "");
            }

            return (T) mainModel;

        } catch (JSONException e) {
            Log.e("JSONException mainModel", e);
            // Only a response that is not a JSON object reaches here; it is reported to analytics
            // and the method returns null.
            Analitics.eventSend(getTrackerApp(), "Intermediate server errors",
                    "Error JSON", "parseThreade " +e.getMessage());
        }

        return null;

    }

    /**
     * Builds goal group N; the throwaway MetadataModel exists only because GoalTagModel is an
     * inner class. Without goal_group_N the group is returned as constructed. With the count but
     * no tag_group_N, the count is kept and the error is only logged.
     */
    private MetadataModel.GoalTagModel parseTagGoal(final JSONObject jsonm, int i) {
        MetadataModel metadataModel = new MetadataModel();
        MetadataModel.GoalTagModel goalTagModel = metadataModel.new GoalTagModel();
        try {
            if (jsonm.has("goal_group_" + i)) {
                goalTagModel.count = jsonm.getInt("goal_group_" + i);

                JSONArray jsonArray = jsonm.getJSONArray("tag_group_" + i);

                for (int j = 0; j < jsonArray.length(); j++) {
                    goalTagModel.tags.add(jsonArray.getString(j));
                }

            }

        } catch (JSONException e) {
            Log.e("JSONException parseTagGoal", e);
        }

        return goalTagModel;
    }

    /**
     * Joins tag ids with colons: ids 5 and 7 give "5:7" and a single id 5 gives "5". An empty
     * array gives null, and so does a missing tags key, which is also sent to analytics.
     */
    private String parseTags(JSONObject jsonTags) {
        String tags = "";
        try {
            JSONArray json = jsonTags.getJSONArray("tags");

            for (int i = 0; i < json.length(); i++) {
                tags += json.getJSONObject(i).getString("id") + ":";

            }

            if (tags.length() > 1) {
                tags = tags.substring(0, tags.length() - 1);
            } else {
                tags = null;
            }

        } catch (JSONException e) {
            tags = null;
            Log.e("JSONException parseTags", e);
            Analitics.eventSend(getTrackerApp(), "Intermediate server errors",
                    "Error JSON", "parseTags");
        }
        return tags;
    }

    /**
     * Stops at the first element that is not an object and returns the brands parsed so far.
     */
    private List<BrandModel> parseBrands(JSONArray brandsArray) {

        List<BrandModel> brandModelList = new ArrayList<BrandModel>();

        try {
            for (int j = 0; j < brandsArray.length(); j++) {
                brandModelList.add(parseBrand(brandsArray.getJSONObject(j)));
            }

        } catch (JSONException e) {
            Log.e("JSONException parseBrands", e);
            Analitics.eventSend(getTrackerApp(), "Intermediate server errors",
                    "Error JSON", "parseBrands");

        }
        return brandModelList;

    }

    /**
     * Fields are read in order, and shareURL is the only optional one. A missing required field
     * ends parsing there, and the partly filled brand is still returned and added by the callers.
     */
    private BrandModel parseBrand(JSONObject brandDetails) {

        BrandModel brandModel = new BrandModel();
        try {
            brandModel.id = brandDetails.getInt("id");
            brandModel.title = brandDetails.getString("title");
            brandModel.anons = brandDetails.getString("anons");
            brandModel.body = brandDetails.getString("body");
            brandModel.countFullVideos = brandDetails.getInt("countFullVideos");
            brandModel.countVideo = brandDetails.getInt("countVideos");
            brandModel.pictures = parsePictures(brandDetails.getJSONArray("picturesUrl"));
            if (brandDetails.has("shareURL"))
                brandModel.shareUrl = brandDetails.getString("shareURL");
            String sortby = brandDetails.getString("sortBy");
            // sortBy series or serial gives SERIAL when countFullVideos is non-zero and PART_MOVIE
            // when it is 0. date gives PART_MOVIE, and any other sortBy leaves the default.
            // Checked last, a countFullVideos of exactly 1 overrides all of these with SINGLE, so
            // serial with 1 full video ends as SINGLE.
            if (sortby.equals("series") && brandModel.countFullVideos != 0) {
                brandModel.type=BrandModel.SERIAL;
            }
            if (sortby.equals("series") && brandModel.countFullVideos == 0) {
                brandModel.type=BrandModel.PART_MOVIE;
            }
            if (sortby.equals("serial") && brandModel.countFullVideos != 0) {
                brandModel.type=BrandModel.SERIAL;
            }
            if (sortby.equals("serial") && brandModel.countFullVideos == 0) {
                brandModel.type=BrandModel.PART_MOVIE;
            }
            if (sortby.equals("date")) {
                brandModel.type=BrandModel.PART_MOVIE;
            }
            if (brandDetails.getInt("countFullVideos") == 1) {
                brandModel.type=BrandModel.SINGLE;
            }


        } catch (JSONException e) {
            Log.e("JSONException parseBrand", e);
            Analitics.eventSend(getTrackerApp(), "Intermediate server errors",
                    "Error JSON parseBrand");

        }

        return brandModel;
    }


    /**
     * Merges the size keys of every object in the array into one map, and when several objects
     * carry the same key the last one wins. A JSONException propagates to parseBrand, which then
     * returns the brand without pictures.
     */
    private Map<String, String> parsePictures(JSONArray jsonPictures) throws JSONException {

        Map<String, String> picturesMap = new HashMap<String, String>();

        for (int i = 0; i < jsonPictures.length(); i++) {

            if (jsonPictures.getJSONObject(i).has(Pictures.LW_480)) {
                picturesMap.put(Pictures.LW_480,
                        jsonPictures.getJSONObject(i).getString(Pictures.LW_480));
            }

            if (jsonPictures.getJSONObject(i).has(Pictures.XW_720)) {
                picturesMap.put(Pictures.XW_720,
                        jsonPictures.getJSONObject(i).getString(Pictures.XW_720));
            }

            if (jsonPictures.getJSONObject(i).has(Pictures.PRM_1080)) {
                picturesMap.put(Pictures.PRM_1080,
                        jsonPictures.getJSONObject(i).getString(Pictures.PRM_1080));
            }

            if (jsonPictures.getJSONObject(i).has(Pictures.PRM_1080)) {
                picturesMap.put(Pictures.PRM_1080,
                        jsonPictures.getJSONObject(i).getString(Pictures.PRM_1080));
            }

        }

        return picturesMap;
    }
}
