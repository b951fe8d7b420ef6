/*
 * Maps each category to a display label and an integer code, and looks categories up by either
 * one. Both getValue lookups scan values() in declaration order and fall back to Automotive when
 * nothing matches, so an unknown code or label silently becomes Automotive rather than failing.
 * toString returns the label, not the constant name.
 */
package com.ralvenia.spotlight.jalise.models;

public enum CategoryType {
    Automotive("Automotive", 1),
    BuildingAndMaintence("Building & Maintenance", 2),
    Services("Services", 3),
    GardenAndHome("Garden & Home", 4),
    HealthAndBeauty("Beauty", 5),
    RealEstateAndProperty("Real Estate & Property", 6),
    SportHobbiesAndFitness("Health & Wellness", 7),
    TravelAccommodation("Travel / Accommodation", 8),
    Transportation("Transportation", 9),
    Entertainment("Entertainment", 10),
    ShoppingAndConvinenceStore("Shopping & Convenience Store", 11),
    Scam("Scam", 12),
    Education("Education", 13),
    Government("Government", 14),
    /**
     * Codes are not contiguous: getValue(999) returns Derivative, while getValue(15) falls through
     * to Automotive.
     */
    Derivative("Derivative", 999);

    private int value;
    private String stringValue;
    CategoryType(String text, int val) {
        this.value = val;
        this.stringValue = text;
    }

    public boolean Compare(int i) {
        return this.value == i;
    }

    public boolean Compare(String txt) {
        // Matching is exact and case-sensitive against the label, not the constant name:
        // getValue("Beauty") gives HealthAndBeauty, but getValue("HealthAndBeauty") or a null
        // string gives the Automotive default.
        return this.stringValue.equals(txt);
    }

    public static CategoryType getValue(int val) {
        for (CategoryType p : CategoryType.values()) {
            if (p.Compare(val)) {
                return p;
            }
        }
        // Default:
        return CategoryType.Automotive;
    }

    public static CategoryType getValue(String txt) {
        for (CategoryType p : CategoryType.values()) {
            if (p.Compare(txt)) {
                return p;
            }
        }
        // Default:
        return CategoryType.Automotive;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return this.stringValue;
    }
}
