package com.telvonix.sdk;

import android.app.Activity;
import android.util.Log;

import com.telvonix.sdk.facade.IFacade;
import com.telvonix.sdk.facade.IPay;
import com.telvonix.sdk.facade.IUser;
import com.telvonix.sdk.facade.TPFDefaultPay;
import com.telvonix.sdk.facade.TPFDefaultUser;

/**
 * Builds the channel's facades from the class names in the config.
 */
public class TPFFacade {

    private static final String TAG = TPFFacade.class.getSimpleName();

    private static volatile TPFFacade instance;

    public static TPFFacade getInstance() {
        if (instance == null) {
            synchronized (TPFFacade.class) {
                if (instance == null) {
                    instance = new TPFFacade();
                }
            }
        }
        return instance;
    }

    private TPFFacade() {

    }

    /**
     * The class that the config names for the type, built with the game's activity; the default
     * facade when none is named.
     */
    public IFacade initFacade(int type) {
        Activity activity = TPFSdk.getInstance().getContext();
        String className = TPFSdk.getInstance().getTpfSdkConfigParam(type == IUser.FACADE_TYPE ? "tpf_user_class" : "tpf_pay_class");
        if (className != null) {
            try {
                return (IFacade) Class.forName(className).getConstructor(Activity.class).newInstance(activity);
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "initFacade " + className + " failed", e);
            }
        }
        return type == IPay.FACADE_TYPE ? new TPFDefaultPay(activity) : new TPFDefaultUser(activity);
    }
}
