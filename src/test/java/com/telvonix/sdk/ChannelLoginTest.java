package com.telvonix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.telvonix.sdk.cocos.ITPFActivity;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.define.TPFUrl;
import com.telvonix.sdk.module.TPFUser;
import com.telvonix.stubs.TPFBackend;

import org.json.JSONObject;
import org.junit.Test;

/**
 * OPPO sign-in, verified by the SDK's login server.
 */
public class ChannelLoginTest extends SdkTestBase {

    @Test
    public void loginIsVerifiedByTheServerThenUserInfoIsAnswered() throws Exception {
        TPFUser.getInstance().login();
        JSONObject user = receive(ITPFActivity.CALLBACK_LOGIN, 4).getJSONObject("data");
        assertFalse(user.getString("Token").isEmpty());
        // The user id handed to the game must match the userId in the login event that the SDK
        // reported.
        assertEquals(user.getString("UserId"), reported("login").getJSONObject("context").getString("userId"));

        TPFUser.getInstance().getUserInfo();
        JSONObject info = receive(ITPFActivity.CALLBACK_COMMON, 10070).getJSONObject("data");
        assertEquals(user.getString("UserId"), info.getJSONObject("Extra").getString("ssoid"));
    }

    @Test
    public void aLoginWhoseSignTheServerRefusesFails() throws Exception {
        TPFSdkInfo otherKey = new TPFSdkInfo(TPFSdk.getInstance().getTpfConfig().toJson());
        otherKey.put("tpf_login_app_key", "another-key");
        // A second backend with a different login key is started, and only the login auth host
        // points to it, so the sign check is expected to fail with code 5.
        TPFUrl.Host.TPF_LOGIN_AUTH = new TPFBackend(otherKey).start() + "/tpf-login";
        try {
            TPFUser.getInstance().login();
            assertEquals("verify fail", receive(ITPFActivity.CALLBACK_LOGIN, 5).getString("msg"));
        } finally {
            // Points the URLs back to the shared backend so that later tests are unaffected.
            TPFBackend.pointTPFUrl(backendUrl);
        }
    }

    @Test
    public void loginIsRefusedOnceTheDeviceReachesItsAccountLimit() throws Exception {
        TPFUser.getInstance().login();
        receive(ITPFActivity.CALLBACK_LOGIN, 4);

        // With the check on and a limit of 1, the account saved by the first login already meets
        // the limit (1 >= 1), so the test expects the second login to be refused.
        TPFSdk.getInstance().getTpfConfig().put("tpf_check_account_num", "1");
        TPFSdk.getInstance().getTpfConfig().put("tpf_account_num", "1");
        TPFUser.getInstance().login();
        assertEquals("account num limit", receive(ITPFActivity.CALLBACK_LOGIN, 5).getString("msg"));
    }
}
