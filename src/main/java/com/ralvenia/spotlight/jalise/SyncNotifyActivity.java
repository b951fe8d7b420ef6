package com.ralvenia.spotlight.jalise;

/**
 * Base of the main screens. The sync status popups and toasts come from BaseActivity, which also
 * requires a signed-in user.
 */
public abstract class SyncNotifyActivity extends BaseActivity {
}
