/*
 * Keeps per-day launch counts and tag-goal progress as JSON text in shared preferences under
 * run_counter and tag_goal. Constructing an instance compares the installed versionCode with the
 * stored one and resets run_counter to an empty array on an upgrade. incrementRunCounter and
 * getRunCounter share one day-keyed array. saveTagsGoal, called statically from MainApi's parser,
 * stores the goal groups that checkTagVideo then advances. Every public method first checks the
 * static isWork flag and does nothing when it is false.
 */
package ru.synovia.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.synovia.model.MetadataModel;
import ru.synovia.utils.AlertMessage;
import ru.synovia.utils.Utils;

import trikita.log.Log;

public class GoalStorageApi {

    private Context mContext;
    /**
     * Static, so it gates every instance and the static saveTagsGoal alike. A boolean field starts
     * false, and while it is false getRunCounter returns 0 and the other methods return at once.
     */
    private static boolean isWork;

    @SuppressLint("CommitPrefEdits")
    public GoalStorageApi(Context context) {
        this.mContext = context;
        if(!isWork)return;
        // isNewVersion also stores the current versionCode, so only the first construction after
        // an upgrade resets the counter.
        if (isNewVersion()) {
            setDefaultGoal();
        }

    }

    @SuppressLint("CommitPrefEdits")
    private void setVersionApp() {
        if(!isWork)return;
        int versionCode = 0;
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Utils.getSharedPreferencesEditor(mContext)
                .putInt("versionCode", versionCode).commit();
    }

    private boolean isNewVersion() {
        if(!isWork)return false;
        int versionCode = 0;
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = 0;
            e.printStackTrace();
        }

        // Read before setVersionApp overwrites it, because in the other order the codes would
        // always compare equal. Example: stored 12 and installed 13 gives true; a first install
        // reads the default 0, so any positive code counts as new.
        int storageVersion = Utils.getSharedPreferences(mContext).getInt(
                "versionCode", 0);

        setVersionApp();

