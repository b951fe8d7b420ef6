// Stand-in for the social sign-in library's Twitter network (com.github.gorbin.asne.twitter), which Maven Central
// does not serve. The consumer key, secret and callback URL are not used: sign-in is simulated by SocialNetwork.
package com.github.gorbin.asne.twitter;

import android.support.v4.app.Fragment;

import com.github.gorbin.asne.core.SocialNetwork;

public class TwitterSocialNetwork extends SocialNetwork {
    public TwitterSocialNetwork(Fragment fragment, String consumerKey, String consumerSecret, String callbackURL) {
        super(fragment, 1); // the network id the login screen uses
    }
}
