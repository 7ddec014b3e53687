/*
 * Category with a title, id and tag list, where setting the tag list also builds tags as the tag
 * ids joined by colons.
 */
package ru.synovia.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryModel implements Serializable {
    public String title;

    public List<TagModel> tagModelList = new ArrayList<>();
    public int id;
    public String tags = "";


    public void setTagModelList(List<TagModel> tagModelList) {
        this.tagModelList = tagModelList;

        // Each id is followed by a colon, so ids 3 and 7 give "3:7:" before the trim.
        for (TagModel tagModel: tagModelList) {
            tags+=tagModel.id+":";
        }

        // drop the trailing separator
        if (!tags.isEmpty()) {
            tags = tags.substring(0,tags.length() - 1);
        }

    }
}
