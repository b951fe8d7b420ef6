package com.ralvenia.spotlight.jalise;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;

import com.ralvenia.spotlight.jalise.fragments.SocialNetworkLoginFragment;

/**
 * Last screen of the verification wizard: hosts SocialNetworkLoginFragment, which reads the
 * "phonenumber" extra and the account-authenticator extras from this activity's intent.
 */
public class WizardCreateProfileActivity extends SpotlightBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, SocialNetworkLoginFragment.newInstance()).commit();
        }
    }

    /**
     * When AccountManager's add-account flow started this screen, answers its response with the
     * app's account, or with a cancel when none was added.
     */
    @Override
    public void finish() {
        AccountAuthenticatorResponse response = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (response != null) {
            getIntent().removeExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
            Account[] accounts = AccountManager.get(this).getAccountsByType("com.ralvenia.spotlight.jalise.sync");
            if (accounts.length > 0) {
                Bundle result = new Bundle();
                result.putString(AccountManager.KEY_ACCOUNT_NAME, accounts[0].name);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, accounts[0].type);
                response.onResult(result);
            } else {
                response.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
        }
        super.finish();
    }
}
