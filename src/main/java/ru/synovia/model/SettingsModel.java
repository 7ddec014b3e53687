/*
 * Holds three URL strings; not Serializable, unlike its sibling models.
 */
package ru.synovia.model;

public class SettingsModel {
	public String  data_url,
				   data_url_test,
				   push_token_put_url;
}
