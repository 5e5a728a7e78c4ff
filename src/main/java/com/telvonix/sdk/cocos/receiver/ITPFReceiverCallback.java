package com.telvonix.sdk.cocos.receiver;

/**
 * The answer the launcher app sends back, under the requestCode of a doSend that expects one.
 */
public interface ITPFReceiverCallback {
    void onReceive(int methodType, String param);
}
