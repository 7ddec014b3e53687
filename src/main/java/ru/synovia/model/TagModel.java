/*
 * Serializable tag with a title and an integer id; CategoryModel joins these ids into its tags
 * string.
 */
package ru.synovia.model;

import java.io.Serializable;

public class TagModel implements Serializable{
    public String title;
    public int id;
}
