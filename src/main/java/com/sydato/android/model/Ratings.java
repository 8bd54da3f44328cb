/*
 * Holds a rating count and an average. The average is read only through its getter.
 */
package com.sydato.android.model;

/**
 * Rating summary of a guide object as the ratings API returns it.
 */
public class Ratings {
    public int numRatings;
    private float averageRating;

    public float getAverageRating() {
        return averageRating;
    }
}
