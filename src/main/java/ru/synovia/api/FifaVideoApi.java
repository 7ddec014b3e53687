/*
 * Pages through videos of a fixed channel, 15 per request starting at the caller's offset, without
 * cache. Each item becomes a FifaVideoModel with its stream URL and pictures. Every field is
 * required, so any missing one makes parseThreade return null for the whole page rather than a
 * partial list.
 */
package ru.synovia.api;

import android.app.Activity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.synovia.model.FifaVideoModel;

import trikita.log.Log;

public class FifaVideoApi extends BaseApi<ArrayList<FifaVideoModel>> {

    public FifaVideoApi(Activity activity) {
        super(activity);
    }


    public void request(int currOffset, final ICallBackTApi<ArrayList<FifaVideoModel>> callBackTApi) {
        // The includes parameter asks for the title, sources, pictures and duration, all of which
        // parseThreade reads as required.
        baseRequestNoCash("https://api.torrovia.com/api/v1/videos/channels/235/" +
                "?hasEpisode=1" +
                "&includes=combinedTitle:sources:pictures:durationHF" +
                "&limit=15" +
                "&offset="+currOffset, callBackTApi);
    }

    @Override
    public ArrayList<FifaVideoModel> parseThreade(String strJson) {
        try {
            JSONObject data = new JSONObject(strJson);
            JSONArray videoListJ = data.getJSONArray("data");
            ArrayList<FifaVideoModel> fifaVideoList = new ArrayList<>();
            for(int i=0; i < videoListJ.length(); i++) {
                JSONObject video = videoListJ.getJSONObject(i);
                FifaVideoModel fifaVideoModel = new FifaVideoModel();
                fifaVideoModel.id = video.getInt("id");
                fifaVideoModel.combinedTitle = video.getString("combinedTitle");
                fifaVideoModel.durationHF = video.getString("durationHF");
                // The stream URL is the "auto" entry of the m3u8 sources.
                fifaVideoModel.sources = video.getJSONObject("sources").getJSONObject("m3u8").getString("auto");
                fifaVideoModel.pictures = ParseUtils.parsePictures(video.getJSONObject("pictures").getJSONArray("sizes"));
                fifaVideoList.add(fifaVideoModel);
            }
            return fifaVideoList;
        } catch (JSONException e) {
            Log.e(e);
        }catch (NullPointerException e) {
        }
        // null rather than an empty list signals a failed page, so callers must check before use.
        return null;
    }

}
