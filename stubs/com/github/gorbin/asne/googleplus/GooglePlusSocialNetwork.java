// Stand-in for the social sign-in library's Google+ network (com.github.gorbin.asne.googleplus), which Maven
// Central does not serve. Sign-in is simulated by SocialNetwork.
package com.github.gorbin.asne.googleplus;

import android.support.v4.app.Fragment;

import com.github.gorbin.asne.core.SocialNetwork;

public class GooglePlusSocialNetwork extends SocialNetwork {
    public GooglePlusSocialNetwork(Fragment fragment) {
        super(fragment, 3); // the network id the login screen uses
    }
}
