/*
 * User-account facade contract, selected by facade type 1; TPFUser obtains one through TPFFacade
 * and forwards a call only when isSupportMethod accepts the matching name.
 */
package com.telvonix.sdk.facade;

import com.telvonix.sdk.define.TPFSdkInfo;

public interface IUser extends IFacade {
    int FACADE_TYPE = 1;

    boolean login();

    /**
     * TPFUser.loginCustom passes its string argument straight through to this method.
     */
    boolean loginCustom(String loginTypeJson);

    boolean loginCallback(TPFSdkInfo info);

    boolean loginCallbackEx(TPFSdkInfo info);

    boolean switchLogin();

    boolean showAccountCenter();
    
    boolean logout();

    boolean submitExtraData(TPFSdkInfo info);

    boolean exit();

    boolean postGiftCode(String giftCode);
    
    boolean realNameRegister();
    
    boolean queryAntiAddiction();

    boolean startVideoActivity();

    boolean startVideoShow();
    
    boolean getUserInfo();
}
