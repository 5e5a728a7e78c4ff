/*
 * Singleton gateway for account actions. init() obtains an IUser facade of type 1 from TPFFacade,
 * and each call is forwarded only when the facade reports the matching METHOD_NAME string as
 * supported. login() may hand off to TPFSdk's account-count check instead, and loginInter() skips
 * that check. exit() falls back to TPFSdk when the facade lacks exit support, so before init()
 * every call returns false except exit().
 */
package com.telvonix.sdk.module;

import android.util.Log;

import com.telvonix.sdk.TPFFacade;
import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.facade.IUser;
import com.telvonix.sdk.util.TPFDeviceEx;

public class TPFUser {

    /**
     * The name strings are public static but not final, so other code can reassign them and change
     * which name is checked.
     */
    public static String METHOD_NAME_LOGIN = "login";

    public static String METHOD_NAME_LOGINCUSTOM = "loginCustom";

    public static String METHOD_NAME_SWITCHLOGIN = "switchLogin";

    public static String METHOD_NAME_SHOWACCOUNTCENTER = "showAccountCenter";

    public static String METHOD_NAME_LOGOUT = "logout";

    public static String METHOD_NAME_SUBMITEXTRADATA = "submitExtraData";

    public static String METHOD_NAME_EXIT = "exit";

    public static String METHOD_NAME_POSTGIFTCODE = "postGiftCode";

    public static String METHOD_NAME_STARTVIDEOACTIVITY = "startVideoActivity";

    public static String METHOD_NAME_STARTVIDEOSHOW = "startVideoShow";

    public static String METHOD_NAME_GETUSERINFO = "getUserInfo";

    public static String METHOD_NAME_QUERYANTIADDICTION = "queryAntiAddiction";

    private static final String TAG = TPFUser.class.getSimpleName();
    /**
     * Set only by init(); null until then.
     */
    private IUser facadeUser;
    private static volatile TPFUser instance;

    /**
     * Same double-checked locking as TPFPay, guarded by the volatile instance field.
     */
    public static TPFUser getInstance() {
        if (instance == null) {
            synchronized (TPFUser.class) {
                if (instance == null) {
                    instance = new TPFUser();
                }
            }
        }
        return instance;
    }

    private TPFUser() {

    }

    public void init() {
        facadeUser = (IUser) TPFFacade.getInstance().initFacade(IUser.FACADE_TYPE);
    }

    private boolean check() {
        return facadeUser != null;
    }

    public boolean isSupportMethod(String methodName) {
        return check() && facadeUser.isSupportMethod(methodName);
    }

    /**
     * Delegates entirely to TPFSdk and ignores the facade.
     */
    public boolean checkExitSupport(){
        return TPFSdk.getInstance().checkExitSupport();
    }

    public boolean login() {
        boolean flag = false;
        if (isSupportMethod(METHOD_NAME_LOGIN)) {
            // When account-count checking is on and TPFDeviceEx.checkAccount passes,
            // TPFSdk.checkAccountNum runs instead of the facade login and the method still returns
            // true. Otherwise the facade's own result is returned.
            if(TPFSdk.getInstance().isCheckAccountNum() && TPFDeviceEx.checkAccount(TPFSdk.getInstance().getContext())){
                Log.e(TAG,"login is checkaccountnum----------");
                TPFSdk.getInstance().checkAccountNum();
                flag = true;
            }else{
                flag = facadeUser.login();
            }
        }
        return flag;
    }

    /**
     * loginCallback and loginCallbackEx are gated by the "login" name; neither has a method name
     * of its own.
     */
    public boolean loginCallback(TPFSdkInfo info) {
        return isSupportMethod(METHOD_NAME_LOGIN) && facadeUser.loginCallback(info);
    }

    public boolean loginCallbackEx(TPFSdkInfo info) {
        return isSupportMethod(METHOD_NAME_LOGIN) && facadeUser.loginCallbackEx(info);
    }

    /**
     * Like login() but without the account-count branch, so a supported "login" always goes to the
     * facade.
     */
    public boolean loginInter() {
        boolean flag = false;
        if (isSupportMethod(METHOD_NAME_LOGIN)) {
            Log.e(TAG,"loginInter");
            flag = facadeUser.login();
        }
        return flag;
    }

    public boolean loginCustom(String custom) {
        return isSupportMethod(METHOD_NAME_LOGINCUSTOM) && facadeUser.loginCustom(custom);
    }

    public boolean switchLogin() {
        return isSupportMethod(METHOD_NAME_SWITCHLOGIN) && facadeUser.switchLogin();
    }

    public boolean showAccountCenter() {
        return isSupportMethod(METHOD_NAME_SHOWACCOUNTCENTER) && facadeUser.showAccountCenter();
    }

    public boolean logout() {
        return isSupportMethod(METHOD_NAME_LOGOUT) && facadeUser.logout();
    }

    public boolean submitExtraData(TPFSdkInfo tpfSdkInfo) {
        return isSupportMethod(METHOD_NAME_SUBMITEXTRADATA) && facadeUser.submitExtraData(tpfSdkInfo);
    }

    /**
     * The only call with a fallback: when "exit" is unsupported, TPFSdk.exit() runs and its result
     * is returned, which includes the TPFDefaultUser case.
     */
    public boolean exit() {
        return isSupportMethod(METHOD_NAME_EXIT) ? facadeUser.exit() : TPFSdk.getInstance().exit();
    }

    public boolean postGiftCode(String giftCode) {
        return isSupportMethod(METHOD_NAME_POSTGIFTCODE) && facadeUser.postGiftCode(giftCode);
    }

    public boolean startVideoActivity() {
        return isSupportMethod(METHOD_NAME_STARTVIDEOACTIVITY) && facadeUser.startVideoActivity();
    }

    public boolean startVideoShow() {
        return isSupportMethod(METHOD_NAME_STARTVIDEOSHOW) && facadeUser.startVideoShow();
    }

    public boolean getUserInfo() {
        return isSupportMethod(METHOD_NAME_GETUSERINFO) && facadeUser.getUserInfo();
    }

    /**
     * Follows the same gate-then-forward pattern: false whenever the facade is missing or rejects
     * the name.
     */
    public boolean queryAntiAddiction() {
        return isSupportMethod(METHOD_NAME_QUERYANTIADDICTION) && facadeUser.queryAntiAddiction();
    }

}
