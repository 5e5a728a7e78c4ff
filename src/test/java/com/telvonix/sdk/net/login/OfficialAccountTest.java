/*
 * Runs the official-account flows of TPFLogin against the SDK's own login server: sending codes,
 * registering, logging in, resetting passwords, binding a phone and checking real names. Each
 * call's result reaches the game under a callback key with a numeric code. The codes follow one
 * pattern: the "0" ending means success and "1" means failure, as with 10010/10011, 10040/10041
 * and 10050/10051. A login succeeds with 4 and fails with 5. Phone codes are read from the back
 * end after it sends them, so codeSentTo must run before the register, reset or bind call that
 * uses the code.
 */
package com.telvonix.sdk.net.login;

import static org.junit.Assert.assertEquals;

import com.telvonix.sdk.SdkTestBase;
import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.cocos.ITPFActivity;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.stubs.TPFBackend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.net.InetAddress;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The official accounts of the SDK's own login server.
 */
public class OfficialAccountTest extends SdkTestBase {

    private TPFLogin login;

    @Before
    public void official() {
        // Setting tpf_official to "1" in the shared config before each test selects the official
        // account flows.
        TPFSdk.getInstance().getTpfConfig().put("tpf_official", "1");
        login = TPFLogin.getInstance();
    }

    /**
     * The arguments are taken as key, value pairs; an odd count fails with an
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static TPFSdkInfo info(String... keysAndValues) {
        TPFSdkInfo info = new TPFSdkInfo();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            info.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return info;
    }

    /**
     * 10020 means the code was sent; the code itself is then taken from what the back end recorded
     * for that phone.
     */
    private String codeSentTo(String phone, int type) throws Exception {
        login.verifyCode(info("type", String.valueOf(type), "phoneNum", phone));
        receive(ITPFActivity.CALLBACK_VERIFY_CODE, 10020);
        return backend.codeFor(phone);
    }

    private JSONObject register(TPFSdkInfo info, int code) throws Exception {
        login.register(info);
        return receive(ITPFActivity.CALLBACK_REGISTER, code);
    }

    private JSONObject loginAs(String account, String password, int code) throws Exception {
        login.login(info("account", account, "password", password, "type", "0"));
        return receive(ITPFActivity.CALLBACK_LOGIN, code);
    }

    @Test
    public void registerByPhoneGuestUserNameAndEmail() throws Exception {
        String code = codeSentTo("13800000001", 1);
        // The types register by phone (1), guest (3), user name (0) and email (2); a guest needs
        // no fields and gets AccountType "0".
        JSONObject phone = register(info("type", "1", "phoneNum", "13800000001", "msgCode", code, "password", "pw"), 10010);
        assertEquals("13800000001", phone.getJSONObject("data").getString("Account"));
        assertEquals("1", phone.getJSONObject("data").getString("AccountType"));
        assertEquals("0", register(info("type", "3"), 10010).getJSONObject("data").getString("AccountType"));
        assertEquals("knight", register(info("type", "0", "account", "knight", "password", "pw"), 10010)
                .getJSONObject("data").getString("Account"));
        assertEquals("k@example.com", register(info("type", "2", "email", "k@example.com", "password", "pw"), 10010)
                .getJSONObject("data").getString("Account"));

        // A wrong phone code (10011) and a user name already taken by knight above must both be
        // refused.
        register(info("type", "1", "phoneNum", "13800000002", "msgCode", "000000", "password", "pw"), 10011);
        register(info("type", "0", "account", "knight", "password", "pw"), 10011);
    }

    @Test
    public void loginWithAccountAndPasswordIsVerifiedByChannelAuth() throws Exception {
        // The Id returned at registration must come back as the login's UserId and as userId in
        // the login report.
        String id = register(info("type", "0", "account", "archer", "password", "pw"), 10010)
                .getJSONObject("data").getString("Id");
        JSONObject user = loginAs("archer", "pw", 4).getJSONObject("data");
        assertEquals(id, user.getString("UserId"));
        assertEquals(id, reported("login").getJSONObject("context").getString("userId"));

        loginAs("archer", "wrong", 5);
    }

