package com.ralvenia.spotlight.jalise.recievers;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * ResultReceiver that passes each result to its callback together with the type number it was
 * created with, so one callback can tell several receivers apart. With a null handler results
 * arrive on the sender's thread.
 */
public class BaseResultReceiver extends ResultReceiver {

    public interface ReceiverCallBack {
        void onReceiveResult(int type, int resultCode, Bundle data);
    }

    private final int mType;
    private final ReceiverCallBack mCallBack;

    public BaseResultReceiver(Handler handler, int type, ReceiverCallBack callBack) {
        super(handler);
        mType = type;
        mCallBack = callBack;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mCallBack != null) {
            mCallBack.onReceiveResult(mType, resultCode, resultData);
        }
    }
}
