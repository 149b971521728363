/*
 * Plain holder for one review: reviewer name, date, title and text kept as strings, plus a
 * whole-number count, each behind a getter and setter with no checks.
 */
package com.taldalix.model;

public class Rating {
    private String RatingUserName;
    private String RatingDate;
    private String RatingTitle;
    private String RatingDescription;
    /**
     * An int, unlike Product's float rating, so a half value such as 3.5 cannot be stored here.
     */
    private int RatingCount;

    public String getRatingUserName() {
        return RatingUserName;
    }

    public void setRatingUserName(String ratingUserName) {
        RatingUserName = ratingUserName;
    }

    public String getRatingDate() {
        return RatingDate;
    }

    public void setRatingDate(String ratingDate) {
        RatingDate = ratingDate;
    }

    public String getRatingTitle() {
        return RatingTitle;
    }

    public void setRatingTitle(String ratingTitle) {
        RatingTitle = ratingTitle;
    }

    public String getRatingDescription() {
        return RatingDescription;
    }

    public void setRatingDescription(String ratingDescription) {
        RatingDescription = ratingDescription;
    }

    public int getRatingCount() {
        return RatingCount;
    }

    public void setRatingCount(int ratingCount) {
        RatingCount = ratingCount;
    }
}