        if (versionCode > storageVersion) {
            return true;
        } else {
            return false;
        }

    }

    private void setDefaultGoal() {
        setDefaultRunCounter();
    }

    @SuppressLint("CommitPrefEdits")
    private void setDefaultRunCounter() {
        Utils.getSharedPreferencesEditor(mContext)
                .putString("run_counter",
                        "[]").commit();
    }

    @SuppressLint("CommitPrefEdits")
    public void incrementRunCounter() {
        if(!isWork)return;
        try {

            JSONArray jsonArray = new JSONArray(Utils
                    .getSharedPreferences(mContext).getString(
                            "run_counter", "[]"));
            boolean isDay = false;

            for (int i = 0; i < jsonArray.length(); i++) {

                // Example: on day 19001 with [{"19000":2},{"19001":5}] the second entry becomes 6.
                // On a day with no entry, {day:1} is appended, so entries stay in day order, one
                // per day.
                if (jsonArray.getJSONObject(i).has(getNowDate())) {

                    int count = jsonArray.getJSONObject(i).getInt(getNowDate()) + 1;
                    jsonArray.getJSONObject(i).put(getNowDate(), count);
                    isDay = true;
                    break;
                }
            }

            if (!isDay) {
                JSONObject jo = new JSONObject().put(getNowDate(), 1);
                jsonArray.put(jo);
            }

            Utils.getSharedPreferencesEditor(mContext)
                    .putString("run_counter", jsonArray.toString())
                    .commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // номер текущего дня от начала эпохи
    private String getNowDate() {

        // Integer division of the epoch milliseconds counts UTC days, so the key changes at UTC
        // midnight; 86,400,000 ms gives "1".
        return new Date().getTime() / 1000 / 60 / 60 / 24 + "";
    }

    public int getRunCounter(int useperiod) {
        if(!isWork)return 0;
        int now = Integer.valueOf(getNowDate());

        int counter = 0;

        try {
            JSONArray jsonArray = new JSONArray(Utils
                    .getSharedPreferences(mContext).getString(
                            "run_counter", "[]"));

            // Sums today and the useperiod-1 days before it: useperiod 3 on day 19001 adds keys
            // 19001, 19000 and 18999, and a useperiod of 0 or less sums nothing.
            for (int j = 0; j < useperiod; j++) {

                for (int i = 0; i < jsonArray.length(); i++) {

                    if (jsonArray.getJSONObject(i).has(now+"")) {

                        counter += jsonArray.getJSONObject(i).getInt(now+"");
                    }
                }

                now--;
            }

            // Keeps only the last useperiod entries, which are the most recently recorded days.
            // Five entries with useperiod 3 keep indices 2 to 4, and useperiod 0 empties the
            // store.
            if (jsonArray.length() > useperiod) {
                JSONArray jsonArrayNew = new JSONArray();
                for (int i = jsonArray.length() - useperiod; i < jsonArray
                        .length(); i++) {

                    jsonArrayNew.put(jsonArray.getJSONObject(i));

                }
                Utils.getSharedPreferencesEditor(mContext)
                        .putString("run_counter",
                                jsonArrayNew.toString()).commit();
            }

        } catch (JSONException e) {
            Log.e(e);
        }

        Log.d("run counter", counter);
        return counter;
    }


    /**
     * The first save builds one object per group with need_count, now_count 0 and the tags. Later
     * saves overwrite need_count and tags by index but keep each now_count, so progress survives
     * refreshed goals.
     */
    @SuppressLint("CommitPrefEdits")
    public static void saveTagsGoal(Context context, List<MetadataModel.GoalTagModel> listTag) {
        if(!isWork)return;
        try {
            JSONArray jsonArray = new JSONArray(Utils.getSharedPreferences(context).getString(
                    "tag_goal", "[]"));
            JSONArray jal;
            if (jsonArray.length() == 0) {
                for (int i = 0; i < listTag.size(); i++) {
                    JSONObject jo = new JSONObject();

                    jo.put("need_count", listTag.get(i).count);
                    jo.put("now_count", 0);
                    jal = new JSONArray();
                    for (int j = 0; j < listTag.get(i).tags.size(); j++) {
                        Log.d("saveTagsGoal", i, j, listTag.get(i).tags.get(j));
                        jal.put(listTag.get(i).tags.get(j));
                    }
                    jo.put("tags", jal);
                    jsonArray.put(jo);
                }
            } else {
                // Loops over the stored groups, so listTag needs at least that many entries;
                // MainApi passes five.
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonArray.getJSONObject(i).put("need_count", listTag.get(i).count);
                    jal = new JSONArray();
                    for (int j = 0; j < listTag.get(i).tags.size(); j++) {
                        Log.d("saveTagsGoal", i, j, listTag.get(i).tags.get(j));
                        jal.put(listTag.get(i).tags.get(j));
                    }
                    jsonArray.getJSONObject(i).put("tags", jal);
                }
            }
            Log.d("saveTagsGoal", jsonArray.toString());
            Utils.getSharedPreferencesEditor(context).putString("tag_goal",
                    jsonArray.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void checkTagVideo(List<String> tags){
        if(!isWork)return;
        try {

            // If tag_goal was never saved, the empty default does not parse, so control goes to
            // the catch and nothing is written.
            JSONArray jsonArray = new JSONArray(
                    Utils.getSharedPreferences(mContext).getString(
                            "tag_goal", ""));

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                boolean finish = false;

                // The first video tag equal to any group tag adds 1 to now_count, shows an alert
                // with the tag, new count, need_count and group index, and ends both inner loops.
                // A group therefore gains at most 1 per call.
                for (int j = 0; j < jo.getJSONArray("tags").length(); j++) {
                    for (int k = 0; k < tags.size(); k++) {
                        if (tags.get(k).equals(jo.getJSONArray("tags").getString(j))) {
                            int nowCount = jo.getInt("now_count")+1;
                            jo.put("now_count",nowCount);
                            new AlertMessage(
                                    mContext,
                                    "Совпадение тег (" + tags.get(k)
                                            + ") уже сопадений " + nowCount+ " из " + jo.getInt("need_count")
                                            + ", группа тегов №" + i);
                            finish = true;
                            break;
                        }
                    }
                    if (finish) {
                        break;
                    }
                }

            }
            Log.d("saveTagsGoal",jsonArray.toString());
            // jo is the array's own element, so its updated count is part of what gets saved.
            Utils.getSharedPreferencesEditor(mContext)
                    .putString("tag_goal", jsonArray.toString()).commit();
        } catch (JSONException e) {
            Log.e(e);
        }

    }
}
