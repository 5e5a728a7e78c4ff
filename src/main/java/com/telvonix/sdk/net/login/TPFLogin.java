/*
 * Sends account requests to a remote login service and reports each outcome through result
 * callbacks on TPFSdk. Those requests cover registration, login, SMS codes, password reset, guest
 * binding, real-name checks and bind status. Almost every request signs an MD5 digest of a
 * labelled concatenation of chosen fields, prefixed by areaId and ended by areaKey. The
 * configuration is read once from TPFSdk into a lazily built singleton, so TPFSdk must be ready
 * before the first getInstance call. All calls are asynchronous through OkHttp's enqueue, so every
 * callback runs on an OkHttp worker thread rather than the caller's. A successful login is not
 * reported directly but chained into channelAuth, which issues the final login result.
 */
package com.telvonix.sdk.net.login;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.define.TPFUrl;
import com.telvonix.sdk.module.TPFUser;
import com.telvonix.sdk.util.OkHttpUtil;
import com.telvonix.sdk.util.TPFDeviceEx;
import com.telvonix.sdk.util.TPFLog;
import com.telvonix.sdk.util.TPFMd5;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class TPFLogin {

    /**
     * Shared HTTP client. Although static, it is assigned only in the private constructor, so it
     * exists only after getInstance has run once.
     */
    private static OkHttpClient client;

    /**
     * Application id from TPFSdk, sent as a header and signed in channelAuth only.
     */
    private String appId;

    /**
     * Secret appended last to the channelAuth signature string; it is never sent itself.
     */
    private String appKey;

    /**
     * Sent in every request built by this class and placed first, as "areaId=", in each signature
     * string.
     */
    private String areaId;

    /**
     * Secret appended last to every signature string except channelAuth's; it is never sent
     * itself.
     */
    private String areaKey;

    /**
     * Channel id from TPFSdk, sent as a header and signed in channelAuth.
     */
    private String channelId;

    /**
     * Starts empty so channelAuth still sends a string as clientVersion if the package lookup
     * fails.
     */
    private String versionName = "";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    static private volatile TPFLogin tpfLogin;

    /**
     * Double-checked locking: the unsynchronized first check skips the lock once the instance
     * exists, and the second check inside the lock stops two racing threads from each building
     * one. The configuration is therefore read from TPFSdk exactly once.
     */
    static public TPFLogin getInstance() {
        if (tpfLogin == null) {
            synchronized (TPFLogin.class) {
                if (tpfLogin == null) {
                    tpfLogin = new TPFLogin();
                }
            }
        }
        return tpfLogin;
    }

    /**
     * Reads every setting once at construction. Later changes to TPFSdk configuration are not seen
     * by this instance.
     */
    private TPFLogin() {
        client = OkHttpUtil.getOkHttpClientBuilder().build();
        TPFSdk tpfSdk = TPFSdk.getInstance();
        appId = tpfSdk.getAppIDEx();
        appKey = tpfSdk.getTpfSdkConfigParam("tpf_login_app_key");
        areaId = tpfSdk.getTpfSdkConfigParam("tpf_login_area_id");
        areaKey = tpfSdk.getTpfSdkConfigParam("tpf_login_area_key");
        channelId = tpfSdk.getChannelIDEx();
        try {
            // Looks up this app's own package, so NameNotFoundException is not expected. If it is
            // thrown, versionName keeps its empty default.
            versionName = tpfSdk.getContext()
                    .getPackageManager()
                    .getPackageInfo(tpfSdk.getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d("TPF", "areaId:" + areaId);
    }

    /**
     * Final login step. data must be a JSON object string, normally the data object that login
     * forwards. Its tokenL, id and token are captured before sending so the success callback can
     * return them. The raw string is both signed and sent as "extension". The outcome goes to
     * TPFSdk.onLoginResult or onLoginResultEx on the official path, or to TPFUser.loginCallbackEx
     * otherwise.
     */
    public void channelAuth(String data) {
        try {
            // If data is not valid JSON, the outer catch only prints the trace, so no request is
            // sent and no login callback fires.
            JSONObject obj = new JSONObject(data);
            // optString yields "" for a missing key, so absent fields pass through to the result
            // as empty strings rather than null.
            final String tokenL = obj.optString("tokenL");
            final String id = obj.optString("id");
            final String guestToken = obj.optString("token");
            String url = TPFUrl.Host.TPF_LOGIN_AUTH + TPFUrl.Path.CHANNEL_AUTH;
            // Signature string is appId, channelId, the raw data text and appKey with no
            // separators after the labels. For example, appId "3", channelId "9", data {"id":"u1"}
            // and appKey "K" give appId=3channelId=9{"id":"u1"}K. The data text must reach the
            // server byte for byte as signed.
            StringBuilder sb = new StringBuilder();
            sb.append("appId=");
            sb.append(appId);
            sb.append("channelId=");
            sb.append(channelId);
            sb.append(data);
            sb.append(appKey);
            String signValue = sb.toString();
            // Lowercased here; the other request builders send TPFMd5.crypt output unchanged.
            String sign = TPFMd5.crypt(signValue).toLowerCase();
            JSONObject object = new JSONObject();
            try {
                // data goes in as a string value, not a nested object, so the server receives
                // exactly the text that was signed.
                object.put("extension", data);
                object.put("sign", sign);
                object.put("clientVersion", versionName);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
            Request.Builder requestBuilder = new Request.Builder();
            // appId and channelId travel as headers as well as inside the signature.
            requestBuilder.url(url)
                    .post(body)
                    .addHeader("appId", appId)
                    .addHeader("channelId", channelId);
            client.newCall(requestBuilder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network failure maps to code 5. The official path passes the exception
                    // message, while the other path only sets ErrorCode in info.
                    TPFSdkInfo info = new TPFSdkInfo();
                    if (TPFSdk.getInstance().isOfficial()) {
                        TPFSdk.getInstance().onLoginResult(5, e.getMessage(), info);
                    } else {
                        info.put("ErrorCode", String.valueOf(5));
                        TPFUser.getInstance().loginCallbackEx(info);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    ResponseBody body = response.body();
                    TPFSdkInfo info = new TPFSdkInfo();
                    // Starts at 5 and becomes 4 only when HTTP 200 arrives, the body parses and
                    // meta's errCode is 0. Every other case, including a JSONException, is
                    // reported with 5.
                    int code = 5;
                    JSONObject result = new JSONObject();
                    if (body != null) {
                        int requestCode = response.code();
                        // string() reads the whole body and closes it, so the body can be read
                        // only once.
                        String msg = body.string();
                        Log.d("TPF", "code:" + requestCode);
                        if (requestCode == 200) {
                            try {
                                JSONObject obj = new JSONObject(msg);
                                JSONObject metaObj = obj.optJSONObject("meta");
                                // Reads errCode, unlike the errorCode key the other handlers read.
                                // optInt yields 0 when the key is absent, which the next check
                                // treats as success.
                                int errCode = metaObj.optInt("errCode");

                                if (errCode == 0) {
                                    code = 4;
                                    JSONObject dataObj = obj.optJSONObject("data");
                                    String extra = dataObj.optString("extension");
                                    String uid = dataObj.optString("id");
                                    // This local shadows the channelId field. The header sent
                                    // above used the configured value, while the callback reports
                                    // the one the server returned.
                                    String channelId = dataObj.optString("channelId");
                                    String token = dataObj.optString("token");
                                    // The official path puts only UserId into info and returns the
                                    // rest in a separate JSON result. That result mixes server
                                    // values with the tokenL, token (as GuestToken) and id
                                    // captured from the input data.
                                    if (TPFSdk.getInstance().isOfficial()) {
                                        info.put("UserId", uid);
                                        result.put("UserId", uid);
                                        result.put("ChannelId", channelId);
                                        result.put("Token", token);
                                        result.put("TokenL", tokenL);
                                        result.put("GuestToken", guestToken);
                                        result.put("Id", id);
                                    } else {
                                        info.put("SdkExtra", extra);
                                        info.put("UserId", uid);
                                        info.put("ChannelId", channelId);
                                        info.put("Token", token);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // ErrorCode is added on every outcome, so both callback paths always receive
                    // it as a string, "4" or "5".
                    info.put("ErrorCode", String.valueOf(code));
                    if (TPFSdk.getInstance().isOfficial()) {
                        TPFSdk.getInstance().onLoginResultEx(code, "", info, result);
                    } else {
                        TPFUser.getInstance().loginCallbackEx(info);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers an account of the kind chosen by info's type: 0 account, 1 phone, 2 email and 3
     * guest. Each type picks its own endpoint and body builder. The result reaches
     * TPFSdk.onRegisterResultEx with 10010 on success, or onRegisterResult with 10011 on any
     * failure.
     */
    public void register(TPFSdkInfo info) {
        Log.d("TPF", "register");
        String url = "";
        String jsonBody = "";
        final int type = info.getInt("type");
        // Any type outside 0 to 3 leaves url and jsonBody empty, and OkHttp's url() rejects an
        // empty string by throwing before any request is queued.
        switch (type) {
            case 0:
                url = TPFUrl.Host.TPF_LOGIN + TPFUrl.Path.REGISTER;
                jsonBody = getAccountRegisterBody(info, "account");
                break;
            case 1:
                url = TPFUrl.Host.TPF_LOGIN + TPFUrl.Path.MOBILE_REGISTER;
                jsonBody = getPhoneRegisterBody(info);
                break;
            case 2:
                url = TPFUrl.Host.TPF_LOGIN + TPFUrl.Path.EMAIL_REGISTER;
                jsonBody = getAccountRegisterBody(info, "email");
                break;
            case 3:
                url = TPFUrl.Host.TPF_LOGIN + TPFUrl.Path.GUEST_REGISTER;
                jsonBody = getGuestRegisterBody();
                break;
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody);
        Request.Builder requestBuilder = new Request.Builder();
        Request request = requestBuilder.url(url)
                .post(body)
                .build();
        // The callback reads type from the enclosing final local to decide the reported
        // AccountType.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("tpf", e.getMessage());
                TPFSdk.getInstance().onRegisterResult(10011, e.getMessage(), new TPFSdkInfo());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    TPFSdkInfo info = new TPFSdkInfo();
                    ResponseBody body = response.body();
                    // A non-200 status or a missing body goes straight to the "unknown error"
                    // failure without reading the body.
                    if (response.code() == 200 && body != null) {
                        String resp = body.string();
                        Log.d("tpf", "register:" + resp);
                        JSONObject obj = new JSONObject(resp);
                        // getInt throws JSONException when errorCode is missing or not numeric.
                        // The catch below then reports 10011 with the exception message.
                        int errCode = obj.optJSONObject("meta").getInt("errorCode");
                        if (errCode == 0) {
                            // Guest registration (type 3) reports AccountType "0"; every other
                            // type reports "1".
                            String accountType = "1";
                            if (type == 3) {
                                accountType = "0";
                            }
                            String account = obj.optJSONObject("data").optString("account");
                            String id = obj.optJSONObject("data").optString("id");
                            JSONObject result = new JSONObject();
                            result.put("Account", account);
                            result.put("AccountType", accountType);
                            result.put("Id", id);
                            // The info passed here is empty; the account details travel only in
                            // the JSON result.
                            TPFSdk.getInstance().onRegisterResultEx(10010, "success", info, result);
                        } else {
                            // On a server-side error the whole raw response text becomes the
                            // message.
                            TPFSdk.getInstance().onRegisterResult(10011, resp, info);
                        }
                    } else {
                        TPFSdk.getInstance().onRegisterResult(10011, "unknown error", info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    TPFSdk.getInstance().onRegisterResult(10011, e.getMessage(), new TPFSdkInfo());
                }
            }
        });
    }

    /*
     * areaId + account (or email) + areaKey
     */
    private String getAccountRegisterBody(TPFSdkInfo info, String accountKey) {
        String account = info.getString(accountKey);
        StringBuilder sb = new StringBuilder();
        sb.append("areaId=");
        sb.append(areaId);
        sb.append(accountKey);
        sb.append("=");
        sb.append(account);
        sb.append(areaKey);
        String signValue = sb.toString();
        JSONObject object = new JSONObject();
        try {
            object.put("areaId", areaId);
            object.put(accountKey, account);
            object.put("password", info.getString("password"));
            object.put("imei", TPFDeviceEx.tpfUID);
            // Unlike channelAuth, the digest is sent exactly as TPFMd5.crypt returns it, without
            // lowercasing.
            object.put("sign", TPFMd5.crypt(signValue));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /*
     * areaId + account + areaKey
     */
    private String getGuestRegisterBody() {
        // The account name is the device uid with the current time in milliseconds appended, so
        // each call produces a new name. For example, uid "abc" at millisecond 42 gives "abc42".
        String account = TPFDeviceEx.tpfUID + System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        sb.append("areaId=");
        sb.append(areaId);
        sb.append("account=");
        sb.append(account);
        sb.append(areaKey);
        String signValue = sb.toString();
        JSONObject object = new JSONObject();
        try {
            object.put("areaId", areaId);
            object.put("account", account);
            // The device uid fills both phone and imei, since a guest has no real phone number.
            object.put("phone", TPFDeviceEx.tpfUID);
            object.put("imei", TPFDeviceEx.tpfUID);
            object.put("sign", TPFMd5.crypt(signValue));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /*
     *areaId + sphoneNum + areaKey
     */
    private String getPhoneRegisterBody(TPFSdkInfo info) {
        String phoneNum = info.getString("phoneNum");
        String msgCode = info.getString("msgCode");
        String pwd = info.getString("password");

        StringBuilder sb = new StringBuilder();
        sb.append("areaId=");
        sb.append(areaId);
        // The signed label is "sphoneNum=", while the body key is "phoneNum". The label must stay
        // as it is for the digest to match what the server computes.
        sb.append("sphoneNum=");
        sb.append(phoneNum);
        sb.append(areaKey);
        String signValue = sb.toString();

        JSONObject object = new JSONObject();
        try {
            object.put("areaId", areaId);
            // Only areaId and phoneNum are signed. msgCode and password are sent unsigned.
            object.put("sign", TPFMd5.crypt(signValue));
            object.put("phoneNum", phoneNum);
            object.put("phone", TPFDeviceEx.tpfUID);
            object.put("imei", TPFDeviceEx.tpfUID);
            object.put("msgCode", msgCode);
            // password is added only when present, so a phone registration may be sent without it.
            if (pwd != null) {
                object.put("password", pwd);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Posts credentials to the login endpoint. On success it does not report a result itself but
     * forwards the response's data object to channelAuth, which makes the final login callback.
     * Failures report code 5 through TPFSdk.onLoginResult.
     */
    public void login(TPFSdkInfo info) {
        Log.d("TPF", "login");
        String url = TPFUrl.Host.TPF_LOGIN + TPFUrl.Path.LOGIN;

        JSONObject object = new JSONObject();
        String account = info.getString("account");
        String accountType = info.getString("accountType");
        String password = info.getString("password");
        // An empty or null password is replaced by a single space before both signing and sending,
        // so the signed text and the sent value stay equal.
        if (TextUtils.isEmpty(password)) {
            password = " ";
        }
        // checkType may be absent, in which case -1 is sent. type, by contrast, is unboxed
        // straight into an int.
        Integer checkType = info.getInt("checkType");
        if (checkType == null) {
            checkType = -1;
        }
        int type = info.getInt("type");
        // Only account and password are signed, for example areaId=7account=bobpassword=secretK.
        // accountType, type, checkType and imei travel unsigned.
        StringBuilder sb = new StringBuilder();
        sb.append("areaId=");
        sb.append(areaId);
        sb.append("account=");
        sb.append(account);
        sb.append("password=");
        sb.append(password);
        sb.append(areaKey);
        String signValue = sb.toString();

        try {
            object.put("areaId", areaId);
            object.put("account", account);
            object.put("accountType", accountType);
            object.put("password", password);
            object.put("type", type);
            object.put("checkType", checkType);
            object.put("imei", TPFDeviceEx.tpfUID);
            object.put("sign", TPFMd5.crypt(signValue));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        Request.Builder requestBuilder = new Request.Builder();
        Request request = requestBuilder.url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("tpf", e.getMessage());
                TPFSdk.getInstance().onLoginResult(5, e.getMessage(), new TPFSdkInfo());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                TPFSdkInfo info = new TPFSdkInfo();
                ResponseBody body = response.body();
                if (response.code() == 200 && body != null) {
                    String resp = body.string();
                    Log.d("tpf", "login response");
                    // -1 marks "not parsed". If the body is not JSON or lacks meta's errorCode,
                    // errCode stays -1 and the raw response is reported as the failure message.
                    int errCode = -1;
                    JSONObject obj = new JSONObject();
                    try {
                        obj = new JSONObject(resp);
                        errCode = obj.optJSONObject("meta").getInt("errorCode");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (errCode == 0) {
                        JSONObject dataObj = obj.optJSONObject("data");
                        try {
                            // Adds a constant "sign" entry to the data object before it is
                            // forwarded. That entry becomes part of the extension text that
                            // channelAuth signs and sends.
                            dataObj.put("sign", "sign");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The data object's tokenL, id and token become the values channelAuth
                        // captures, so the login result carries the server's values from this
                        // response.
                        TPFLogin.this.channelAuth(dataObj.toString());
                    } else {
                        TPFSdk.getInstance().onLoginResult(5, resp, info);
                    }
                } else {
                    TPFSdk.getInstance().onLoginResult(5, "unknown error", info);
                }
            }
        });
    }

    /**
     * Requests an SMS verification code for the phone number by a GET with query parameters.
     * info's type selects the endpoint: login, register, bind, change or forgotten password. The
     * outcome reaches TPFSdk.onVerifyCode with 10020 on success or 10021 on any failure, with a
     * short fixed message.
     */
    public void verifyCode(TPFSdkInfo info) {
        Log.d("TPF", "verifyCode");
        String url = "";
        int type = info.getInt("type");
        switch (type) {
            //登录
            case 0:
                url = TPFUrl.Host.TPF_LOGIN + TPFUrl.Path.LOGIN_VERIFY_CODE;
                break;
            //注册
            case 1:
                url = TPFUrl.Host.TPF_LOGIN + TPFUrl.Path.REGISTER_VERIFY_CODE;
                break;
            //绑定
            case 2:
                url = TPFUrl.Host.TPF_LOGIN + TPFUrl.Path.BIND_VERIFY_CODE;
                break;
            //修改
            case 3:
                url = TPFUrl.Host.TPF_LOGIN + TPFUrl.Path.CHANGE_VERIFY_CODE;
                break;
            //忘记密码
            case 4:
                url = TPFUrl.Host.TPF_LOGIN + TPFUrl.Path.FORGET_VERIFY_CODE;
                break;

        }
        // The value is read from phoneNum but signed and sent under the name "phone".
        String phone = info.getString("phoneNum");

        StringBuilder sb = new StringBuilder();
        sb.append("areaId=");
        sb.append(areaId);
        // Signature string example: areaId "7", phone "555" and areaKey "K" give
        // areaId=7phone=555K.
        sb.append("phone=");
        sb.append(phone);
        sb.append(areaKey);
        String signValue = sb.toString();

        Request.Builder requestBuilder = new Request.Builder();
        // HttpUrl.Builder percent-encodes the query values, while the signature covers the
        // unencoded text.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        urlBuilder.addQueryParameter("areaId", areaId)
                .addQueryParameter("phone", phone)
                .addQueryParameter("sign", TPFMd5.crypt(signValue));
        Request request = requestBuilder.url(urlBuilder.build()).get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("tpf", "verifyCode:" + e.getMessage());
                TPFSdk.getInstance().onVerifyCode(10021, e.getMessage(), new TPFSdkInfo());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (response.code() == 200 && body != null) {
                    String resp = body.string();
                    Log.d("tpf", "verifyCode:" + resp);
                    int errCode = -1;
                    try {
                        JSONObject obj = new JSONObject(resp);
                        errCode = obj.optJSONObject("meta").getInt("errorCode");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Unlike the other handlers, a server error here reports the fixed text "fail"
                    // rather than the raw response.
                    if (errCode == 0) {
                        TPFSdk.getInstance().onVerifyCode(10020, "suc", new TPFSdkInfo());
                    } else {
                        TPFSdk.getInstance().onVerifyCode(10021, "fail", new TPFSdkInfo());
                    }
                } else {
                    TPFSdk.getInstance().onVerifyCode(10021, "request error", new TPFSdkInfo());
                }
            }
        });
    }

    /**
     * Resets a password with an SMS code. The signature covers account and newPassword only, while
     * phone and msgCode are sent unsigned. The outcome reaches TPFSdk.onPwdChangeResult with 10040
     * on success or 10041 on failure, and the raw response is the message for server-side errors.
     */
    public void forgetPwd(TPFSdkInfo info) {
        TPFLog.d("TPF","forgetPwd");
        String url = TPFUrl.Host.TPF_LOGIN + TPFUrl.Path.FORGET_PWD;
        JSONObject object = new JSONObject();
        //帐号
        String account = info.getString("account");
        //手机号
        String phone = info.getString("phoneNum");
        //新密码
        String password = info.getString("newPassword");
        //验证码
        String msgCode = info.getString("msgCode");

        // Example: areaId "7", account "bob", newPassword "pw" and areaKey "K" give
        // areaId=7account=bobnewPassword=pwK.
        StringBuilder sb = new StringBuilder();
        sb.append("areaId=");
        sb.append(areaId);
        sb.append("account=");
        sb.append(account);
        sb.append("newPassword=");
        sb.append(password);
        sb.append(areaKey);
        String signValue = sb.toString();
        try {
            object.put("areaId", areaId);
            object.put("sign", TPFMd5.crypt(signValue));
            object.put("account", account);
            object.put("phone", phone);
            object.put("newPassword", password);
            object.put("msgCode", msgCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        Request.Builder requestBuilder = new Request.Builder();
        Request request = requestBuilder.url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("tpf", e.getMessage());
                TPFSdk.getInstance().onPwdChangeResult(10041, e.getMessage(), new TPFSdkInfo());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (response.code() == 200 && body != null) {
                    String resp = body.string();
                    Log.d("tpf", "forgetPwd:" + resp);
                    int errCode = -1;
                    try {
                        JSONObject obj = new JSONObject(resp);
                        errCode = obj.optJSONObject("meta").getInt("errorCode");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (errCode == 0) {
                        TPFSdk.getInstance().onPwdChangeResult(10040, "suc", new TPFSdkInfo());
                    } else {
                        TPFSdk.getInstance().onPwdChangeResult(10041, resp, new TPFSdkInfo());
                    }
                } else {
                    TPFSdk.getInstance().onPwdChangeResult(10041, "unknown error", new TPFSdkInfo());
                }
            }
        });

    }

    /**
     * Binds a phone number to a guest account identified by id and tokenL. Only tokenL is signed,
     * as areaId=7tokenL=tK for example, while id, phone, msgCode and imei are sent unsigned. The
     * outcome reaches TPFSdk.onBindAccountResult with 10050 or 10051; checkUserBind shares that
     * callback with its own codes.
     */
    public void bindAccount(TPFSdkInfo info) {
        Log.d("TPF","bindAccount");
        String url = TPFUrl.Host.TPF_LOGIN + TPFUrl.Path.GUEST_BIND_ACCOUNT;
        JSONObject object = new JSONObject();
        //手机号
        String phone = info.getString("phoneNum");
        //验证码
        String msgCode = info.getString("msgCode");
        //token
        String tokenL = info.getString("tokenL");
        //uid
        String uid = info.getString("id");

        StringBuilder sb = new StringBuilder();
        sb.append("areaId=");
        sb.append(areaId);
        sb.append("tokenL=");
        sb.append(tokenL);
        sb.append(areaKey);
        String signValue = sb.toString();
        try {
            object.put("areaId", areaId);
            object.put("id", uid);
            object.put("tokenL", tokenL);
            object.put("imei", TPFDeviceEx.tpfUID);
            object.put("sign", TPFMd5.crypt(signValue));
            object.put("phone", phone);
            object.put("msgCode", msgCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        Request.Builder requestBuilder = new Request.Builder();
        Request request = requestBuilder.url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("tpf", e.getMessage());
                TPFSdk.getInstance().onBindAccountResult(10051, e.getMessage(), new TPFSdkInfo());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (response.code() == 200 && body != null) {
                    String resp = body.string();
                    Log.d("tpf", "bindAccount:" + resp);
                    int errCode = -1;
                    try {
                        JSONObject obj = new JSONObject(resp);
                        errCode = obj.optJSONObject("meta").getInt("errorCode");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // errCode stays -1 if the body cannot be parsed, so malformed JSON is reported
                    // as 10051 with the raw text.
                    if (errCode == 0) {
                        TPFSdk.getInstance().onBindAccountResult(10050, "suc", new TPFSdkInfo());
                    } else {
                        TPFSdk.getInstance().onBindAccountResult(10051, resp, new TPFSdkInfo());
                    }
                } else {
                    TPFSdk.getInstance().onBindAccountResult(10051, "unknown error", new TPFSdkInfo());
                }
            }
        });
    }

    /**
     * Submits an ID-card number and real name for the account identified by id and tokenL. It
     * reports through TPFSdk.onRealNameVerify with 10060 on success or 10061 on failure.
     * checkRealName uses the same callback with 10062 to 10064, so a listener can tell the two
     * requests apart by code.
     */
    public void realNameVerify(TPFSdkInfo info) {
        Log.d("TPF","realNameVerify");
        String url = TPFUrl.Host.TPF_LOGIN + TPFUrl.Path.REAL_NAME_VERIFY;
        JSONObject object = new JSONObject();
        //UID
        String id = info.getString("id");
        //token
        String tokenL = info.getString("tokenL");
        //认证号码
        String idCard = info.getString("idCard");
        //姓名
        String realName = info.getString("realName");

        String signValue = "sign";
        try {
            object.put("areaId", areaId);
            object.put("id", id);
            object.put("tokenL", tokenL);
            object.put("imei", TPFDeviceEx.tpfUID);
            object.put("idCard", idCard);
            object.put("realName", realName);
            object.put("sign", signValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        Request.Builder requestBuilder = new Request.Builder();
        Request request = requestBuilder.url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("tpf", e.getMessage());
                TPFSdk.getInstance().onRealNameVerify(10061, e.getMessage(), new TPFSdkInfo());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                // A non-200 status or a missing body reports "unknown error" without reading the
                // body.
                if (response.code() == 200 && body != null) {
                    String resp = body.string();
                    Log.d("tpf", "realNameVerify:" + resp);
                    int errCode = -1;
                    try {
                        JSONObject obj = new JSONObject(resp);
                        errCode = obj.optJSONObject("meta").getInt("errorCode");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (errCode==0) {
                        TPFSdk.getInstance().onRealNameVerify(10060, "suc", new TPFSdkInfo());
                    } else {
                        TPFSdk.getInstance().onRealNameVerify(10061, resp, new TPFSdkInfo());
                    }
                } else {
                    TPFSdk.getInstance().onRealNameVerify(10061, "unknown error", new TPFSdkInfo());
                }
            }
        });
    }

    /**
     * Asks whether the account identified by id and tokenL has completed real-name verification.
     * It reports through TPFSdk.onRealNameVerify with 10062 when verified, 10063 when not, and
     * 10064 for any error.
     */
    public void checkRealName(TPFSdkInfo info) {
        Log.d("TPF","checkRealName");
        String url = TPFUrl.Host.TPF_LOGIN + TPFUrl.Path.CHECK_REAL_NAME;
        JSONObject object = new JSONObject();
        //UID
        String id = info.getString("id");
        //tokenL
        String tokenL = info.getString("tokenL");

        // Example: areaId "7", id "u1", tokenL "t" and areaKey "K" give areaId=7id=u1tokenL=tK.
        StringBuilder sb = new StringBuilder();
        sb.append("areaId=");
        sb.append(areaId);
        sb.append("id=");
        sb.append(id);
        sb.append("tokenL=");
        sb.append(tokenL);
        sb.append(areaKey);
        String signValue = sb.toString();
        try {
            object.put("areaId", areaId);
            object.put("id", id);
            object.put("tokenL", tokenL);
            object.put("imei", TPFDeviceEx.tpfUID);
            object.put("sign", TPFMd5.crypt(signValue));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        Request.Builder requestBuilder = new Request.Builder();
        Request request = requestBuilder.url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("tpf", e.getMessage());
                TPFSdk.getInstance().onRealNameVerify(10064, e.getMessage(), new TPFSdkInfo());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (response.code() == 200 && body != null) {
                    String resp = body.string();
                    Log.d("tpf", "realNameVerify:" + resp);
                    int errCode = -1;
                    boolean isVerify = false;
                    try {
                        JSONObject obj = new JSONObject(resp);
                        errCode = obj.optJSONObject("meta").getInt("errorCode");
                        // Verification status is inferred only from whether the data object
                        // contains an idCard key; its value is not inspected.
                        isVerify = obj.optJSONObject("data").has("idCard");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("tpf", "verifyRealName except");
                        // Reports and returns at once, so the checks below never issue a second
                        // callback for the same response.
                        TPFSdk.getInstance().onRealNameVerify(10064, "exception", new TPFSdkInfo());
                        return;
                    }
                    // A server-side error code is reported as "net error", with the response text
                    // only written to the log.
                    if (errCode == 0) {
                        if (isVerify) {
                            TPFSdk.getInstance().onRealNameVerify(10062, "", new TPFSdkInfo());
                        } else {
                            TPFSdk.getInstance().onRealNameVerify(10063, "", new TPFSdkInfo());
                        }
                    } else {
                        TPFSdk.getInstance().onRealNameVerify(10064, "net error", new TPFSdkInfo());
                    }
                } else {
                    TPFSdk.getInstance().onRealNameVerify(10064, "unknown error", new TPFSdkInfo());
                }
            }
        });
    }

    /**
     * Asks whether the guest account identified by id and guestToken is bound. It reports through
     * TPFSdk.onBindAccountResult with 10052 for bound, 10053 for not bound and 10054 for any
     * error. Those codes keep it apart from bindAccount's 10050 and 10051 on the same callback.
     */
    public void checkUserBind(TPFSdkInfo info) {
        Log.d("TPF","checkUserBind");
        String url = TPFUrl.Host.TPF_LOGIN + TPFUrl.Path.CHECK_USER_BIND;
        JSONObject object = new JSONObject();
        //UID
        String id = info.getString("id");
        //token
        String guestToken = info.getString("guestToken");

        // guestToken is signed under the label "token=". For example, areaId "7", id "u1",
        // guestToken "g" and areaKey "K" give areaId=7id=u1token=gK.
        StringBuilder sb = new StringBuilder();
        sb.append("areaId=");
        sb.append(areaId);
        sb.append("id=");
        sb.append(id);
        sb.append("token=");
        sb.append(guestToken);
        sb.append(areaKey);
        String signValue = sb.toString();
        try {
            object.put("areaId", areaId);
            object.put("id", id);
            object.put("token", guestToken);
            object.put("sign", TPFMd5.crypt(signValue));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        Request.Builder requestBuilder = new Request.Builder();
        Request request = requestBuilder.url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("tpf", e.getMessage());
                TPFSdk.getInstance().onBindAccountResult(10054, e.getMessage(), new TPFSdkInfo());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (response.code() == 200 && body != null) {
                    String resp = body.string();
                    Log.d("tpf", "checkUserBind:" + resp);
                    int errCode = -1;
                    int isBind = 0;
                    try {
                        JSONObject obj = new JSONObject(resp);
                        errCode = obj.optJSONObject("meta").getInt("errorCode");
                        // optInt yields 0 when type is missing or not a number, which counts as
                        // not bound.
                        isBind = obj.optJSONObject("data").optInt("type");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Returning here prevents the errCode checks below from reporting a second
                        // result.
                        TPFSdk.getInstance().onBindAccountResult(10054, "exception", new TPFSdkInfo());
                        return;
                    }
                    if (errCode == 0) {
                        // Only type exactly 1 means bound; 0 or any other value reports 10053.
                        if (isBind == 1) {
                            TPFSdk.getInstance().onBindAccountResult(10052, "", new TPFSdkInfo());
                        } else {
                            TPFSdk.getInstance().onBindAccountResult(10053, "", new TPFSdkInfo());
                        }
                    } else {
                        TPFSdk.getInstance().onBindAccountResult(10054, "net error", new TPFSdkInfo());
                    }
                } else {
                    TPFSdk.getInstance().onBindAccountResult(10054, "unknown error", new TPFSdkInfo());
                }
            }
        });
    }
}
