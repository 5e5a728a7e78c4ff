package com.telvonix.sdk.cocos.receiver;

/**
 * Marks a doSend that expects an answer from the launcher app.
 */
public interface ITPFReceiverCallback {
}
