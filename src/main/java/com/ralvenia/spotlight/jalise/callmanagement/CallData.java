package com.ralvenia.spotlight.jalise.callmanagement;

import android.os.Bundle;

import com.ralvenia.spotlight.jalise.models.Caller;

/**
 * What the caller-id windows show for one call or text: the caller found for the number, the
 * number, when it arrived and whether it is marked as spam.
 */
public class CallData {

    public Caller caller;
    public String phoneNumber;
    /** Seconds since the epoch, as StringUtil.formatTime reads it. */
    public long time;
    /** Tints TextIdWindow with the spam colours. The Caller model carries no spam mark yet. */
    public boolean isSpam;

    /**
     * Data for a call from the given caller, stamped with the current time.
     */
    public static CallData getCallData(Caller caller) {
        CallData data = new CallData();
        data.caller = caller;
        data.phoneNumber = caller.getTelephoneNumber();
        data.time = System.currentTimeMillis() / 1000;
        return data;
    }

    /**
     * The data as message extras; NUMBER is the key CallerIdService reads the number from.
     */
    public Bundle buildBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("CALLER", caller);
        bundle.putString("NUMBER", phoneNumber);
        bundle.putLong("TIME", time);
        bundle.putBoolean("IS_SPAM", isSpam);
        return bundle;
    }
}
