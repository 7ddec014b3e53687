/*
 * Serializable pair of an integer id and a stream URL string.
 */
package ru.synovia.model;

import java.io.Serializable;

public class LiveModel implements Serializable {

	public int idForMediasope;

	public String urlStream;

}
