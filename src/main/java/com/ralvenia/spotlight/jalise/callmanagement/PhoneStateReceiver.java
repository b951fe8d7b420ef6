package com.ralvenia.spotlight.jalise.callmanagement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

/**
 * Receives android.intent.action.PHONE_STATE. A ringing call starts CallerIdService with the
 * number (MESSAGE_TYPE 0, the lookup and caller window); when that call is answered or ends the
 * service is started again for the same number with MESSAGE_TYPE 1, which closes the window.
 */
public class PhoneStateReceiver extends BroadcastReceiver {
    private static final String TAG = PhoneStateReceiver.class.getSimpleName();

    /** Kept between broadcasts, as each broadcast gets a new receiver. */
    private static CallManager.CallState lastState = CallManager.CallState.IDLE;
    private static String ringingNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        CallManager.CallState state = CallManager.CallState.fromExtraState(
                intent.getStringExtra(TelephonyManager.EXTRA_STATE));
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        Log.v(TAG, "Phone state " + state + " number " + number);
        if (state == null) {
            return;
        }

        Intent service = new Intent(context, CallerIdService.class);
        if (state == CallManager.CallState.RINGING) {
            // The number comes only to apps holding READ_CALL_LOG; the copy without it is skipped.
            if (TextUtils.isEmpty(number)) {
                return;
            }
            // A call already off the hook means this one is waiting behind it.
            service.putExtra("OTHER_CALL_IN_PROGRESS", lastState == CallManager.CallState.OFFHOOK);
            service.putExtra("MESSAGE_TYPE", 0);
            ringingNumber = number;
        } else if (ringingNumber != null) {
            // Answered or ended: any type but 0 closes the window of the call that rang.
            service.putExtra("MESSAGE_TYPE", 1);
            number = ringingNumber;
            if (state == CallManager.CallState.IDLE) {
                ringingNumber = null;
            }
        } else {
            lastState = state;
            return;
        }
        lastState = state;
        service.putExtra("NUMBER", number);
        context.startService(service);
    }
}
