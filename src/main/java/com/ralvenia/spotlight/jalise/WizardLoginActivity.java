/*
 * Runs the phone-number step of sign-up, or skips it. When Settings already holds a current user,
 * it forwards straight to MainActivityFSq and logs a login event to Answers on a background
 * thread. Otherwise it shows the verification layout, prepares the phone images, derives a dial
 * code from the SIM country and pre-fills the number. Once Google Play Services is confirmed, it
 * starts GCM registration and jumps to WizardCreateProfileActivity if a verified number is already
 * stored. A tap on the next button validates the field, asks for confirmation through
 * AlertDialogManager and opens WizardDoingVerificationActivity; countryDialCode, set in onCreate
 * and read in onClick, links the two steps.
 */
package com.ralvenia.spotlight.jalise;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ralvenia.spotlight.jalise.managers.AlertDialogManager;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.ui.widget.EditBase;
import com.ralvenia.spotlight.jalise.ui.widget.ObservableImageView;
import com.ralvenia.spotlight.jalise.ui.widget.SwipeBase;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.GUIUtils;
import com.ralvenia.spotlight.jalise.utils.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * Registers itself as the click listener of wizardNext, so onClick below handles the next button.
 */
public class WizardLoginActivity extends SpotlightBaseActivity implements View.OnClickListener {

    public static final String ARG_ACCOUNT_TYPE = "ACCOUNT_TYPE";
    public static final String ARG_AUTH_TYPE = "AUTH_TYPE";
    public static final String ARG_IS_ADDING_NEW_ACCOUNT = "IS_ADDING_ACCOUNT";
    protected View rootView;
    protected ObservableImageView animationImage;
    protected ImageView logoImage;
    protected SwipeBase pager;
    private final String TAG = this.getClass().getSimpleName();
    private int pageIndex;
    private long startTime;
    private Button wizardNext;
    private BitmapDrawable phone1Drawable, phone2Drawable, phone3Drawable;
    /**
     * Each transition holds two cropped images in the order its name gives, from first layer to
     * second; all five reuse the three drawables above.
     */
    private TransitionDrawable phone3ToPhone1Transition;
    private TransitionDrawable phone1ToPhone2Transition;
    private TransitionDrawable phone2ToPhone3Transition;
    private TransitionDrawable phone3ToPhone2Transition;
    private TransitionDrawable phone2ToPhone1Transition;
    /**
     * Setup recycles the decoded phone2 and phone3 sources after cropping, but keeps the decoded
     * phone1 source in this field.
     */
    private Bitmap phone1Bitmap;

    /**
     * Extra keys for the next activities: the phone number goes under INTENT_PHONENUMBER both to
     * profile creation and to verification, and the method goes under INTENT_METHOD, which this
     * activity always sets to FLASHCALL.
     */
    public static final String INTENT_PHONENUMBER = "phonenumber";
    public static final String INTENT_GCM = "gcm";
    public static final String INTENT_METHOD = "method";
    public static final String FLASHCALL = "flashcall";
    public static final String SMS = "sms";

    /**
     * Request code handed to GooglePlayServicesUtil.getErrorDialog for the recovery dialog shown
     * by checkPlayServices.
     */
    static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;

    /**
     * Dial code without the plus sign, filled by onCreate from the SIM country and read later by
     * onClick; stays empty when no CountryCodes entry matches.
     */
    String countryDialCode = "";
    private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
    private static final int REQUEST_CODE_RESOLVE_MISSING_GP = 9001;

    /**
     * Country names loaded in onCreate and queried with the upper-cased SIM country code.
     */
    HashMap<String, String> countryLookupMap = null;
    /**
     * Filled asynchronously by the GCM registration callback, so it is null until that callback
     * runs.
     */
    private String gcm;

