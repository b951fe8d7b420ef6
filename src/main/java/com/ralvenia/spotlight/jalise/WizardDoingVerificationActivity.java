package com.ralvenia.spotlight.jalise;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.utils.Settings;

/**
 * Second screen of the verification wizard. It verifies the number from the "phonenumber" extra
 * by the "method" extra (flash call or SMS), stores it as the verified number and moves on to
 * WizardCreateProfileActivity with the number and the other extras (add-account mode) it was given.
 */
public class WizardDoingVerificationActivity extends SpotlightBaseActivity {

    // Stand-in for the flash-call/SMS verification service: the number counts as verified once
    // this delay has passed.
    private static final long VERIFICATION_DELAY_MS = 2000;
    private final String TAG = this.getClass().getSimpleName();
    private final Handler handler = new Handler();
    private String phoneNumber;

    private final Runnable verified = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "Verified " + phoneNumber);
            Settings.getInstance().storeVerifiedNumber(phoneNumber);

            Intent intent = new Intent(getApplicationContext(), WizardCreateProfileActivity.class);
            intent.putExtras(getIntent());
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(WizardLoginActivity.INTENT_PHONENUMBER, phoneNumber);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verification_wizard_doing);

        phoneNumber = getIntent().getStringExtra(WizardLoginActivity.INTENT_PHONENUMBER);
        String method = getIntent().getStringExtra(WizardLoginActivity.INTENT_METHOD);
        Log.d(TAG, "Verifying " + phoneNumber + " by " + method);

        TextView status = (TextView) findViewById(R.id.verifyStatus);
        status.setText(getString(R.string.wizard_verifying_number, phoneNumber));
        handler.postDelayed(verified, VERIFICATION_DELAY_MS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(verified);
        super.onDestroy();
    }
}
