/*
 * Pairs a user with an integer count; both are set once in the constructor and only read back
 * through the getters.
 */
package com.ralvenia.spotlight.jalise.notifications;

import com.ralvenia.spotlight.jalise.models.User;

public class NotificationFromUser{

    private User socialUser;
    private int count;

    public NotificationFromUser(User socialUser, int count){
        this.socialUser =socialUser;
        this.count=count;
    }

    public int getCount() {
        return count;
    }

    public User getUser() {
        return socialUser;
    }
}
