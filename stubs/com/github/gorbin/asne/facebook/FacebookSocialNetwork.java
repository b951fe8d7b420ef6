// Stand-in for the social sign-in library's Facebook network (com.github.gorbin.asne.facebook), which Maven
// Central does not serve. The requested permissions are not used: sign-in is simulated by SocialNetwork.
package com.github.gorbin.asne.facebook;

import android.support.v4.app.Fragment;

import com.github.gorbin.asne.core.SocialNetwork;

import java.util.List;

public class FacebookSocialNetwork extends SocialNetwork {
    public FacebookSocialNetwork(Fragment fragment, List<String> permissions) {
        super(fragment, 4); // the network id the login screen uses
    }
}
