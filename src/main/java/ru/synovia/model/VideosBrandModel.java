/*
 * Serializable video entry with titles, duration, description, source, picture map, tags, several
 * integer ids, a type code and a share URL. Nearly every field is private behind a plain getter
 * and setter, with durationLong left public. Pictures have a setter but no getter; they are read
 * one at a time through getPicture, which follows the same lookup rules as in FifaVideoModel.
 */
package ru.synovia.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class VideosBrandModel implements Serializable {

	private String combinedTitle;
	private String duration;
	/**
	 * The only public field, set and read directly with no accessor.
	 */
	public String durationLong;
	private String anons;
	private String brandTitle;
	private String episodeTitle;
	private String sourcesVideo;
	private Map<String, String> pictures;
	private List<String> tags;

	private int idForMediascope;

	private int episodeId;
	private int brandId;
	private int videoType;
	private String shareUrl;

	public String getEpisodeTitle() {
		return episodeTitle;
	}

	public void setEpisodeTitle(String episodeTitle) {
		this.episodeTitle = episodeTitle;
	}

	public String getBrandTitle() {
		return brandTitle;
	}

	public void setBrandTitle(String brandTitle) {
		this.brandTitle = brandTitle;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getSourcesVideo() {
		return sourcesVideo;
	}

	public void setSourcesVideo(String sourcesVideo) {
		this.sourcesVideo = sourcesVideo;
	}

	public String getAnons() {
		return anons;
	}

	public void setAnons(String anons) {
		this.anons = anons;
	}

	public void setPictures(Map<String, String> pictures) {
		this.pictures = pictures;
	}

	/**
	 * For example, with pictures {"hd": url} a request for "hd" returns url and "xw" returns "s";
	 * before setPictures it returns "".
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

	public int getEpisodeId() {
		return episodeId;
	}

	public void setEpisodeId(int episodeId) {
		this.episodeId = episodeId;
	}

	public int getBrandId() {
		return brandId;
	}

	public void setBrandId(int brandId) {
		this.brandId = brandId;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	
	public String getShareUrl() {
		return shareUrl;
	}

	public void setVideoType(int videoType){
		this.videoType = videoType;
	}
	
	public int getVideoType(){
		return videoType;
	}

	public String getCombinedTitle() {
		return combinedTitle;
	}

	public void setCombinedTitle(String combinedTitle) {
		this.combinedTitle = combinedTitle;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show here.
	 */
	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public int getIdForMediascope() {
		return idForMediascope;
	}

	public void setIdForMediascope(int idForMediascope) {
		this.idForMediascope = idForMediascope;
	}

}
