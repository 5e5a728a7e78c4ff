/*
 * Stand-in for OPPO's game-center SDK: the result of a call.
 */
package com.nearme.game.sdk.callback;

public interface ApiCallback {
    void onSuccess(String result);

    void onFailure(String message, int code);
}
