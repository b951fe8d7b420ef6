package com.ralvenia.spotlight.jalise.ui.widget.map;

/**
 * Types of maps
 */
public enum MapType {
    /**
     * Declaration order fixes each constant's ordinal, so new types should be appended at the end.
     */
    MAP_TYPE_NORMAL, MAP_TYPE_SATELLITE, MAP_TYPE_TERRAIN
}
