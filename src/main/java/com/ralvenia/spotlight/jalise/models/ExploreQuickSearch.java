package com.ralvenia.spotlight.jalise.models;

import java.io.Serializable;

/**
 * A quick-search entry of the home screen. icon and color are resource ids (color 0 means no
 * tint); type is a category id or one of the Constants NEAREST, TRENDING, TOP_PICKS, ALL.
 */
public class ExploreQuickSearch implements Serializable {

    private String shortName;
    private String longName;
    private int icon;
    private int color;
    private int type;

    public String getShortName() { return shortName; }
    public void setShortName(String shortName) { this.shortName = shortName; }
    public String getLongName() { return longName; }
    public void setLongName(String longName) { this.longName = longName; }
    public int getIcon() { return icon; }
    public void setIcon(int icon) { this.icon = icon; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}
