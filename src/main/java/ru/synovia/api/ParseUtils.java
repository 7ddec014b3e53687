/*
 * Static helpers that read the shared parts of the API's JSON responses: the total item count, a
 * map from picture preset to URL, and the metadata block. The count and metadata readers log and
 * swallow parse errors. The picture reader throws them to its caller.
 */
package ru.synovia.api;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.synovia.model.MetadataModel;

import trikita.log.Log;

public class ParseUtils {

    /**
     * Reads totalCount from inside a pagination object if there is one, otherwise from the top
     * level; returns 0 when the body isn't JSON or the key is missing.
     */
    public static int parsePagination(final String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            if(jsonObject.has("pagination")){
                JSONObject pagination = jsonObject.getJSONObject("pagination");
                return pagination.getInt("totalCount");
            }else{
                return jsonObject.getInt("totalCount");
            }
        } catch (JSONException e) {
            Log.e(e);
        }
        return 0;
    }

    public static Map<String, String> parsePictures(JSONArray sizes) throws JSONException {
        Map<String, String> pictures = new HashMap<>();
        for(int i = 0; i < sizes.length(); i++){
            // A repeated preset keeps the URL of the later entry; an empty array gives an empty
            // map.
            pictures.put(sizes.getJSONObject(i).getString("preset"),sizes.getJSONObject(i).getString("url"));
        }
        return pictures;
    }

    /**
     * Never returns null; on a parse error the model keeps its default field values, and errorType
     * is filled only when the key is present.
     */
    public static MetadataModel parseMetadata(String response){
        MetadataModel metadataModel = new MetadataModel();
        try {
            JSONObject jsonObject = new JSONObject(response);
            metadataModel.code = jsonObject.getJSONObject("metadata").getInt("code");
            if(jsonObject.getJSONObject("metadata").has("errorType")){
                metadataModel.errorType = jsonObject.getJSONObject("metadata").getString("errorType");
            }
        } catch (JSONException e) {
            Log.e(e);
        }
        return metadataModel;
    }

}
