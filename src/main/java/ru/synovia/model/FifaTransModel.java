/*
 * Serializable record of one broadcast item: title, time, label and two URL strings.
 */
package ru.synovia.model;

import java.io.Serializable;

public class FifaTransModel implements Serializable{
    public String title;
    public String time;
    public String liveDataUrl;
    public String directStream;
    public String label;
}
