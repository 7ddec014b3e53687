/*
 * Serializable group with a title, a tags string and its list of brands.
 */
package ru.synovia.model;

import java.io.Serializable;
import java.util.List;

public class CategoriesModel implements Serializable{

	public String title;
	public String tags;
	public List<BrandModel> brandModelList;
    
}
