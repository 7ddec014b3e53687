/*
 * Feeds hand-built JSON to ParseUtils and to the parseThreade methods of several Api classes, and
 * checks which items each parser drops when a field is missing and when it fails the whole result
 * instead. Requests that go over the network, the brand file and the main file, are answered by a
 * JDK HttpServer on a free local port; before each test its address is written to the url_server
 * preference, and the files map supplies the bodies by path. The json, array, without, brand,
 * video and data helpers build those bodies; brand and video start from a full set of fields, so a
 * test can remove exactly one.
 */
package ru.synovia.api;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.synovia.AppTest;
import ru.synovia.api.BaseApiTest.Answer;
import ru.synovia.model.BrandModel;
import ru.synovia.model.CategoryModel;
import ru.synovia.model.FifaVideoModel;
import ru.synovia.model.MainModel;
import ru.synovia.model.PromoblockModel;
import ru.synovia.model.VideosBrandModel;
import ru.synovia.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** ParseUtils and the required fields of the *Api parsers. */
public class ParseUtilsTest extends AppTest {
    /** The static files that the url_server setting points at: path to body, without Last-Modified. */
    private final Map<String, String> files = new HashMap<>();
    private HttpServer server;
    private Activity activity;

    @Before
    public void startFiles() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress reads back once the server is
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            // Each test must put every path it requests into files before making the request.
            byte[] body = files.get(x.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The length passed is the byte count of the UTF-8 body, which is larger than the
            // character count for the Cyrillic text.
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        // A plain Activity serves as the context for the Api objects and for the preferences.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.getSharedPreferencesEditor(activity).putString("url_server", "http://localhost:" + server.getAddress().getPort() + "/").commit();
    }

    @After
    public void stopFiles() {
        // A delay of 0 stops the server at once and frees the port for the next test.
        server.stop(0);
    }

    @Test
    public void topLevelOrMissingTotalsMissingMetadataAndPictures() throws Exception {
        // totalCount is read at the top level; an empty body gives 0.
        assertEquals(9, ParseUtils.parsePagination("{\"totalCount\":9}"));
        assertEquals(0, ParseUtils.parsePagination(""));
        // Without a code field, code defaults to 0.
        assertEquals(0, ParseUtils.parseMetadata("{}").code);
        // parsePictures maps each entry's preset to its url.
        assertEquals("u", ParseUtils.parsePictures(array(json("preset", "lw", "url", "u"))).get("lw"));
    }

    @Test
    public void brandFileDropsABrandMissingAFieldAndPassesTheBodysMetadata() throws Exception {
        // Brand 3 lacks shareURL and should be dropped; the other three stay, and metadata and the
        // total come from the body.
        files.put("/r1_cat.json", json("metadata", json("code", 500, "errorType", "Сбой"), "pagination", json("totalCount", 4),
                "brands", array(brand(1, "serial", 5), brand(2, "date", 3), without(brand(3, "serial", 2), "shareURL"),
                        brand(4, "series", 1))).toString());
        final Answer<ArrayList<BrandModel>> answer = new Answer<>();
        new BrandsApi<ArrayList<BrandModel>>(activity).get(null, answer);
        // Polls until the callback has filled the answer.
        waitFor(answer::done);
        List<Integer> ids = new ArrayList<>(), types = new ArrayList<>();
        for (BrandModel brand : answer.result) {
            ids.add(brand.id);
            types.add(brand.type);
        }
        assertEquals(Arrays.asList(1, 2, 4), ids);
        // sortBy maps serial to 0, date to 1 and series to 2, as brands 1, 2 and 4 show.
        assertEquals(Arrays.asList(0, 1, 2), types);
        // The total is 4 from pagination, although only three brands remain.
        assertEquals(4, answer.total);
        assertEquals("Сбой", answer.metadata.errorType);
        assertEquals(500, answer.metadata.code);
    }

    @Test
    public void mainFileSectionsFailApart() throws Exception {
        // The metadata has full fields, but the channel section is expected to fail alone, leaving
        // infoChannel null while the categories still parse.
        JSONObject main = json("metadata", json("time", 1, "server_status", 1, "error_code", 0, "update_period", 600,
                "fifaMode", "1", "fifaIsOn", 0, "buffering_time_error_report", 10),
                "channel", json("title", "T", "logoUrl", "u"),
                "categories", array(json("title", "Кино", "tags", array(json("id", "8")), "brands", array(without(brand(1, "date", 2), "sortBy")))));
        // A stale ad tag is seeded to show that parsing the main file rewrites ad_tag_1, to an
        // empty string when the metadata carries none.
        Utils.getSharedPreferencesEditor(activity).putString("ad_tag_1", "old").commit();
        MainModel model = mainFile(main);
        assertNull(model.infoChannel);
        assertEquals("8", model.categoriesModel.get(0).tags);
        // The category's brand lacks sortBy but is kept, unlike in the single-brand parser.
        assertEquals(1, model.categoriesModel.get(0).brandModelList.get(0).id);
        assertEquals("", Utils.getSharedPreferences(activity).getString("ad_tag_1", null));

        // With server_status 0 the categories are expected not to be parsed at all.
        main.getJSONObject("metadata").put("server_status", 0);
        assertNull(mainFile(main).categoriesModel);
    }

