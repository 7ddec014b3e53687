/*
 * Fetches one episode of the current channel by id and maps the first element of the response's
 * data array to a VideosBrandModel. If a required field fails to parse, parseThreade returns null.
 * Pictures and the stream URL are optional and are left unset when absent.
 */
package ru.synovia.api;

import android.app.Activity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.synovia.model.VideosBrandModel;
import ru.synovia.utils.Settings;

import trikita.log.Log;

public class EpisodeApi<T extends Serializable> extends BaseApi<T> {

    public EpisodeApi(Activity activity) {
        super(activity);
    }

    public void request(int episodeId, ICallBackTApi<T> callBackTApi) {
        String url = "http://api.torrovia.com/api/v1/videos/channels/" + Settings.getIdChannel(mActivity) + "/episodes/" + episodeId;
        Log.d(url);
        baseRequest(url, callBackTApi);
    }

    @Override
    public T parseThreade(String strJson) {
        try {
            JSONObject data = new JSONObject(strJson);
            // Only the first element is read; an empty array throws, and the method returns null.
            JSONArray jArr = data.getJSONArray("data");
            VideosBrandModel videos = new VideosBrandModel();
            videos.setEpisodeId(jArr.getJSONObject(0).getInt("episodeId"));
            videos.setBrandId(jArr.getJSONObject(0).getInt("brandId"));
            videos.setAnons(jArr.getJSONObject(0).getString("anons"));
            videos.setEpisodeTitle(jArr.getJSONObject(0).getString("episodeTitle"));
            videos.setBrandTitle(jArr.getJSONObject(0).getString("brandTitle"));
            videos.setCombinedTitle(jArr.getJSONObject(0).getString("combinedTitle"));
            videos.setDuration(jArr.getJSONObject(0).getString("durationHF"));
            videos.setShareUrl(jArr.getJSONObject(0).getString("shareURL"));
            // Picture failures are ignored, so an episode without pictures still parses.
            try {
                videos.setPictures(ParseUtils.parsePictures(jArr.getJSONObject(0).getJSONObject("pictures").getJSONArray("sizes")));
            } catch (JSONException e) {
                // pictures are optional
            }
            // Catches any exception because any of the three nested lookups may fail. The model is
            // still returned, without a stream URL.
            try {
                videos.setSourcesVideo(jArr.getJSONObject(0).getJSONObject("sources").getJSONObject("m3u8").getString("auto"));
            } catch (Exception e) {
                Log.d("item without video url", videos.getCombinedTitle());
            }
            return (T)videos;
        } catch (JSONException e) {
            Log.e(e);
        }
        return null;
    }
}
