/*
 * Runs social sign-in with Facebook, Twitter or Google+ through an ASNE SocialNetworkManager kept
 * as a tagged fragment, then turns the first profile received into an Android account. A button
 * click, a login success or the manager's initialization leads to requestCurrentPerson. The first
 * onRequestSocialPersonSuccess builds a User, puts it in PCCCommonCache and passes its key to
 * TaskIntentService. A local USER_CREATED_STATUS broadcast, handled only between onResume and
 * onPause, carries cache keys for the created user and the login response. setUserCreateProgress
 * then adds the account with its auth token, logs analytics, and either returns the account to the
 * caller or opens the main activity.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.github.gorbin.asne.core.SocialNetwork;
import com.github.gorbin.asne.core.SocialNetworkManager;
import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestSocialPersonCompleteListener;
import com.github.gorbin.asne.core.persons.SocialPerson;
import com.github.gorbin.asne.facebook.FacebookSocialNetwork;
import com.github.gorbin.asne.googleplus.GooglePlusSocialNetwork;
import com.github.gorbin.asne.twitter.TwitterSocialNetwork;
import com.ralvenia.spotlight.jalise.MainActivityFSq;
import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.common.PCCCommonCache;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.server.LoginResponse;
import com.ralvenia.spotlight.jalise.syncadapter.TaskIntentService;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Constants;
import com.ralvenia.spotlight.jalise.utils.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocialNetworkLoginFragment extends Fragment implements SocialNetworkManager.OnInitializationCompleteListener, OnLoginCompleteListener, OnRequestSocialPersonCompleteListener {
    //Social Network Ids for ASNE
    public static final int TWITTER = 1;
    /**
     * These ids also become the User type set in onRequestSocialPersonSuccess, which
     * setUserCreateProgress maps back to a sign-up method name.
     */
    public static final int GOOGLE_PLUS = 3;
    public static final int FACEBOOK = 4;
    /**
     * Static, and cleared when this fragment is destroyed. onCreateView still looks it up again in
     * the FragmentManager under Constants.SOCIAL_NETWORK_TAG.
     */
    public static SocialNetworkManager mSocialNetworkManager;
    private View facebook, twitter, googleplus;
    private TextView fb_text, gplus_text, twitter_text;
    private AccountManager mAccountManager;
    /**
     * Written only by setAccountAuthenticatorResult, in the add-account branch of
     * setUserCreateProgress.
     */
    private Bundle mResultBundle = null;
    /**
     * Taken from the launching intent; non-null only when AccountManager started this flow.
     */
    private AccountAuthenticatorResponse mAccountAuthenticatorResponse = null;
    /**
     * Phone number from the launching intent's "phonenumber" extra, copied onto the new User.
     */
    private String mobileNo;
    /**
     * Keeps several networks that report a profile from each starting account creation. It is set
     * on the first profile and cleared only when setUserCreateProgress fails.
     */
    private boolean loggedin = false;
    private final String TAG = getClass().getSimpleName();
    /**
     * Created in onCreateView, registered in onResume and unregistered in onPause, so broadcasts
     * sent while paused are not seen.
     */
    private BroadcastReceiver mUserCreatedReceiver;

    public static SocialNetworkLoginFragment newInstance() {
        return new SocialNetworkLoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.verification_wizard_profile, container, false);

        facebook = rootView.findViewById(R.id.facebookBtn);
        fb_text = (TextView) rootView.findViewById(R.id.fb_text);
        facebook.setOnClickListener(loginClick);

        twitter = rootView.findViewById(R.id.twitterBtn);
        twitter_text = (TextView) rootView.findViewById(R.id.twitter_text);
        twitter.setOnClickListener(loginClick);

        googleplus = rootView.findViewById(R.id.googleBtn);
        gplus_text = (TextView) rootView.findViewById(R.id.gplus_text);

        googleplus.setOnClickListener(loginClick);

        // Twitter app credentials come from string resources; the callback URL is the OAuth
        // redirect handed to TwitterSocialNetwork.
        String TWITTER_CONSUMER_KEY    = getActivity().getString(R.string.twitter_consumer_key);
        String TWITTER_CONSUMER_SECRET = getActivity().getString(R.string.twitter_consumer_secret);
        String TWITTER_CALLBACK_URL    = "oauth://spotlight";

        ArrayList<String> fbScope = new ArrayList<String>();
        fbScope.addAll(Arrays.asList("public_profile, email"));

        mobileNo = getActivity().getIntent().getStringExtra("phonenumber");

        mAccountManager = AccountManager.get(PCCApplication.context);
        // onRequestContinued tells the account manager that the request is still being handled.
        mAccountAuthenticatorResponse = getActivity().getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (mAccountAuthenticatorResponse != null) {
            mAccountAuthenticatorResponse.onRequestContinued();
        }

        // A manager left by an earlier instance of this screen is found by tag and reused, so its
        // networks are not created again.
        mSocialNetworkManager = (SocialNetworkManager) getFragmentManager().findFragmentByTag(Constants.SOCIAL_NETWORK_TAG);

        //if First Time - Initialize SocialNetworks and Show SocialNetworks for Login
        if (mSocialNetworkManager == null) {
            mSocialNetworkManager = new SocialNetworkManager();

            //Init and Add to manager FacebookSocialNetwork
            FacebookSocialNetwork fbNetwork = new FacebookSocialNetwork(this, fbScope);
            mSocialNetworkManager.addSocialNetwork(fbNetwork);

            //Init and Add to manager TwitterSocialNetwork
            TwitterSocialNetwork twNetwork = new TwitterSocialNetwork(this, TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET, TWITTER_CALLBACK_URL);
            mSocialNetworkManager.addSocialNetwork(twNetwork);

            //Init and Add to manager GooglePlusSocialNetwork
            GooglePlusSocialNetwork gpNetwork = new GooglePlusSocialNetwork(this);
            mSocialNetworkManager.addSocialNetwork(gpNetwork);

            //Initiate every network from mSocialNetworkManager
            getFragmentManager().beginTransaction().add(mSocialNetworkManager, Constants.SOCIAL_NETWORK_TAG).commit();

            mSocialNetworkManager.setOnInitializationCompleteListener(this);

        } else {
            //if manager exist - get and setup login only for initialized SocialNetworks
            if (!mSocialNetworkManager.getInitializedSocialNetworks().isEmpty()) {
                List<SocialNetwork> socialNetworks = mSocialNetworkManager.getInitializedSocialNetworks();
                for (SocialNetwork socialNetwork : socialNetworks) {
                    socialNetwork.setOnLoginCompleteListener(this);
                    socialNetwork.setOnRequestCurrentPersonCompleteListener(this);
                }
            }
        }

        mUserCreatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setUserCreateProgress(intent);
            }
        };

        return rootView;
    }

    @Override
    public void onPause() {
        // Hides the keyboard while the window still has its token, then stops listening for
        // user-created broadcasts.
        CommonStuff.hideSoftKeyBoard(getActivity(), getActivity().getWindow().getDecorView().getWindowToken());
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUserCreatedReceiver);

    }

    private void setUserCreateProgress(Intent params) {
        // Both keys default to -1 when the extra is missing. If either cache lookup gives null,
        // the first call on it throws and the catch below handles it.
        long user_key = params.getLongExtra( "com.ralvenia.spotlight.jalise.intent.CREATED_USER_KEY", -1);
        long loginresp_key = params.getLongExtra( "com.ralvenia.spotlight.jalise.intent.LOGIN_RESPONSE", -1);
        LoginResponse loginResponse = (LoginResponse) PCCCommonCache.get(loginresp_key);
        User newUser = (User) PCCCommonCache.get( user_key );

        Resources res = getActivity().getResources();

        String appname = res.getString(R.string.app_name);

        // Any exception in this block is printed and sent to Crashlytics. The activity is then
        // neither finished nor redirected, and login can be tried again.
        try {
            String access_token = loginResponse.getToken();
            // Account name is the app name and type is the sync type; that type string also serves
            // as the token type in setAuthToken below.
            Account account = new Account( appname, "com.ralvenia.spotlight.jalise.sync" );

            Bundle data = new Bundle();
            data.putString(AccountManager.KEY_ACCOUNT_NAME,appname);
            data.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.ralvenia.spotlight.jalise.sync");
            data.putString( AccountManager.KEY_AUTHTOKEN, access_token);
            Bundle userData = new Bundle();
            userData.putString( "user", newUser.id);
            data.putBundle(AccountManager.KEY_USERDATA, userData);

            // Carries the account name, type, token and user id; only the add-account branch
            // returns it to the caller.
            Intent intent = new Intent();
            intent.putExtras(data);

            mAccountManager.addAccountExplicitly( account, appname, userData );
            mAccountManager.setAuthToken(account, "com.ralvenia.spotlight.jalise.sync", access_token);

            // TWITTER and GOOGLE_PLUS get their own labels; every other type, FACEBOOK included,
            // stays "facebook".
            String SIGNUP_METHOD = "facebook";

            switch( newUser.getType() ) {
                case SocialNetworkLoginFragment.TWITTER:
                    SIGNUP_METHOD = "Twitter";
                    break;
                case SocialNetworkLoginFragment.GOOGLE_PLUS:
                    SIGNUP_METHOD = "Google+";
                    break;
                default:
                    break;
            };
            Answers.getInstance().logSignUp(new SignUpEvent()
                    .putMethod(SIGNUP_METHOD)
                    .putSuccess(true)
                    .putCustomAttribute("Phone Number", newUser.getMobileNo())
                    .putCustomAttribute("username", newUser.getName())
                    .putCustomAttribute("userID", newUser.id));

            // The launching intent decides the exit: in add-account mode the result goes back to
            // the caller, otherwise the main activity opens.
            if ( getActivity().getIntent().getBooleanExtra("IS_ADDING_ACCOUNT", false) ) {

                Log.d( "Spotlight Log: ", TAG + "> finishLogin ");
                // Stores the bundle in mResultBundle before finishing with RESULT_OK.
                setAccountAuthenticatorResult(intent.getExtras());
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                Answers.getInstance().logLogin(new LoginEvent()
                        .putMethod(SIGNUP_METHOD)
                        .putSuccess(true)
                        .putCustomAttribute("Phone Number", newUser.getMobileNo())
                        .putCustomAttribute("username", newUser.getName())
                        .putCustomAttribute("userID", newUser.id));
                Log.d( "Spotlight Log: ", TAG + ">  Launching Activity");

                // Sync is set up on the new account before any sync is requested.
                CommonStuff.configureSync(account);
                CommonStuff.requestSync( 999 );

                Log.d("Spotlight Log: ", TAG + "> Starting MainActivity");
                Intent i = new Intent(getActivity(), MainActivityFSq.class);

                // With CLEAR_TOP and SINGLE_TOP, an existing MainActivityFSq in the task closes
                // the activities above it and receives the intent through onNewIntent instead of a
                // new copy being stacked.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                final Bundle extras = new Bundle();
                i.putExtras( extras );
                startActivity(i);
                getActivity().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            // Clearing the flag lets the next profile result try account creation again.
            loggedin = false;
            Toast.makeText(getActivity(), "Login failed, please try again", Toast.LENGTH_LONG).show();
        }
    }

    private View.OnClickListener loginClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Stays 0 for an unknown view; each button maps to the id its network was registered
            // under.
            int networkId = 0;
            switch (view.getId()) {
                case R.id.facebookBtn:
                    networkId = FACEBOOK;
                    break;
                case R.id.googleBtn:
                    networkId = GOOGLE_PLUS;
                    break;
                case R.id.twitterBtn:
                    networkId = TWITTER;
                    break;
                default:
                    break;
            }
            SocialNetwork socialNetwork = mSocialNetworkManager.getSocialNetwork(networkId);
            // A network without a session starts its login flow, which reports back through
            // onLoginSuccess; one already connected requests the profile directly.
            if (!socialNetwork.isConnected()) {
                socialNetwork.requestLogin();
            } else {
                getCurrentLoggedOnProfile(socialNetwork.getID());
            }
        }

    };

    @Override
    public void onSocialNetworkManagerInitialized() {
        //when init SocialNetworks - get and setup login only for initialized SocialNetworks
        for (SocialNetwork socialNetwork : mSocialNetworkManager.getInitializedSocialNetworks()) {
            socialNetwork.setOnLoginCompleteListener(this);
            socialNetwork.setOnRequestCurrentPersonCompleteListener(this);
            getCurrentLoggedOnProfile(socialNetwork.getID());
        }
    }

    @Override
    public void onLoginSuccess(int socialNetworkID) {
        getCurrentLoggedOnProfile(socialNetworkID);
    }


    private void getCurrentLoggedOnProfile(int socialNetworkID) {
        SocialNetwork socialNetwork = mSocialNetworkManager.getSocialNetwork(socialNetworkID);
        // Does nothing for an unknown id or a network without a session.
        if (socialNetwork != null && socialNetwork.isConnected()) {
                socialNetwork.requestCurrentPerson();
        }
    }

    public final void setAccountAuthenticatorResult(Bundle result) {
        mResultBundle =result;
    }

    @Override
    public void onRequestSocialPersonSuccess(int socialNetworkID, SocialPerson socialPerson) {
        Log.d(TAG,"on person request " + socialPerson.toString() );

        if ( !loggedin ) {
            loggedin = true;

            // The network id becomes the user's type, which setUserCreateProgress later turns into
            // a sign-up method label.
            final User newUser = new User( socialPerson );
            newUser.setType(socialNetworkID);
            newUser.setGcm_message_id(Settings.getInstance().getRegistrationId());
            newUser.setMobileNo( mobileNo );

            Bundle bundle = new Bundle();
            bundle.putInt( "com.ralvenia.spotlight.jalise.intent.SYNC_TYPE", 35);
            // The User reaches the service as a PCCCommonCache key rather than as an extra;
            // setUserCreateProgress reads a User back from the cache by a key from the broadcast.
            bundle.putLong( "com.ralvenia.spotlight.jalise.intent.NEW_USER", PCCCommonCache.put( newUser ));

            TaskIntentService.requestSync(getContext(), bundle);
        }
    }

    @Override
    public void onError(int socialNetworkID, String requestID, String errorMessage, Object data) {

        Log.e(TAG, "error " + requestID + "---" + errorMessage );
        // Same labelling as in setUserCreateProgress: ids other than TWITTER and GOOGLE_PLUS are
        // reported as "facebook".
        String errorNet = "facebook";
        switch( socialNetworkID ) {
            case TWITTER:
                errorNet = "Twitter";
                break;
            case GOOGLE_PLUS:
                errorNet = "Google+";
                break;
            default:
                break;
        };

        // Logged as a non-fatal exception that includes the network label.
        Crashlytics.logException(new Exception("error " + requestID + "---" + errorMessage + " from " + errorNet));

        Toast.makeText(getActivity(), "ERROR: " + requestID, Toast.LENGTH_LONG).show();

        String verified_number = Settings.getInstance().getVerifiedNumber();
        // A failed login goes to Answers only when a verified number is stored, and that number is
        // attached to the event.
        if ( !TextUtils.isEmpty( verified_number ) ) {
            Answers.getInstance().logLogin(new LoginEvent()
                    .putSuccess(false)
                    .putMethod(errorNet)
                    .putCustomAttribute("Phone Number", verified_number));

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver is active only while the screen
        // is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUserCreatedReceiver,
                new IntentFilter( "com.ralvenia.spotlight.jalise.intent.action.USER_CREATED_STATUS" ));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference; a new instance looks the manager fragment up again by tag.
        mSocialNetworkManager = null;
    }
}
