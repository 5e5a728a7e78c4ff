package com.telvonix.sdk.cocos.receiver;

/**
 * The game's handler of the launcher app's broadcasts.
 */
public interface ITPFReceiver {
    void onReceive(int methodType, String param);
}
