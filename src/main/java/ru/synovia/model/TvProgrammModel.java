/*
 * Serializable programme summary: a doubles value and a list of per-date entries.
 */
package ru.synovia.model;

import java.io.Serializable;
import java.util.List;

public class TvProgrammModel implements Serializable {

	public int doubles; // Двойной показ программы
	public List<TvpsDatesModel> tvpsDatesModelList;
}
