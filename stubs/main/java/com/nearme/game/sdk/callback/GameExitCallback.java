/*
 * Stand-in for OPPO's game-center SDK: the player chose to leave the game.
 */
package com.nearme.game.sdk.callback;

public interface GameExitCallback {
    void exitGame();
}
