/*
 * Payment facade contract, identified by facade type 2.
 */
package com.telvonix.sdk.facade;

import com.telvonix.sdk.define.TPFSdkInfo;

public interface IPay extends IFacade {
    int FACADE_TYPE = 2;

    boolean pay(TPFSdkInfo tpfSdkInfo);

    boolean orderQueryConfirm();

    String getPrePayInfo();
}
