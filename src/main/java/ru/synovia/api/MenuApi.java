/*
 * Requests the channel's menu categories, building the URL from the channel id in Settings, and
 * parses the data array into a list of CategoryModel with optional tags. Parsing never returns
 * null: a bad item is dropped and a bad envelope yields an empty list.
 */
package ru.synovia.api;

import android.app.Activity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.synovia.model.CategoryModel;
import ru.synovia.model.TagModel;
import ru.synovia.utils.Settings;

import trikita.log.Log;

public class MenuApi<T extends Serializable> extends BaseApi<T> {

    public MenuApi(Activity activity) {
        super(activity);
    }

    public void request(final ICallBackTApi<T> callBackApi) {
        String url = "http://api.tvchannel.example/api/v1/menu/channels/"
                + Settings.getIdChannel(mActivity) + "/?type=1";
        Log.d(url);
        baseRequest(url, callBackApi);
    }

    @Override
    public T parseThreade(String response) {
        List<CategoryModel> categoryModels = new ArrayList<CategoryModel>();
        try {
            JSONObject jsonCategories = new JSONObject(response);
            JSONArray listMenu = jsonCategories.getJSONArray("data");
            for (int i = 0; i < listMenu.length(); i++) {
                try {
                    CategoryModel categoryModel = new CategoryModel();
                    categoryModel.id = listMenu.getJSONObject(i).getInt("id");
                    categoryModel.title = listMenu.getJSONObject(i).getString("title");
                    // Tags are applied only when the key exists, is not null and yields at least
                    // one tag; otherwise the category keeps its default tag list.
                    if (listMenu.getJSONObject(i).has("tags") &&
                            !listMenu.getJSONObject(i).isNull("tags")) {

                        JSONArray tagsJsonArray = listMenu.getJSONObject(i).getJSONArray("tags");
                        List<TagModel> listTagModel = new ArrayList<TagModel>();
                        for (int j = 0; j < tagsJsonArray.length(); j++) {
                            TagModel tagModel = new TagModel();
                            tagModel.id = tagsJsonArray.getJSONObject(j).getInt("id");
                            tagModel.title = tagsJsonArray.getJSONObject(j).getString("title");
                            listTagModel.add(tagModel);
                        }
                        if (listTagModel.size() > 0)
                            categoryModel.setTagModelList(listTagModel);
                    }
                    // A category is added only after all its fields and tags parse, so a failure
                    // inside one tag discards that whole category while neighbouring items are
                    // kept.
                    categoryModels.add(categoryModel);
                } catch (JSONException e) {
                    // некорректный пункт меню пропускается
                }
            }

        } catch (JSONException e) {
            // Reached only when the response is not an object with a data array; the empty list is
            // returned.
            Log.e(e);
        }

        return (T) categoryModels;
    }

}
