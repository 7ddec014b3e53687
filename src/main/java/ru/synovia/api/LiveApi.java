/*
 * Finds the live stream's playlist URL through a chain of callbacks. First a stream type and id
 * come from the stored server_status or from MainApi's channel info, then an id comes from
 * DoublesApi. Finally a player-data request returns a response that parseThreade turns into an
 * m3u8 address. The fields liveid and live_stream_type carry state from the request chain into
 * parseThreade, which reads them when the response arrives. Errors from MainApi and DoublesApi are
 * forwarded to the caller's onException.
 */
package ru.synovia.api;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.synovia.model.LiveModel;
import ru.synovia.model.MainModel;
import ru.synovia.model.MetadataModel;
import ru.synovia.utils.Utils;

import trikita.log.Log;

public class LiveApi extends BaseApi<LiveModel>{

    int liveid = 2961;
    private int live_stream_type = 2;

    public LiveApi(Activity activity) {
        super(activity);

    }

    // запрос настройки трансляций
    public void request(final ICallBackTApi<LiveModel> callBackApi) {
        Log.d("server_status", Utils.getSharedPreferences(mActivity).getInt("server_status", 1));

        // A stored 0 skips MainApi and forces type 1; a missing key reads as 1 and takes the
        // MainApi branch.
        if (Utils.getSharedPreferences(mActivity).getInt("server_status", 1) == 0) {
            live_stream_type = 1;
            request(live_stream_type, callBackApi);
        } else {
            new MainApi<MainModel>(mActivity)
                    .request(new ICallBackTApi<MainModel>() {

                        @Override
                        public void onComplete(MainModel model, int totalCount,
                                               MetadataModel metadata) {
                            Log.d("result", String.valueOf(model != null ? model.infoChannel : null));
                            // When MainApi gives no channel info (it returns early on
                            // server_status 0, or its channel section failed), the current liveid
                            // and type are kept.
                            if (model != null && model.infoChannel != null){
                                liveid = model.infoChannel.liveId;
                                live_stream_type = model.infoChannel.live_stream_type;

                            }
                            Log.d("live_stream_type", live_stream_type);
                            request(live_stream_type, callBackApi);
                        }

                        @Override
                        public void onException(RequestException requestException) {
                            callBackApi.onException(requestException);
                        }
                    });
        }
    }


    private void request(int live_stream_type, final ICallBackTApi<LiveModel> callBackApi) {
        this.live_stream_type = live_stream_type;

        // An id of 0 falls back to the built-in id.
        if (liveid == 0) {
            liveid = 2961;
        }

        new DoublesApi(mActivity).request(new ICallBackTApi<Integer>() {

            @Override
            public void onException(RequestException requestException) {
                callBackApi.onException(requestException);

            }

            @Override
            public void onComplete(Integer result, int totalCount,
                                   MetadataModel metadata) {

                String url = "";
                // A DoublesApi result of 0 puts liveid in the URL; any other value is used as the
                // id itself. liveid, which parseThreade reads later, stays unchanged either way.
                if (result == 0) {
                    url = "http://player.tvchannel.example/iframe/datalive/id/"
                            + liveid;

                    baseRequestNoCash(url, callBackApi);
                } else {
                    url = "http://player.tvchannel.example/iframe/datalive/id/"
                            + result;

                    baseRequestNoCash(url, callBackApi);
                }
                Log.d("url result", result, url);

            }

        });

    }

    public void request(final String liveStreamUrl,final ICallBackTApi<LiveModel> callBackApi){
        baseRequestNoCash(liveStreamUrl, callBackApi);
    }

    @Override
    public LiveModel parseThreade(String response) {
        LiveModel liveModel = new LiveModel();

        try {
            JSONObject jsonData = new JSONObject(response).getJSONObject("data");
            JSONArray jsonArray = jsonData.getJSONObject("playlist")
                    .getJSONArray("medialist");

            liveModel.urlStream = jsonArray.getJSONObject(0)
                    .getJSONObject("sources").getJSONObject("m3u8")
                    .getString("auto");

            Log.d("liveModel.urlStream", liveModel.urlStream);

            liveModel.idForMediasope = liveid;
            Log.d("live_stream_type2", live_stream_type);
            // Type 2, and any type other than 1, returns the playlist URL unchanged. For type 1
            // only the path survives: host and query are replaced by a fixed host and a query
            // carrying liveid, so a stream path /live/x.m3u8 keeps that path and loses its
            // original query.
            if (live_stream_type == 2) {
                return liveModel;
            }

            if (live_stream_type == 1) {
                Uri uri = Uri.parse(liveModel.urlStream);

                liveModel.urlStream = "http://cdn.tvchannel.example" + uri.getPath() + "?auth=vh&cast_id="
                        + liveid;

            }
        } catch (JSONException e) {
            // A missing key leaves urlStream unset or not rewritten, and the partly filled model
            // is still returned rather than null.
            Log.d(e);
        }

        return liveModel;
    }

}
