/*
 * Phone-state listener that calls the supplied OnCallState callback when the phone starts ringing.
 * Off-hook and idle states, and the incoming number, are only logged.
 */
package ru.synovia.utils;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import trikita.log.Log;

public class PhoneListener extends PhoneStateListener {

    private Context context;
    /**
     * Must be non-null, because the ringing state calls it without a check.
     */
    private OnCallState onCallState;

    public interface OnCallState {
        void onCall();
    }

    public PhoneListener(Context context,OnCallState onCallState) {
        Log.d("CallRecorder",  "PhoneListener constructor");
        this.context = context;
        this.onCallState = onCallState;

    }


    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            // Only ringing triggers the callback. A call placed from this phone goes straight to
            // off-hook and does not trigger it.
            case TelephonyManager.CALL_STATE_RINGING:
                Log.d("CallRecorder", "CALL_STATE_RINGING", incomingNumber);
                onCallState.onCall();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.d("CallRecorder", "CALL_STATE_OFFHOOK", incomingNumber);
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                Log.d("CallRecorder", "CALL_STATE_IDLE", incomingNumber);
                break;
        }
    }

}
