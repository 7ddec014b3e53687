/*
 * Exercises FavoriteApi's favourites list, which it keeps in the favorite preference and as an
 * in-memory copy: adding, removing, lookup by id and reading it back. forget clears the class's
 * static json field through reflection, so the next call must read from preferences, as after a
 * restart. titles reduces the list to titles in stored order so that order and duplicates can be
 * compared.
 */
package ru.synovia.api;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ru.synovia.AppTest;
import ru.synovia.model.BrandModel;
import ru.synovia.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FavoriteApiTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void keepsTheOrderAndDuplicatesAndRemovesOnlyTheFirstMatch() throws Exception {
        FavoriteApi.addItem(context, brand(101, "Тихая гавань"));
        FavoriteApi.addItem(context, brand(202, "Утро с нами"));
        // the same id again is stored a second time
        FavoriteApi.addItem(context, brand(101, "Тихая гавань (2)"));
        // addItem appends in call order and keeps a second entry with the same id.
        assertEquals(Arrays.asList("Тихая гавань", "Утро с нами", "Тихая гавань (2)"), titles());

        // removeItem drops only the first entry with id 101; the later duplicate stays, so
        // checkItem still finds it.
        FavoriteApi.removeItem(context, 101);
        assertEquals(Arrays.asList("Утро с нами", "Тихая гавань (2)"), titles());
        assertTrue(FavoriteApi.checkItem(context, 101));
        // An unknown id leaves the list unchanged.
        FavoriteApi.removeItem(context, 999);
        FavoriteApi.removeItem(context, 101);
        assertEquals(Arrays.asList("Утро с нами"), titles());
        assertFalse(FavoriteApi.checkItem(context, 101));
    }

    @Test
    public void readsTheStoredListAfterARestartAndStartsOverFromBrokenStorage() throws Exception {
        FavoriteApi.addItem(context, brand(301, "Тайны истории"));
        forget();
        assertTrue(FavoriteApi.checkItem(context, 301));
        assertEquals(Arrays.asList("Тайны истории"), titles());

        // Invalid JSON in the preference is expected to read as an empty list, and the next add
        // replaces it.
        Utils.getSharedPreferencesEditor(context).putString("favorite", "{broken").commit();
        forget();
        assertTrue(titles().isEmpty());
        FavoriteApi.addItem(context, brand(302, "Вести недели"));
        forget();
        assertEquals(Arrays.asList("Вести недели"), titles());
    }

    /**
     * Sets anons and pictures to empty values rather than null, alongside id and title.
     */
    public static BrandModel brand(int id, String title) {
        BrandModel brand = new BrandModel();
        brand.id = id;
        brand.title = title;
        brand.anons = "";
        brand.pictures = new HashMap<>();
        return brand;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (BrandModel brand : FavoriteApi.getList(context))
            titles.add(brand.title);
        return titles;
    }

    /** Drops the in-memory copy, as a new process starts without it. */
    private static void forget() throws Exception {
        // json is a private static field, so setAccessible is needed, and set(null, null) works on
        // the static field without an instance.
        Field json = FavoriteApi.class.getDeclaredField("json");
        json.setAccessible(true);
        json.set(null, null);
    }
}
