// Stand-in for the social sign-in library's manager (com.github.gorbin.asne.core.SocialNetworkManager), which Maven
// Central does not serve. A headless support Fragment holding the networks; once it is created it reports them
// initialised on the main thread. It is retained so that its networks survive a configuration change.
package com.github.gorbin.asne.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SocialNetworkManager extends Fragment {

    public interface OnInitializationCompleteListener {
        void onSocialNetworkManagerInitialized();
    }

    private final List<SocialNetwork> socialNetworks = new ArrayList<>();
    private OnInitializationCompleteListener onInitializationCompleteListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (onInitializationCompleteListener != null) {
                onInitializationCompleteListener.onSocialNetworkManagerInitialized();
            }
        });
    }

    public void addSocialNetwork(SocialNetwork socialNetwork) {
        socialNetworks.add(socialNetwork);
    }

    /** The network with the given id, or null when none was added. */
    public SocialNetwork getSocialNetwork(int socialNetworkID) {
        for (SocialNetwork socialNetwork : socialNetworks) {
            if (socialNetwork.getID() == socialNetworkID) {
                return socialNetwork;
            }
        }
        return null;
    }

    public List<SocialNetwork> getInitializedSocialNetworks() {
        return new ArrayList<>(socialNetworks);
    }

    public void setOnInitializationCompleteListener(OnInitializationCompleteListener listener) {
        onInitializationCompleteListener = listener;
    }
}