    @Test
    public void videoListSkipsItemsWithoutAStreamAndFailsWholeOnAMissingField() throws Exception {
        VideosBrandApi<ArrayList<VideosBrandModel>> api = new VideosBrandApi<>(activity);
        // Video 2 has no sources and is skipped; video 3 has no pictures but stays.
        List<VideosBrandModel> list = api.parseThreade(data(video(1, "Часть 2"), without(video(2, "Часть 3"), "sources"),
                without(video(3, "Часть 1"), "pictures")));
        assertEquals(2, list.size());
        // The first item is video 3, which was listed last, so the result does not keep input
        // order.
        assertEquals("Часть 1", list.get(0).getEpisodeTitle());
        // A missing duration, unlike missing sources, empties the whole list.
        assertEquals(0, api.parseThreade(data(video(1, "A"), without(video(2, "B"), "duration"))).size());
    }

    @Test
    public void singleModelsAndTheFifaPageFailWholeOnAMissingField() throws Exception {
        // A single brand without sortBy yields null.
        assertNull(new BrandApi<BrandModel>(activity).parseThreade(json("data", without(brand(1, "date", 2), "sortBy")).toString()));
        EpisodeApi<VideosBrandModel> episodes = new EpisodeApi<>(activity);
        // An episode without pictures and sources still parses, but one without durationHF gives
        // null.
        assertNotNull(episodes.parseThreade(data(without(without(video(1, "A"), "pictures"), "sources"))));
        assertNull(episodes.parseThreade(data(without(video(1, "A"), "durationHF"))));
        FifaVideoApi fifa = new FifaVideoApi(activity);
        assertEquals(1, fifa.parseThreade(data(video(1, "A"))).size());
        // One broken video makes the whole fifa page null, whereas the page with one whole video
        // gives a list of size 1.
        assertNull(fifa.parseThreade(data(video(1, "A"), without(video(2, "B"), "durationHF"))));
    }

    @Test
    public void menuAndPromoblocksSkipABrokenItemWhileSearchStopsAtIt() throws Exception {
        // Menu item 2 has no title and is skipped, leaving items 1 and 3.
        List<CategoryModel> menu = new MenuApi<ArrayList<CategoryModel>>(activity).parseThreade(data(
                json("id", 1, "title", "A"), json("id", 2), json("id", 3, "title", "C", "tags", array(json("id", 8, "title", "Кино")))));
        assertEquals(2, menu.size());
        // Index 1 is item 3, whose tag keeps its title.
        assertEquals("Кино", menu.get(1).tagModelList.get(0).title);
        // Search stops at brand 2, which lacks body, so brand 3 after it is lost too and only
        // brand 1 remains.
        List<BrandModel> found = new SearchApi<ArrayList<BrandModel>>(activity).parseThreade(data(brand(1, "date", 2),
                without(brand(2, "date", 2), "body"), brand(3, "date", 2)));
        assertEquals(1, found.size());
        JSONObject promo = json("pictures", json("sizes", json("promo", json("url", "u"))));
        // The empty object between the two promos is skipped, leaving 2.
        List<PromoblockModel> promos = new PromoblocksApi<ArrayList<PromoblockModel>>(activity).parseThreade(data(promo, json(), promo));
        assertEquals(2, promos.size());
    }

    private MainModel mainFile(JSONObject body) throws Exception {
        // Serves the body as the main file, then returns whatever MainApi delivers to the answer.
        files.put("/r1_main.json", body.toString());
        final Answer<MainModel> answer = new Answer<>();
        new MainApi<MainModel>(activity).request(answer);
        waitFor(answer::done);
        return answer.result;
    }

    private static JSONObject brand(int id, String sortBy, int fullVideos) throws JSONException {
        // countVideos equals fullVideos; pictures holds one entry with empty sizes.
        return json("id", id, "title", "B" + id, "anons", "a", "body", "b", "countFullVideos", fullVideos,
                "countVideos", fullVideos, "sortBy", sortBy, "shareURL", "s", "picturesUrl", array(),
                "pictures", array(json("sizes", array())));
    }

    private static JSONObject video(int id, String title) throws JSONException {
        // episodeId equals id, and the stream url sits under sources.m3u8.auto.
        return json("id", id, "episodeId", id, "brandId", 1, "videoType", 1, "anons", "a", "episodeTitle", title,
                "combinedTitle", title, "brandTitle", "B", "duration", 60, "durationHF", "00:01:00", "shareURL", "s",
                "tags", array(), "pictures", json("sizes", array()), "sources", json("m3u8", json("auto", "http://v/" + id)));
    }

    private static JSONObject without(JSONObject object, String field) {
        // Removes the field in place and returns the same object, so calls can nest.
        object.remove(field);
        return object;
    }

    private static String data(Object... items) throws JSONException {
        return json("data", array(items)).toString();
    }

    private static JSONObject json(Object... keysAndValues) throws JSONException {
        JSONObject object = new JSONObject();
        // Takes arguments two at a time as key and value; an odd count throws
        // ArrayIndexOutOfBoundsException, and a key that is not a String throws
        // ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2)
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return object;
    }

    private static JSONArray array(Object... items) {
        // Goes through a list so the items become array elements; no items gives an empty array.
        return new JSONArray(Arrays.asList(items));
    }
}
