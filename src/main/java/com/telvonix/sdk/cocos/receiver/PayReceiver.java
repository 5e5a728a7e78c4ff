package com.telvonix.sdk.cocos.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.cocos.TPFCocosActivity;

/**
 * Hands the launcher app's broadcasts to the receiver the game registered on its activity, or an
 * answer to a doSend to that send's callback.
 */
public class PayReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only TPFCocosActivity registers this receiver, and it is the context the SDK runs on.
        TPFCocosActivity activity = (TPFCocosActivity) TPFSdk.getInstance().getContext();
        int methodType = intent.getIntExtra("methodType", 0);
        String param = intent.getStringExtra("param");
        ITPFReceiverCallback callback = activity.takeReceiverCallback(intent.getIntExtra("requestCode", -1));
        if (callback != null) {
            callback.onReceive(methodType, param);
            return;
        }
        ITPFReceiver receiver = activity.getTpfReceiver();
        if (receiver != null) {
            receiver.onReceive(methodType, param);
        }
    }
}
