/*
 * Requests pages of a brand's videos for the current channel and parses them into VideosBrandModel
 * entries. The request overloads differ in page size and an optional type filter. They also differ
 * in whether baseRequest or baseRequestNoCash is used. parseThreade keeps only items that have an
 * m3u8 auto URL, then may reverse the list based on the last item's episode title.
 */
package ru.synovia.api;

import android.app.Activity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.synovia.model.VideosBrandModel;
import ru.synovia.utils.Settings;
import ru.synovia.utils.Utils;

import trikita.log.Log;

public class VideosBrandApi<T extends Serializable> extends BaseApi<T> {

    /**
     * Static default page size used by the two-argument request, shared by every instance.
     */
    public static int limit = 15;

    public VideosBrandApi(final Activity activity) {
        super(activity);
    }

    public void request(int idBrand,int offset,ICallBackTApi<T> callBack){
        // Uses the static limit, so request(id, 30, cb) asks for items 30 to 44 when the limit is
        // 15.
        request(idBrand, offset, limit, callBack);
    }

    public void request(int idBrand,int offset,int limitPage,ICallBackTApi<T> callBack){
        // One brand id gets an extra acceptors/8/ segment before brands/, and every other id goes
        // straight to brands/. Only this overload puts a slash before the query string.
        String url = "http://api.broadcaster.example/api/v1/videos/" +(idBrand == 16545 ? "acceptors/8/" : "")+ "brands/"
                + idBrand + "/channels/"
                + Settings.getIdChannel(mActivity) + "/?limit=" + limitPage + "&offset=" + offset;
        Log.d(url);
        baseRequest(url, callBack);
    }

    public void request(int idBrand,int offset,int limitPage,int type,ICallBackTApi<T> callBack){
        String url = "http://api.broadcaster.example/api/v1/videos/" +(idBrand == 16545 ? "acceptors/8/" : "")+ "brands/"
                + idBrand + "/channels/"
                + Settings.getIdChannel(mActivity) + "?limit=" + limitPage + "&offset=" + offset
                + "&type=" + type;
        Log.d(url);
        baseRequest(url, callBack);
    }

    /**
     * Same URL as the type overload above, but sent through baseRequestNoCash.
     */
    public void requestNoCash(int idBrand,int offset,int limitPage,int type,ICallBackTApi<T> callBack){
        String url = "http://api.broadcaster.example/api/v1/videos/" +(idBrand == 16545 ? "acceptors/8/" : "")+ "brands/"
                + idBrand + "/channels/"
                + Settings.getIdChannel(mActivity) + "?limit=" + limitPage + "&offset=" + offset
                + "&type=" + type;
        Log.d(url);
        baseRequestNoCash(url, callBack);
    }

    @Override
    public T parseThreade(String response) {
        try {
            final List<VideosBrandModel> videosBrandModels = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(response);
            JSONArray videosBrandArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < videosBrandArray.length(); i++) {
                JSONObject json = videosBrandArray.getJSONObject(i);
                VideosBrandModel videosBrandModel = new VideosBrandModel();
                videosBrandModel.setIdForMediascope(json.getInt("id"));
                // A missing required field here jumps to the outer catch, so the whole response
                // becomes an empty list, not just this item.
                videosBrandModel.setEpisodeId(json.getInt("episodeId"));
                videosBrandModel.setBrandId(json.getInt("brandId"));
                videosBrandModel.setVideoType(json.getInt("videoType"));
                videosBrandModel.setAnons(json.getString("anons"));
                videosBrandModel.setEpisodeTitle(json.getString("episodeTitle"));
                videosBrandModel.setCombinedTitle(json.getString("combinedTitle"));
                videosBrandModel.setBrandTitle(json.getString("brandTitle"));
                videosBrandModel.setDuration(Utils.parseDurationToShort(json.getInt("duration")));
                videosBrandModel.durationLong = Utils.parseDurationToLong(json.getInt("duration"));
                videosBrandModel.setShareUrl(json.getString("shareURL"));

                List<String> tags = new ArrayList<>();
                JSONArray jsonArray = json.getJSONArray("tags");
                for (int j = 0; j < jsonArray.length(); j++)
                    tags.add(jsonArray.getJSONObject(j).getString("title"));
                videosBrandModel.setTags(tags);

                // Pictures are optional; without them the model keeps its default pictures value.
                try {
                    videosBrandModel.setPictures(ParseUtils.parsePictures(json.getJSONObject("pictures").getJSONArray("sizes")));
                } catch (JSONException ignore) {
                }
                // Items without a playable stream are skipped
                try {
                    // Any exception here, such as a missing sources or m3u8 object, skips the
                    // item, because it is added only after the URL is set.
                    videosBrandModel.setSourcesVideo(json.getJSONObject("sources").getJSONObject("m3u8").getString("auto"));
                    videosBrandModels.add(videosBrandModel);
                } catch (Exception e) {
                    Log.d("item without video url", videosBrandModel.getCombinedTitle());
                }
            }
            // Only the last item's title is compared with the literal. For example, three items
            // whose last title matches are reversed so that item comes first, and a list where it
            // is already first stays as it is.
            if (videosBrandModels.size() > 0) {
                Log.d("http", videosBrandModels.get(0).getEpisodeTitle());
                // Put the list in ascending part order when the server returned it reversed
                if (videosBrandModels.get(videosBrandModels.size() - 1).getEpisodeTitle().equals("Часть 1"))
                    Collections.reverse(videosBrandModels);
            }
            return (T)videosBrandModels;
        }catch (JSONException e){
            Log.d(e);
            // Unlike TvpsDaysApi, a parse error here gives an empty list instead of null.
            return (T)new ArrayList<VideosBrandModel>();
        }
    }

}
