/*
 * Plain holder pairing a BrandModel with a VideosBrandModel; both fields start null.
 */
package ru.synovia.model;

public class BrandAndEpisodeModel {

	public BrandModel brandModel;
	public VideosBrandModel videosBrandModel;

}
