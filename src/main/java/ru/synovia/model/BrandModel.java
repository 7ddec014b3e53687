/*
 * Serializable record of one brand: id, title, text fields, a string-keyed picture map, share URL,
 * a type code and two video counts.
 */
package ru.synovia.model;

import java.io.Serializable;
import java.util.Map;

public class BrandModel implements Serializable {

	public static final int SERIAL = 0;

	public static final int PART_MOVIE = 1;
	public static final int SINGLE = 2;

	public int id; // int
	public String title;
	public String anons; // string
	public String body; // string
	public Map<String, String> pictures;

	public String shareUrl;
	public int type;
	public int countFullVideos;
	public int countVideo;

}
