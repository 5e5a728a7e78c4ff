/*
 * Adapts the GameCenterSDK to the TPFSdk framework through a lazily created singleton that
 * initializes the SDK, logs in, fetches user info, pays and exits, reporting outcomes through
 * TPFSdk result callbacks. Login takes two asynchronous steps, doLogin then getToken. The token
 * and ssoid from getToken are stored on the instance, passed to TPFLogin for channel verification,
 * and later reused by getUserInfo. pay stores the order's role, id, product name and amount in
 * fields that sendPayCallback reads when the asynchronous result arrives. init must run first,
 * since it loads appSecret and useSdkExit from the configuration.
 */
package com.telvonix.sdk;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.net.login.TPFLogin;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OPPO游戏
 */
class OppoSDK {

    private static final String TAG = "TPF";

    /**
     * Volatile so the double-checked locking in getInstance cannot hand another thread a partly
     * constructed instance.
     */
    private static volatile OppoSDK instance;

    private String appSecret;

    /**
     * When true, the exit callback also finishes the activity and kills the process; stays false
     * if init received no parameters.
     */
    private boolean useSdkExit;

    /**
     * Set by getToken after login succeeds and null before that, so getUserInfo called earlier
     * passes nulls to ReqUserInfoParam.
     */
    private String token;
    private String ssoid;
    private String roleId;
    /**
     * Order fields written by createPayInfo and read by sendPayCallback; a second pay call
     * overwrites them, so results report the most recently prepared order.
     */
    private String orderId;
    private String productName;
    private Integer amount;

    static OppoSDK getInstance() {
        if (instance == null) {
            synchronized (OppoSDK.class) {
                if (instance == null) {
                    instance = new OppoSDK();
                }
            }
        }
        return instance;
    }


    private OppoSDK() {
    }


    void init(TPFSdkInfo params, Application application) {
        this.parseSDKParams(params);
        this.initSDK(application);
    }

    private void parseSDKParams(TPFSdkInfo params) {
        if (params == null) {
            Log.d(TAG, "初始化参数 TPFSdkInfo params = null");
        } else {
            this.appSecret = params.getString("Oppo_AppSecret");
            this.useSdkExit = params.getBoolean("Oppo_UseSdkExit");
        }
    }

    private void initSDK(Application application) {
        try {
            // Success reports init code 1; any exception is caught and reported as code 2 with its
            // message instead of propagating.
            GameCenterSDK.init(appSecret, application);
            TPFSdk.getInstance().onInitResult(1, "success", new TPFSdkInfo());
        } catch (Exception e) {
            Log.e(TAG, "init sdk exception", e);
            TPFSdkInfo result = new TPFSdkInfo();
            TPFSdk.getInstance().onInitResult(2, "init failed:" + e.getMessage(), result);
        }
    }

    /**
     * 登录
     */
    boolean login() {
        Log.d(TAG, "login");
        // Only starts the flow: true is returned at once, and the real result comes later through
        // getToken or onLoginResult with code 5.
        GameCenterSDK.getInstance().doLogin(TPFSdk.getInstance().getContext(), new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, result);
                getToken();
            }

