/*
 * Stand-in for OPPO's game-center SDK (sign-in and billing service), which no package registry
 * serves. It signs one player in per device, answers that player's token, ssoid and info, and
 * answers every payment unpaid unless a test's own call sets it paid.
 */
package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class GameCenterSDK {

    private static final GameCenterSDK instance = new GameCenterSDK();

    private static String appSecret;

    private static boolean paid;

    private String token;
    private String ssoid;

    public static void init(String appSecret, Context context) {
        if (TextUtils.isEmpty(appSecret)) {
            throw new IllegalArgumentException("appSecret is empty");
        }
        GameCenterSDK.appSecret = appSecret;
    }

    public static GameCenterSDK getInstance() {
        return instance;
    }

    /**
     * Only a test sets the payments paid; the stand-in answers unpaid otherwise.
     */
    public static void setPaid(boolean paid) {
        GameCenterSDK.paid = paid;
    }

    /**
     * Sign-in here shows no screen and makes no network call, and the ssoid comes from the package
     * name's hash, so it is the same on every run; OPPO's SDK signs the player in through its own
     * account screens.
     */
    public void doLogin(Activity activity, ApiCallback callback) {
        if (appSecret == null) {
            callback.onFailure("sdk not initialised", 1001);
            return;
        }
        ssoid = String.valueOf(Math.abs(activity.getPackageName().hashCode()));
        token = UUID.randomUUID().toString();
        callback.onSuccess("login success");
    }

    public void doGetTokenAndSsoid(ApiCallback callback) {
        if (token == null) {
            callback.onFailure("not logged in", 1002);
            return;
        }
        try {
            callback.onSuccess(new JSONObject().put("token", token).put("ssoid", ssoid).toString());
        } catch (JSONException e) {
            callback.onFailure(e.getMessage(), 1003);
        }
    }

    public void doGetUserInfo(ReqUserInfoParam param, ApiCallback callback) {
        if (token == null || !token.equals(param.getToken()) || !ssoid.equals(param.getSsoid())) {
            callback.onFailure("token invalid", 1004);
            return;
        }
        try {
            callback.onSuccess(new JSONObject().put("ssoid", ssoid).put("userName", "player" + ssoid).toString());
        } catch (JSONException e) {
            callback.onFailure(e.getMessage(), 1003);
        }
    }

    /**
     * Exit here calls exitGame at once, while OPPO's SDK first asks the player in its own dialog.
     */
    public void onExit(Activity activity, GameExitCallback callback) {
        callback.exitGame();
    }

    public void doSinglePay(Activity activity, PayInfo payInfo, SinglePayCallback callback) {
        if (paid) {
            callback.onSuccess("paid " + payInfo.getOrder());
        } else {
            callback.onFailure("unpaid " + payInfo.getOrder(), 1010);
        }
    }
}
