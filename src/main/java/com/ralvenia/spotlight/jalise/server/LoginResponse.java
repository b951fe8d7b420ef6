package com.ralvenia.spotlight.jalise.server;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ralvenia.spotlight.jalise.models.User;

/**
 * The answer to createUser: the auth token of the new account and the stored user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResponse {

    private String token;
    private User user;

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }
}
