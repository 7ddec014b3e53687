/*
 * Serializable video record whose getPicture looks up a picture URL by resolution key in its
 * pictures map.
 */
package ru.synovia.model;

import java.io.Serializable;
import java.util.Map;

public class FifaVideoModel implements Serializable{
    public int id;
    public String sources;
    public String durationHF;
    public String combinedTitle;
    public Map<String, String> pictures;

    /**
     * Gives "" for a null map, "s" for a missing or null entry, else the stored value.
     */
    public String getPicture(String resolution) {
        if (pictures != null) {
            String absoluteUrl = pictures.get(resolution);
            if (absoluteUrl == null) {
                return "s";
            }
            return absoluteUrl;
        } else {
            return "";
        }

    }
}
