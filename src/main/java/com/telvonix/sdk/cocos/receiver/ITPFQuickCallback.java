package com.telvonix.sdk.cocos.receiver;

/**
 * A callback the game registers on its activity.
 */
public interface ITPFQuickCallback {
}
