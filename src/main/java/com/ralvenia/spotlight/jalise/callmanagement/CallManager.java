package com.ralvenia.spotlight.jalise.callmanagement;

import android.telephony.TelephonyManager;

import com.ralvenia.spotlight.jalise.models.Caller;

/**
 * Call states and the callback through which the caller-id service (CallerIdService) hears about
 * a call and its data.
 */
public class CallManager {

    public enum CallState {
        IDLE, RINGING, OFFHOOK;

        /**
         * Maps TelephonyManager.EXTRA_STATE of the PHONE_STATE broadcast; null for anything else.
         */
        public static CallState fromExtraState(String state) {
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                return RINGING;
            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                return OFFHOOK;
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                return IDLE;
            }
            return null;
        }
    }

    public interface Callback {
        void onCallStateChanged(CallState callState, Caller connection);

        void onCallDataReady(CallData data);

        void onCallDataUpdated(CallData data);

        void onCallFinished();
    }
}
