/*
 * Serializable root aggregate of categories, TV programme, metadata, promo blocks and channel
 * info; only programme and metadata start non-null.
 */
package ru.synovia.model;

import java.io.Serializable;
import java.util.List;

public class MainModel implements Serializable {

	public List<CategoriesModel> categoriesModel;
	public TvProgrammModel tvProgrammModel = new TvProgrammModel();
	public MetadataModel metadataModel = new MetadataModel();
	public List<PromoblockModel> promoblockModel;
	public InfoChannel infoChannel;
}