    @Test
    public void loginReportsAReplyThatIsNotJsonAndANetworkFailure() throws Exception {
        // The first login gets an HTML page instead of JSON, and the second gets a refused
        // connection once the server is shut down; both must end in login failure 5.
        MockWebServer errorPage = new MockWebServer();
        errorPage.enqueue(new MockResponse().setBody("<html>502 Bad Gateway</html>"));
        errorPage.start(InetAddress.getLoopbackAddress(), 0);
        TPFBackend.pointTPFUrl("http://127.0.0.1:" + errorPage.getPort());
        try {
            loginAs("archer", "pw", 5);
            errorPage.shutdown();
            loginAs("archer", "pw", 5);
        } finally {
            // The URL is put back even if an assertion fails, because the back end is shared by
            // every later test.
            TPFBackend.pointTPFUrl(backendUrl);
        }
    }

    @Test
    public void verifyCodeAndForgetPassword() throws Exception {
        register(info("type", "0", "account", "mage", "password", "old"), 10010);
        // Asking for a code with no phone number is refused with 10021.
        login.verifyCode(info("type", "4"));
        receive(ITPFActivity.CALLBACK_VERIFY_CODE, 10021);

        String code = codeSentTo("13800000003", 4);
        // A bad code must leave the password unchanged; only the reset with the sent code, 10040,
        // lets mage log in with "new".
        login.forgetPwd(info("account", "mage", "phoneNum", "13800000003", "newPassword", "x", "msgCode", "bad"));
        receive(ITPFActivity.CALLBACK_COMMON, 10041);
        login.forgetPwd(info("account", "mage", "phoneNum", "13800000003", "newPassword", "new", "msgCode", code));
        receive(ITPFActivity.CALLBACK_COMMON, 10040);
        loginAs("mage", "new", 4);
    }

    @Test
    public void bindPhoneAndRealNameAreCheckedBack() throws Exception {
        register(info("type", "0", "account", "rogue", "password", "pw"), 10010);
        JSONObject user = loginAs("rogue", "pw", 4).getJSONObject("data");
        String id = user.getString("UserId");
        String tokenL = user.getString("TokenL");
        String token = user.getString("GuestToken");

        // The bind check answers 10053 before the phone is bound and 10052 after it, while a stale
        // guest token gives 10054.
        login.checkUserBind(info("id", id, "guestToken", token));
        receive(ITPFActivity.CALLBACK_COMMON, 10053);
        login.bindAccount(info("id", id, "tokenL", tokenL, "phoneNum", "13800000004", "msgCode", "bad"));
        receive(ITPFActivity.CALLBACK_COMMON, 10051);
        String code = codeSentTo("13800000004", 2);
        login.bindAccount(info("id", id, "tokenL", tokenL, "phoneNum", "13800000004", "msgCode", code));
        receive(ITPFActivity.CALLBACK_COMMON, 10050);
        login.checkUserBind(info("id", id, "guestToken", token));
        receive(ITPFActivity.CALLBACK_COMMON, 10052);
        login.checkUserBind(info("id", id, "guestToken", "stale"));
        receive(ITPFActivity.CALLBACK_COMMON, 10054);

        // The real-name check answers 10063 before verification and 10062 after it; a stale tokenL
        // gives 10061 on verifying and 10064 on checking.
        login.checkRealName(info("id", id, "tokenL", tokenL));
        receive(ITPFActivity.CALLBACK_COMMON, 10063);
        login.realNameVerify(info("id", id, "tokenL", "stale", "idCard", "110101199001011234", "realName", "Li Lei"));
        receive(ITPFActivity.CALLBACK_COMMON, 10061);
        login.realNameVerify(info("id", id, "tokenL", tokenL, "idCard", "110101199001011234", "realName", "Li Lei"));
        receive(ITPFActivity.CALLBACK_COMMON, 10060);
        login.checkRealName(info("id", id, "tokenL", tokenL));
        receive(ITPFActivity.CALLBACK_COMMON, 10062);
        login.checkRealName(info("id", id, "tokenL", "stale"));
        receive(ITPFActivity.CALLBACK_COMMON, 10064);
    }
}
