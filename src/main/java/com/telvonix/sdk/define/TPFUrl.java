/*
 * Endpoint strings for the SDK's network calls: a full event-report URL, three host base URLs
 * under Host, and relative paths beginning with '/' under Path. The URL and Host fields are static
 * but not final, so code can reassign them at runtime; Path fields are final constants.
 */
package com.telvonix.sdk.define;

public class TPFUrl {

    /**
     * Not final, so any code can reassign this target at runtime.
     */
    public static String DATA_REPORT = "https://report.example:35002/bigdata/record/gameEvent";

    /**
     * Each field is a scheme-plus-host base string with no trailing slash.
     */
    public static class Host {
        public static String TPF_PAY = "https://pay.example";
        public static String TPF_LOGIN = "https://login.example";
        public static String TPF_LOGIN_AUTH = "https://login-auth.example/tpf-login";
    }

    /**
     * Account paths share the '/official' prefix; payment and channel paths below do not.
     */
    public static class Path {
        //guest
        public static final String GUEST_REGISTER = "/official/register/tourist";
        //guest & phone
        public static final String GUEST_BIND_ACCOUNT = "/official/additional/binding/tourist/phone";
        //login
        public static final String LOGIN = "/official/authentication/login";
        //phone
        public static final String MOBILE_REGISTER = "/official/register/phone";
        //username
        public static final String REGISTER = "/official/register/register";
        //email
        public static final String EMAIL_REGISTER = "/official/register/email";

        /**
         * These five verification-code paths differ only in their last segment, which names the
         * purpose of the code.
         */
        public static final String LOGIN_VERIFY_CODE = "/official/auxiliary/fetch_phone/login";
        public static final String BIND_VERIFY_CODE = "/official/auxiliary/fetch_phone/bind";
        public static final String CHANGE_VERIFY_CODE = "/official/auxiliary/fetch_phone/change";
        public static final String REGISTER_VERIFY_CODE = "/official/auxiliary/fetch_phone/register";
        public static final String FORGET_VERIFY_CODE = "/official/auxiliary/fetch_phone/forget_pass";

        public static final String FORGET_PWD = "/official/additional/forget_pass";

        public static final String CHECK_USER_BIND = "/official/additional/q_info_bt";

        public static final String REAL_NAME_VERIFY = "/official/additional/identity";

        public static final String CHECK_REAL_NAME = "/official/additional/q_identity";

        //PAY
        public static final String CONFIRM_ORDER = "/confirm_order";
        /**
         * Payment paths are bare single segments with no '/official' prefix.
         */
        public static final String PRE_PAY = "/pre_buy_request";

        public static final String QUERY_ORDER = "/query_order";

        public static final String QUERY_ORDER_LIST = "/query_order_list";
        
        /**
         * Sits under '/auth' rather than '/official'.
         */
        public static final String CHANNEL_AUTH = "/auth/channelAuth";
    }

}
