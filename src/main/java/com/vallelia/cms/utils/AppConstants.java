package com.vallelia.cms.utils;

/**
 * Service addresses and the shared session id.
 * The server base is read from the system property "cms.server" (default http://localhost:8089),
 * so the app talks to the backend that runs on this machine.
 */
public class AppConstants {

    /**
     * Base address of the backend, e.g. "http://localhost:8089"; it has no trailing slash.
     */
    private static final String SERVER_BASE = System.getProperty("cms.server", "http://localhost:8089");

    /**
     * Login, master data, collection list, authorisation and feedback requests.
     */
    public static String SERVICE_URL = SERVER_BASE + "/CMSService";

    /**
     * Create transaction, HCN, denomination, reason and document requests.
     */
    public static String TRANSACTION_ENDPOINT_URL = SERVER_BASE + "/Transaction";

    /**
     * Transaction summary, pending incident and pending feedback requests.
     */
    public static String TRANSACTION_SUMMARY_ENDPOINT_URL = SERVER_BASE + "/TransactionSummary";

    /**
     * Signed-apk verification asked for when the login screen opens.
     */
    public static String VERIFY_APK_URL = SERVER_BASE + "/VerifyApk";

    /**
     * Retrofit base address of the app version check; it ends with "/".
     */
    public static String APP_VERSION_URL = SERVER_BASE + "/AppFeedbackService.asmx/";

    /**
     * Session id of the logged-in user. Every reply overwrites it and every request sends the
     * latest value; it is null until the first login.
     */
    public static String SESSION_ID;
}