            @Override
            public void onFailure(String message, int code) {
                Log.d(TAG, message);
                TPFSdk.getInstance().onLoginResult(5, message, new TPFSdkInfo());
            }
        });
        return true;
    }

    /**
     * 登录获取token
     */
    private void getToken() {
        GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                Log.d(TAG, "getTokenAndSsoid success");
                try {
                    // The response must hold both token and ssoid; if either is missing, the
                    // JSONException is only printed and no login result is sent.
                    JSONObject json = new JSONObject(resultMsg);
                    token = json.getString("token");
                    ssoid = json.getString("ssoid");
                    TPFSdkInfo result = new TPFSdkInfo();
                    // The two values are re-encoded as a JSON string and nested under
                    // SdkLoginDetail, so channelAuth receives JSON that holds a JSON string.
                    result.put("SdkLoginDetail", encodeLoginResult(token, ssoid));
                    TPFLogin.getInstance().channelAuth(result.toJson());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message, int code) {
                Log.d(TAG, message);
                TPFSdk.getInstance().onLoginResult(5, message, new TPFSdkInfo());
            }
        });
    }


    private String encodeLoginResult(String token, String ssoid) {
        JSONObject json = new JSONObject();
        try {
            json.put("token", token);
            json.put("ssoid", ssoid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }


    boolean sdkExit() {
        Log.d(TAG, "exit");
        GameCenterSDK.getInstance().onExit(TPFSdk.getInstance().getContext(), new GameExitCallback() {
            @Override
            public void exitGame() {
                // Exit code 33 is reported before any finish or kill, so listeners hear about the
                // exit while the process is still alive.
                TPFSdk.getInstance().onExitResult(33, "success", new TPFSdkInfo());
                // Finishes the activity and then ends the process by its own pid, but only when
                // the configuration asked for SDK-driven exit.
                if (useSdkExit) {
                    TPFSdk.getInstance().getContext().finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
        return true;
    }

    /**
     * 调用支付
     */
    boolean pay(TPFSdkInfo param) {
        Log.d(TAG, "pay");
        PayInfo payInfo = createPayInfo(param);
        // A null PayInfo means OrderId or Amount is missing, so failure code 11 is sent at once
        // and no SDK payment starts.
        if (payInfo == null) {
            sendPayCallback(11,"param error");
            return false;
        } else {
            GameCenterSDK.getInstance().doSinglePay(TPFSdk.getInstance().getContext(), payInfo, new SinglePayCallback() {
                @Override
                public void onCallCarrierPay(PayInfo payInfo, boolean result) {
                    Log.d(TAG, "onCallCarrierPay");
                }

                @Override
                public void onSuccess(String result) {
                    Log.d(TAG, "pay success:" + result);
                    sendPayCallback(10,result);
                }

                @Override
                public void onFailure(String message, int code) {
                    Log.d(TAG, "pay failed.content:" + message + " code:" + code);
                    sendPayCallback(11,message);
                }
            });
            return true;
        }
    }

    private PayInfo createPayInfo(TPFSdkInfo param) {
        String extras = "";
        try {
            // Keys in the Extra JSON are copied onto param as strings and override top-level
            // values; for example, Extra {"RoleId":7} sets RoleId to "7" before it is read below.
            if(param.contains("Extra")){
                extras = param.getString("Extra");
                if(!TextUtils.isEmpty(extras)){
                    JSONObject extrasJson = new JSONObject(extras);
                    for (Iterator<String> iterator = extrasJson.keys(); iterator.hasNext(); ) {
                        String key = iterator.next();
                        String value = String.valueOf(extrasJson.get(key));
                        param.put(key, value);
                    }
                }
            }
            Log.d(TAG, "支付参数解析:"+param.toJson());
        } catch (JSONException e) {
            // Malformed Extra is only logged, and payment continues with the parameters as they
            // stand.
            Log.e(TAG, "Extra转JSON异常：" + extras);
        }

        roleId = param.getString("RoleId");
        orderId = param.getString("OrderId");
        amount = param.getInt("Amount");

        // OrderId and Amount are the only required fields; RoleId, product name, description and
        // notify URL may be null.
        if (orderId == null || amount == null) {
            return null;
        }

        productName = param.getString("ProductName");
        PayInfo payInfo = new PayInfo(orderId, "", amount);
        payInfo.setProductName(productName);
        payInfo.setProductDesc(param.getString("ProductDesc"));
        payInfo.setCallbackUrl(param.getString("NotifyUrl"));
        return payInfo;
    }

    private void sendPayCallback(int payResult, String resultStr){
        TPFSdkInfo payResultInfo = new TPFSdkInfo();
        // Only success results carry order details; failures send an empty TPFSdkInfo along with
        // the message.
        if (payResult == 10) {
            payResultInfo.put("OrderId", orderId);
            payResultInfo.put("RoleId", roleId);
            payResultInfo.put("ProductId", productName);
            payResultInfo.put("Amount", String.valueOf(amount));
        }
        TPFSdk.getInstance().onPayResult(payResult, resultStr, payResultInfo);
    }

    boolean loginCallbackEx(TPFSdkInfo param) {
        Log.d(TAG, param.toJson());
        // ErrorCode 4 takes the success path and is forwarded together with the parameters
        // converted to a JSONObject; any other code reports login failure code 5.
        if(param.getInt("ErrorCode") == 4){
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(param.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            TPFSdk.getInstance().onLoginResultEx(4, "success", param, jsonObject);
        }else {
            TPFSdk.getInstance().onLoginResult(5, "verify fail", param);
        }
        return true;
    }

    boolean getUserInfo() {
        Log.d(TAG, "getUserInfo");
        GameCenterSDK.getInstance().doGetUserInfo(new ReqUserInfoParam(token,ssoid),new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "getUserInfo:"+result);

                try {
                    // Success is reported only when getTpfCp returns "1", with the raw SDK
                    // response wrapped under Extra; otherwise a successful lookup sends no result.
                    if ("1".equals(TPFSdk.getInstance().getTpfCp())){
                        JSONObject info = new JSONObject();
                        info.put("Extra",new JSONObject(result));
                        TPFSdk.getInstance().onCommonResultEx(10070,"suc", "CommonEventKey_GetUserInfo",info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that is not valid JSON is reported with the same failure code
                    // 10071 as an SDK failure.
                    TPFSdk.getInstance().onCommonResult(10071,e.getMessage(), "CommonEventKey_GetUserInfo",new TPFSdkInfo());
                }
            }

            @Override
            public void onFailure(String message, int code) {
                TPFSdk.getInstance().onCommonResult(10071,message,"CommonEventKey_GetUserInfo",new TPFSdkInfo());
            }
        });

        return true;
    }

}
