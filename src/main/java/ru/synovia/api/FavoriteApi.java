/*
 * Keeps the user's favorite brands as a JSON array in shared preferences under "favorite". Each
 * entry holds the brand id and the brand serialized by DBUtils. A static in-memory array is loaded
 * on first use, and every add or remove writes the whole array back with a synchronous commit.
 * Lookups and listing read the in-memory copy, so once it is loaded, later changes to the
 * preference made elsewhere are not seen.
 */
package ru.synovia.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.synovia.cash.DBUtils;
import ru.synovia.model.BrandModel;
import ru.synovia.utils.Utils;

public class FavoriteApi {
    /**
     * In-memory copy of the favorites stored in preferences; it is loaded lazily by addItem,
     * removeItem, checkItem and getList.
     */
    private static JSONArray json;


    /**
     * Appends without checking for an existing entry, so adding the same id twice stores two
     * entries.
     */
    public static void addItem(Context context, BrandModel brandModel) {
        if (json == null)
            json = loadJson(context);

        try {
            JSONObject brand = new JSONObject();
            brand.put("id", brandModel.id);
            brand.put("data", DBUtils.toString(brandModel));
            json.put(brand);
            saveJson(context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the first entry with the id, and saves even when none matched.
     */
    public static void removeItem(Context context, int id) {
        if (json == null)
            json = loadJson(context);
        try {
            for (int i = 0; i < json.length(); i++) {
                if (json.getJSONObject(i).getInt("id") == id) {
                    // The array is rebuilt without the entry, and the loop stops because indexes
                    // past it have shifted.
                    json = remove(i, json);
                    break;
                }
            }
            saveJson(context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean checkItem(Context context, int id) {
        if (json == null) json = loadJson(context);
        try {
            for (int i = 0; i < json.length(); i++) {
                if (json.getJSONObject(i).getInt("id") == id) return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static JSONArray loadJson(Context context) {
        JSONArray jsonList = null;
        try {
            // When nothing is stored or the text is not a JSON array, parsing fails and an empty
            // array is used.
            jsonList = new JSONArray(Utils.getSharedPreferences(context).getString("favorite", ""));
        } catch (JSONException e) {
            e.printStackTrace();
            jsonList = new JSONArray();
        }
        return jsonList;
    }

    private static void saveJson(Context context) {
        Utils.getSharedPreferencesEditor(context).putString("favorite", json.toString()).commit();
    }


    /**
     * Entries that deserialize to null are skipped. A malformed entry stops the loop, and the
     * brands read before it are returned.
     */
    public static List<BrandModel> getList(Context context) {
        if (json == null) json = loadJson(context);
        List<BrandModel> arr = new ArrayList<>();
        try {
            for (int i = 0; i < json.length(); i++) {
                BrandModel brandModel = (BrandModel) DBUtils.fromString(json.getJSONObject(i).getString("data"));
                if (brandModel != null) arr.add(brandModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arr;
    }




    // method for delete element from JSONArray
    private static JSONArray remove(final int idx, final JSONArray from) {
        // Builds a new array holding every object except the one at idx. asList skips non-object
        // elements, and entries written by addItem are always objects.
        final List<JSONObject> objs = asList(from);
        objs.remove(idx);

        final JSONArray ja = new JSONArray();
        for (final JSONObject obj : objs) {
            ja.put(obj);
        }

        return ja;
    }

    // converts JSONArray to a list of its JSONObject elements
    private static List<JSONObject> asList(final JSONArray ja) {
        final int len = ja.length();
        final ArrayList<JSONObject> result = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            // optJSONObject returns null for non-object elements, which are left out.
            final JSONObject obj = ja.optJSONObject(i);
            if (obj != null) {
                result.add(obj);
            }
        }
        return result;
    }
}
