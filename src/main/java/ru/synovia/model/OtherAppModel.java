/*
 * Describes an app by title, subtitle, id string and drawable icon, and also serves as a
 * catalogue: the no-arg constructor fills otherAppModels with ten fixed entries built by the
 * four-argument constructor. A caller reads that list from a catalogue object, whose own fields
 * stay null and 0.
 */
package ru.synovia.model;

import com.torrovia.russiatv1.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OtherAppModel implements Serializable {

	private String title;
	private String subtitle;
	private String appId;
	private int icon;

	/**
	 * Starts empty for every instance; only the no-arg constructor adds to it, so each entry's own
	 * list stays empty.
	 */
	public List<OtherAppModel> otherAppModels = new ArrayList<>();

	/**
	 * Adds the ten entries in a fixed order, each with an empty subtitle and an icon from the
	 * app's R.drawable resources.
	 */
	public OtherAppModel(){

		otherAppModels.add(new OtherAppModel("Россия. Телевидение и радио", "", "com.torrovia.russiatv", R.drawable.other_app_russia_tv));
		otherAppModels.add(new OtherAppModel("Вести - новости, фото, видео.", "", "com.digitala.vesti", R.drawable.other_app_vesti));
		otherAppModels.add(new OtherAppModel("Тайны следствия", "", "com.istories.puzzle", R.drawable.other_app_taini));
		otherAppModels.add(new OtherAppModel("Мульт", "", "ru.imult.mult", R.drawable.other_app_mult));
		otherAppModels.add(new OtherAppModel("Сказочный патруль", "", "com.imult.fairypatrol", R.drawable.other_app_patrol));
		otherAppModels.add(new OtherAppModel("Ми-ми-мишки. Планета творчества", "", "com.imult.bebebears2", R.drawable.other_app_mimimishki1));
		otherAppModels.add(new OtherAppModel("Волшебный фонарь", "", "com.imult.lantern", R.drawable.other_app_fonar));
		otherAppModels.add(new OtherAppModel("Бумажки", "", "com.imult.papermates", R.drawable.other_app_papermates));
		otherAppModels.add(new OtherAppModel("Ми-ми-мишки", "", "com.imult.bebebearsfree2play", R.drawable.other_app_bebebearsfree2play));
		otherAppModels.add(new OtherAppModel("Аркадий Паровозов", "", "i.mult.parovozov", R.drawable.other_app_parovozov));

	}

	/**
	 * Sets only the four fields and adds nothing to the list, unlike the no-arg form.
	 */
	public OtherAppModel(String title, String subtitle, String appId, int icon){
		this.title = title;
		this.subtitle = subtitle;
		this.appId = appId;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
