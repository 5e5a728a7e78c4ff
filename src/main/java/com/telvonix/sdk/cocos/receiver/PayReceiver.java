package com.telvonix.sdk.cocos.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.cocos.ITPFActivity;

/**
 * Hands the launcher app's broadcasts to the receiver the game registered on its activity.
 */
public class PayReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ITPFReceiver receiver = ((ITPFActivity) TPFSdk.getInstance().getContext()).getTpfReceiver();
        if (receiver != null) {
            receiver.onReceive(intent.getIntExtra("methodType", 0), intent.getStringExtra("param"));
        }
    }
}
