/*
 * Serializable pair of a date string and an integer count.
 */
package ru.synovia.model;

import java.io.Serializable;

public class TvpsDatesModel implements Serializable {

	public String date;
	public int count;

}
