/*
 * Picks the live stream id of the broadcast double that matches the device's hour offset from the
 * server clock. The public request first settles the base live id: with a saved server status of 0
 * it keeps the current id, otherwise it asks MainApi for channel info. The private request then
 * fetches the live data without cache. parseThreade reads the server time, getOffsetTimeZone turns
 * it into an hour offset, and the double whose title matches that offset gives the returned id.
 * liveid and live_stream_type are instance state written by both request paths.
 */
package ru.synovia.api;

import android.app.Activity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.synovia.model.MainModel;
import ru.synovia.model.MetadataModel;
import ru.synovia.utils.Utils;

import trikita.log.Log;

public class DoublesApi extends BaseApi<Integer> {

    /**
     * Base live id whose doubles are fetched; replaced by the channel info's id when MainApi
     * returns one.
     */
    int liveid = 2961;//default id value
    private int live_stream_type = 2;

    public DoublesApi(Activity activity) {
        super(activity);
    }

    /**
     * Requests the live id. If the saved server status is 0, live_stream_type is forced to 1;
     * otherwise live id and live_stream_type are taken from the channel info of MainApi.
     * @param callBackTApi receives the live id
     */
    public void request(final ICallBackTApi<Integer> callBackTApi) {
        // The status defaults to 1 when nothing is saved, so the MainApi path is the default.
        Log.d("server_status", Utils.getSharedPreferences(mActivity).getInt("server_status", 1));
        if (Utils.getSharedPreferences(mActivity).getInt("server_status", 1) == 0) {
            this.live_stream_type = 1;
            request(live_stream_type, callBackTApi);
        } else {
            new MainApi<MainModel>(mActivity).request(new ICallBackTApi<MainModel>() {
                @Override
                public void onException(RequestException requestException) {
                    callBackTApi.onException(requestException);
                }

                @Override
                public void onComplete(MainModel data, int typeLoading, MetadataModel metadata) {
                    Log.d("result", String.valueOf(data != null ? data.infoChannel : null));
                    // When channel info is missing, the previous liveid and stream type are kept
                    // and the request still goes ahead.
                    if (data != null && data.infoChannel != null) {
                        liveid = data.infoChannel.liveId;
                        live_stream_type = data.infoChannel.live_stream_type;
                    }
                    Log.d("live_stream_type",  live_stream_type);
                    request(live_stream_type, callBackTApi);
                }
            });
        }
    }

    private void request(int live_stream_type, ICallBackTApi<Integer> callBackTApi) {
        this.live_stream_type = live_stream_type;
        // A channel info id of 0 falls back to the default, so the URL always names a non-zero
        // live id.
        if (liveid == 0) liveid = 2961;
        baseRequestNoCash("http://player.torrovia.com/iframe/datalive/id/" + liveid, callBackTApi);
    }

    @Override
    public Integer parseThreade(String strJson) {
        // 0 euro, 1 doubl +1, 2 doubl +2, 3 doubl +3, 4 doubl +4, 5 doubl +5, 6 doubl +6, 7 doubl +7, 8 doubl +8, 9 doubl +9
        int live_id = 0;
        try {
            JSONObject data = new JSONObject(strJson);
            // The offset comes from the server's reported time. A missing "time" field throws, and
            // the method returns 0.
            int diferentTime = getOffsetTimeZone(data.getString("time"));
            Log.d("diferentTime", diferentTime);
            if (data.has("data") && !data.isNull("data")) {
                JSONObject doubles = data.getJSONObject("data");
                if (doubles.has("doubles") && !doubles.isNull("doubles")) {
                    JSONArray doublesList = doubles.getJSONArray("doubles");
                    // Every double is scanned. If none matches the offset, live_id stays 0, and if
                    // several match, the last one wins. Offsets outside 0 to 9 never match.
                    for (int i = 0; i < doublesList.length(); i++) {
                        String title = doublesList.getJSONObject(i).getString("title");
                        Log.d("title", title);
                        if(diferentTime == 0 && title.equals("Европейский дубль")) live_id = doublesList.getJSONObject(i).getInt("live_id");
                        if(diferentTime == 1 && title.equals("Дубль +1")) live_id = doublesList.getJSONObject(i).getInt("live_id");
                        if(diferentTime == 2 && title.equals("Дубль +2")) live_id = doublesList.getJSONObject(i).getInt("live_id");
                        if(diferentTime == 3 && title.equals("Дубль +3")) live_id = doublesList.getJSONObject(i).getInt("live_id");
                        if(diferentTime == 4 && title.equals("Дубль +4")) live_id =doublesList.getJSONObject(i).getInt("live_id");
                        if(diferentTime == 5 && title.equals("Дубль +5")) live_id = doublesList.getJSONObject(i).getInt("live_id");
                        if(diferentTime == 6 && title.equals("Дубль +6")) live_id = doublesList.getJSONObject(i).getInt("live_id");
                        if(diferentTime == 7 && title.equals("Дубль +7")) live_id = doublesList.getJSONObject(i).getInt("live_id");
                        if(diferentTime == 8 && title.equals("Дубль +8")) live_id = doublesList.getJSONObject(i).getInt("live_id");
                        if(diferentTime == 9 && title.equals("Дубль +9")) live_id = doublesList.getJSONObject(i).getInt("live_id");
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(e);
        }
        Log.d("live_id", live_id);
        return live_id;
    }

    /**
     * Returns whole hours between now and the parsed server time, minus 3. Minute counts are
     * subtracted and divided by 60 with truncation: a gap of 270 minutes gives 4, and 4 minus 3 is
     * 1. A string that fails to parse yields 0.
     */
    private int getOffsetTimeZone(String dataString) {
        int rez = 0;
        // The pattern has no zone, so the text is read in the device's default time zone.
        // Locale.US makes day and month names parse in English.
        SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.US);
        try {
            Date date = format.parse(dataString);
            Date currentDate = new Date();
            rez = (int)(((currentDate.getTime()/ 1000 / 60) -  (date.getTime() / 1000 / 60)) / 60) - 3; //-3 смещение дат на серверах
            Log.d("Time zone", date, rez);
        } catch (ParseException e) {
            Log.e("Time zone", e);
        }
        return rez;
    }

}
