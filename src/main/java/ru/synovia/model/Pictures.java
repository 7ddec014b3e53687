package ru.synovia.model;

import android.content.Context;
import android.content.SharedPreferences.Editor;

import java.io.Serializable;

import ru.synovia.utils.Utils;

/**
 * Picture resolution keys, with the ones used to store the cast image choice.
 */
public class Pictures implements Serializable {

	/**
	 * These fields are static but not final, so any code can change them, and that changes the
	 * keys for every caller.
	 */
	public static String HD_1080 = "hd";
	public static String PRM_1080 = "prm";
	public static String LW_480 = "lw";
	public static String XW_720 = "xw";

	/**
	 * Сохранение выбраной картинки для передачи на хромкаст.
	 * 
	 * @param context
	 * @param PicturesType тип картинки "hd, prm, lw, xw"
	 */
	public static void savePictures(Context context, String PicturesType) {
		Editor editor = Utils.getSharedPreferencesEditor(context);
		editor.putString("chromecastImg", PicturesType).commit();

	}
}
