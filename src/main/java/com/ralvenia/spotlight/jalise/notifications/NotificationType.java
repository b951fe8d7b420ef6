/*
 * Maps each notification kind to a display label and an integer code, and looks kinds up by either
 * one, falling back to ReviewMade when nothing matches.
 */
package com.ralvenia.spotlight.jalise.notifications;

public enum NotificationType {
    ReviewRequest("Review Request",1),
    ReviewRequestServiced("Review Request Fulfilled",2),
    CommentOnReview("Comment Made On Review",3),
    LikeOnReview("Review Liked", 4),
    ReviewMade("You Have A New Review", 5),
    /**
     * ReviewRejected shares code 5 with ReviewMade, so getValue(5) always returns ReviewMade, the
     * first match in declaration order.
     */
    ReviewRejected("Your Review Has been Rejected", 5),
    NetworkTickle("NetworkTickle", 999);

    private int value;
    private String stringValue;
    NotificationType(String label, int val) {
        value = val;
        stringValue = label;
    }

    public boolean Compare(int other){
        return value == other ? true : false;
    }

    public boolean Compare(String txt){
        return stringValue.equals(txt);
    }

    public static NotificationType getValue(int val){
        for(NotificationType e : values()){
            if(e.Compare(val)) return e;
        }
        return ReviewMade;
    }

    /**
     * Matches the display label exactly and case-sensitively, not the constant name; for example
     * getValue("LikeOnReview") matches no label ("Review Liked" is the label) and returns
     * ReviewMade.
     */
    public static NotificationType getValue(String txt){
        for(NotificationType e : values()){
            if(e.Compare(txt)) return e;
        }
        return ReviewMade;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return stringValue;
    }
}