    /**
     * Branches on Settings.getCurrentUser(): null shows the wizard, while any user forwards to the
     * main screen and finishes this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty title and no home or up affordance leave the action bar with no way back out of
        // the wizard.
        setTitle("");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }

        User cu = Settings.getCurrentUser();
        if (cu == null) {
            setContentView(R.layout.verification_wizard);

            wizardNext = (Button) findViewById(R.id.wizardNext);
            wizardNext.setOnClickListener(this);

            pager = (SwipeBase) findViewById(R.id.pages);

            animationImage = (ObservableImageView) findViewById(R.id.animationImage);

            // Must run after pager and animationImage are looked up, because setUpGraphics
            // dereferences both.
            setUpGraphics();


            countryLookupMap = CommonStuff.LoadCountries();

            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // The SIM reports a lower-case ISO code; upper-casing it lets it match the
            // CountryCodes entries and is the form used to query countryLookupMap.
            String CountryID = telephonyManager.getSimCountryIso().toUpperCase();
            String[] countryCodeEntries = this.getResources().getStringArray(R.array.CountryCodes);
            // Each entry is split as "dialCode,ISO". For example, "44,GB" sets countryDialCode to
            // "44" when the SIM reports "gb". The first match wins.
            for (int i = 0; i < countryCodeEntries.length; i++) {
                // Every entry needs at least one comma; an entry without one makes entryParts[1]
                // throw ArrayIndexOutOfBoundsException.
                String[] entryParts = countryCodeEntries[i].split(",");
                if (entryParts[1].trim().equals(CountryID.trim())) {
                    countryDialCode = entryParts[0];
                    break;
                }
            }
            // If no entry matched, countryDialCode stays "" and the label reads "(+)". If the map
            // has no name for the code, the ISO code itself is shown.
            TextView verifyCountry = (TextView) findViewById(R.id.verifyCountry);
            if (countryLookupMap.containsKey(CountryID)) {
                String countryName = countryLookupMap.get(CountryID);
                verifyCountry.setText(countryName + " - " + "(+" + countryDialCode + ")");
            } else {
                verifyCountry.setText(CountryID + " - " + "(+" + countryDialCode + ")");
            }
            EditBase verifyNumber = (EditBase) findViewById(R.id.verifyNumber);
            // Pre-filled from the SIM's line number when the carrier exposes one.
            verifyNumber.setText(telephonyManager.getLine1Number());
            verifyNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Clearing focus, setting the hidden soft-input state and hiding the keyboard
            // explicitly together keep the keyboard closed when the wizard first appears.
            verifyNumber.clearFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            InputMethodManager iMm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            iMm.hideSoftInputFromWindow(verifyNumber.getWindowToken(), 0);

            // When Play Services is unavailable, checkPlayServices has already shown a toast or
            // dialog or finished the activity, and both GCM registration and the verified-number
            // shortcut are skipped.
            if (this.checkPlayServices()) {
                // The Settings singleton is created here so that the getInstance() calls on the
                // following lines have an instance.
                Settings.createInstance(getBaseContext());
                Settings.getInstance().GCMRegistrationProcess(new Settings.OnGCMLoadedListener() {
                    @Override
                    public void onGCMProcessFinished(boolean success, String GCM) {
                        gcm = GCM;
                    }
                });
                try {
                    // Logs, for each signing certificate of the package, its digest in Base64; the
                    // Java algorithm name "SHA" selects SHA-1. Failures are only logged and do not
                    // stop the verified-number check below.
                    PackageInfo current = getPackageManager().getPackageInfo(
                            "com.ralvenia.spotlight.jalise",
                            PackageManager.GET_SIGNATURES);
                    for (Signature signature : current.signatures) {
                        MessageDigest md = MessageDigest.getInstance("SHA");
                        md.update(signature.toByteArray());

                        String KeyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                        Log.d("KeyHash:", KeyHash);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("Error @ WelcomeScreen:", e.getMessage());
                } catch (NoSuchAlgorithmException e) {
                    Log.e("Error @ WelcomeScreen:", e.getMessage());
                }
                // A non-empty verified number from Settings sends the user straight to profile
                // creation with that number, and finish() removes this screen from the back stack.
                String phoneNumber = Settings.getInstance().getVerifiedNumber();
                if (!TextUtils.isEmpty(phoneNumber)) {
                    Intent intent = new Intent(getApplicationContext(), WizardCreateProfileActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(INTENT_PHONENUMBER, phoneNumber);
                    startActivity(intent);
                    finish();
                }

            }
        } else {
            // An existing user goes to the main screen with an empty extras bundle, and finish()
            // keeps back navigation from returning here.
            Intent intent = new Intent(WizardLoginActivity.this, MainActivityFSq.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
            // The login event is sent off the main thread; the task starts after finish(), and
            // finishing the activity does not cancel it.
            new AsyncTask<User, Void, Void>() {
                @Override
                protected Void doInBackground(User... params) {
                    User cu = params[0];
                    // User type maps to the method name as 0 facebook, 1 Twitter, 3 Google+; any
                    // other value, such as 2, also falls back to facebook.
                    Answers.getInstance().logLogin(new LoginEvent()
                            .putMethod(cu.getType() == 0 ? "facebook" : cu.getType() == 1 ? "Twitter" : cu.getType() == 3 ? "Google+" : "facebook")
                            .putSuccess(true)
                            .putCustomAttribute("Phone Number", cu.getMobileNo())
                            .putCustomAttribute("username", cu.getName())
                            .putCustomAttribute("userID", cu.id));
                    return null;
                }
            }.execute(cu);

        }
    }

    /**
     * Sizes the three phone images to the window area below the status bar: on a 1080x1920 screen
     * with a 63-pixel bar, each is center-cropped for 1857 by 1080, passed to centerCropBitmap
     * height first, then width.
     */
    private void setUpGraphics() {
        Resources resources = getResources();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int width = metrics.widthPixels;

        // subtract the status bar height from the screen height
        final int height = metrics.heightPixels - GUIUtils.getStatusBarHeight(resources);

        phone1Bitmap = BitmapFactory.decodeResource(resources, R.drawable.phone1);
        phone1Drawable = new BitmapDrawable(resources, GUIUtils.centerCropBitmap(phone1Bitmap, height, width));
        Bitmap phone2Bitmap = BitmapFactory.decodeResource(resources, R.drawable.phone2);
        phone2Drawable = new BitmapDrawable(resources, GUIUtils.centerCropBitmap(phone2Bitmap, height,
                width));
        phone2Bitmap.recycle();
        Bitmap phone3Bitmap = BitmapFactory.decodeResource(resources, R.drawable.phone3);
        phone3Drawable = new BitmapDrawable(resources, GUIUtils.centerCropBitmap(phone3Bitmap,
                height, width));
        phone3Bitmap.recycle();

        // Each TransitionDrawable shows its first layer until started and then cross-fades to the
        // second; five directions are prepared, covering every pair except phone1 to phone3.
        phone3ToPhone1Transition = new TransitionDrawable(new Drawable[]{phone3Drawable,
                phone1Drawable});
        phone1ToPhone2Transition = new TransitionDrawable(new Drawable[]{
                phone1Drawable, phone2Drawable});
        phone2ToPhone3Transition = new TransitionDrawable(new Drawable[]{phone2Drawable,
                phone3Drawable});
        phone3ToPhone2Transition = new TransitionDrawable(new Drawable[]{
                phone3Drawable, phone2Drawable});
        phone2ToPhone1Transition = new TransitionDrawable(new Drawable[]{
                phone2Drawable, phone1Drawable});

        // The animation view starts on the phone1 image.
        animationImage.setBackgroundDrawable(phone1Drawable);
        pager.setSwipeListener(new SwipeBase.SwipeListener() {
            @Override
            public void onSwipe(int index, int offset) {
            }
        });

        pager.setSnapVelocityThreshold(500);
        pager.setScrollDurationMod(0.5f);
        // Reacts only to shrinking: a height drop from 1857 to 1000 with the pager visible is
        // forwarded along with the screen width, while growth or a hidden pager is ignored.
        animationImage.setSizeChangedListener(new ObservableImageView.SizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                if (h < oldh) {
                    if (pager.getVisibility() == View.VISIBLE) {
                        onAnimationSizeChanged(h, width, resources);
                    }
                }
            }
        });
    }

    private void onAnimationSizeChanged(int h, int width, Resources resources) {
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-recoverable code gets a toast for the
     * missing, disabled, invalid or outdated cases and then the error dialog; any other failure
     * shows a toast and finishes the activity. Both failure paths return false.
     */
    private boolean checkPlayServices() {
        boolean success = false;
        final int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (statusCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(statusCode)) {

                switch (statusCode) {
                    case ConnectionResult.SERVICE_MISSING:
                    case ConnectionResult.SERVICE_DISABLED:
                    case ConnectionResult.SERVICE_INVALID:
                        Toast.makeText(getApplicationContext(), "Unable to load Google Play Services", Toast.LENGTH_SHORT).show();
                        break;
                    case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                        Toast.makeText(getApplicationContext(), "Please update Google Play Services", Toast.LENGTH_SHORT).show();
                        //The installed version of Google Play services is out of date.
                        break;
                    default:
                        break;
                }

                // Shown for every recoverable code, including ones the switch passes over without
                // a toast.
                final Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode, this, REQUEST_CODE_RECOVER_PLAY_SERVICES);
                dialog.show();
            } else {
                Toast.makeText(getApplicationContext(), "This device is not supported", Toast.LENGTH_LONG).show();
                Log.i(TAG, "This device is not supported.");
                finish();
            }
        } else {
            success = true;
        }
        return success;
    }

    /**
     * Called when a view has been clicked.
     *
     * @param view The view that was clicked
     */
    @Override
    public void onClick(View view) {
        // The clicked view is not inspected because wizardNext is the only view this listener is
        // attached to in this class; an empty field stops here with a toast.
        if (this.checkInput()) {
            final EditBase verifyNumber = (EditBase) findViewById(R.id.verifyNumber);
            // Read once and held final so the dialog callback uses the text as it was at click
            // time.
            final String mobileNo = verifyNumber.getText().toString();
            // The dialog gets the detected country code with the raw text. On Yes the verification
            // activity receives the number after CommonStuff formatting, always with FLASHCALL; No
            // leaves the user on the number field.
            AlertDialogManager.getInstance().checkIfNumberIsThere(this, countryDialCode, mobileNo, new AlertDialogManager.UserActionListener() {
                @Override
                public void onUserAction(boolean action) {
                    if (action) openActivity(CommonStuff.getProperFormattedTelephoneNumber(mobileNo), FLASHCALL);
                }
            });
        }
    }

    /**
     * Checks the user input.
     * Returns true when a phone number was entered, false otherwise.
     */
    private boolean checkInput() {
        // Only emptiness is checked: a field holding just spaces or letters passes and reaches the
        // confirmation dialog.
        boolean success = true;
        EditBase verifyNumber = (EditBase) findViewById(R.id.verifyNumber);
        if (verifyNumber.getText().toString().isEmpty()) {
            Toast.makeText(this, "Please input a phone number.", Toast.LENGTH_LONG).show();
            success = false;
        }
        return success;
    }

    /**
     * Opens the verification activity.
     */
    private void openActivity(String phoneNumber, String method) {

        Intent intent = new Intent(getApplicationContext(), WizardDoingVerificationActivity.class);
        intent.putExtras(getIntent()); // the add-account extras, when Settings started the wizard
        // These putExtra calls come after the copied extras, so they replace any phone number or
        // method the incoming intent carried under the same keys.
        intent.putExtra(INTENT_PHONENUMBER, phoneNumber);
        intent.putExtra(INTENT_METHOD, method);
        // finish() after starting verification removes the wizard from the back stack, so pressing
        // back from verification does not return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

    }

}
