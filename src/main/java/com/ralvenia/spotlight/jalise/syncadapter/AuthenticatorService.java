/*
 * Gives Android's account framework an authenticator through a bound service: onCreate builds one
 * Authenticator and onBind returns its binder, so every bind goes to that instance. The
 * Authenticator answers addAccount with an intent to the sign-up screens, answers getAuthToken
 * from the token cached in AccountManager, and throws for every other operation.
 */
package com.ralvenia.spotlight.jalise.syncadapter;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.ralvenia.spotlight.jalise.WizardCreateProfileActivity;
import com.ralvenia.spotlight.jalise.WizardLoginActivity;
import com.ralvenia.spotlight.jalise.utils.Settings;

/**
 * Service that binds the authenticator of the account type "com.ralvenia.spotlight.jalise.sync".
 */
public class AuthenticatorService extends Service {

    private Authenticator authenticator;

    @Override
    public void onCreate() {
        // Built in onCreate, which the system calls before onBind, so onBind does not see a null
        // field.
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    /**
     * Adding an account opens the sign-up wizard (straight at the profile step when a number is
     * already verified) in add-account mode. Auth tokens are the ones stored at sign-up.
     */
    public static class Authenticator extends AbstractAccountAuthenticator {
        private final Context mContext;

        public Authenticator(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) throws NetworkErrorException {
            // The verified number picks the first screen: a null or empty number starts at number
            // entry, any other value skips straight to profile creation.
            String phoneNumber = Settings.getInstance().getVerifiedNumber();
            Intent intent = new Intent(mContext, TextUtils.isEmpty(phoneNumber)
                    ? WizardLoginActivity.class : WizardCreateProfileActivity.class);
            // Put even when null or empty, so the chosen screen can read the extra in both cases.
            intent.putExtra(WizardLoginActivity.INTENT_PHONENUMBER, phoneNumber);
            intent.putExtra(WizardLoginActivity.ARG_ACCOUNT_TYPE, accountType);
            intent.putExtra(WizardLoginActivity.ARG_AUTH_TYPE, authTokenType);
            intent.putExtra(WizardLoginActivity.ARG_IS_ADDING_NEW_ACCOUNT, true);
            // The framework's response object rides along in the intent so the wizard can report
            // the new account, or a cancel, back to whoever called addAccount.
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            Bundle bundle = new Bundle();
            // Returning KEY_INTENT instead of account data makes AccountManager hand the intent
            // back for the sign-up activity to be started.
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
            return bundle;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                   Bundle options) throws NetworkErrorException {
            Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            // peekAuthToken only reads the token already cached for this account and type, with no
            // network call; if none is cached the bundle carries a null token instead of sending
            // the user to sign in.
            result.putString(AccountManager.KEY_AUTHTOKEN, AccountManager.get(mContext).peekAuthToken(account, authTokenType));
            return result;
        }

        /**
         * This method and the four after it are not offered; the framework passes the
         * UnsupportedOperationException back to the caller as an unsupported-operation error.
         */
        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                        Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            throw new UnsupportedOperationException();
        }
    }
}
