package ru.synovia.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One programme of the TV schedule, filled by TvpsChannelApi.
 */
public class TvpsModel implements Serializable {

    /**
     * The first hour:minute pair, with a 1- or 2-digit hour. A dotted date has no colon, so it
     * can't match.
     */
    private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{2})");

    // Before 6 AM server time the list belongs to the previous day
    public boolean previewDay;
    public Calendar serverTime;

    private int id;
    private String title;
    private String anons;
    private String time;
    private boolean inAir;
    private Map<String, String> pictures;
    private int brandId;
    private boolean hasManySeries;
    private int episodeId;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAnons() {
        return anons;
    }

    public void setAnons(String anons) {
        this.anons = anons;
    }

    /** Takes tvDateStart as sent, e.g. "14.06.2018 05:30:00". */
    public void setTime(String time) {
        this.time = time;
    }

    /** The start as "HH:mm": the first hour:minute in tvDateStart, e.g. "05:30"; "" when it has none. */
    public String getTime() {
        // A null time gives "".
        Matcher m = time == null ? null : TIME.matcher(time);
        if (m == null || !m.find())
            return "";
        // find() takes the leftmost match, so "05:30:00" yields 05 and 30, not 30:00. The hour is
        // zero-padded, so "5:30" becomes "05:30".
        return String.format(Locale.US, "%02d:%s", Integer.parseInt(m.group(1)), m.group(2));
    }

    public boolean isInAir() {
        return inAir;
    }

    public void setInAir(boolean inAir) {
        this.inAir = inAir;
    }

    public void setPictures(Map<String, String> pictures) {
        this.pictures = pictures;
    }

    /** As VideosBrandModel.getPicture: "" without a picture map, "s" when the preset is missing. */
    public String getPicture(String preset) {
        // An empty map still takes this branch and returns "s" for every preset.
        if (pictures != null) {
            String absoluteUrl = pictures.get(preset);
            if (absoluteUrl == null) {
                return "s";
            }
            return absoluteUrl;
        } else {
            return "";
        }
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public boolean isHasManySeries() {
        return hasManySeries;
    }

    public void setHasManySeries(boolean hasManySeries) {
        this.hasManySeries = hasManySeries;
    }

    public int getEpisodeId() {
        return episodeId;
    }

    public void setEpisodeId(int episodeId) {
        this.episodeId = episodeId;
    }
}
