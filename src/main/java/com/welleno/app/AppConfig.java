/*
 * Holds the addresses of the remote mobile API endpoints for login, registration, email
 * verification, password reset, profile edits, reports, feedback, account upgrade and ad clicks.
 * The fields are public static but not final, so any class can read them directly and can also
 * reassign them at runtime.
 */
package com.welleno.app;

public class AppConfig {
    public static String URL_LOGIN = "https://meter-api.example/web-mobile/public/mobile/api/login";
    public static String URL_REGISTER = "https://meter-api.example/web-mobile/public/mobile/api/register-name-password";
    public static String URL_CHECKEMAIL = "https://meter-api.example/web-mobile/public/mobile/api/register-email";
    public static String URL_CHECKVERIFICATIONCODE = "https://meter-api.example/web-mobile/public/mobile/api/send-email";
    public static String URL_CHECKVERIFICATIONCODERESETPASS = "https://meter-api.example/web-mobile/public/mobile/api/send-email-password-reset";
    public static String URL_RESETPASS = "https://meter-api.example/web-mobile/public/mobile/api/forgot-password";
    public static String URL_CHECKEMAILRESETPASS = "https://meter-api.example/web-mobile/public/mobile/api/reset-password";
    //delete meter
    public static String URL_DELETEMETER = "https://meter-api.example/mobile/deletemeter.php";
    //updating profile
    public static String URL_UPDATEPROFILE = "https://meter-api.example/web-mobile/public/mobile/api/edit-profile";
    //change pass
    public static String URL_CHANGEPASS = "https://meter-api.example/web-mobile/public/mobile/api/change-password";
    /**
     * Report, feedback, upgrade and ad-click endpoints share the same mobile API base path as the
     * login and registration entries above.
     */
    public static String URL_REPORTMESSAGE = "https://meter-api.example/web-mobile/public/mobile/api/send-report";
    public static String URL_FEEDBACKMESSAGE = "https://meter-api.example/web-mobile/public/mobile/api/send-feedback";
    public static String URL_REGPREM = "https://meter-api.example/web-mobile/public/mobile/api/upgrade-account";
    /**
     * Named without the URL_ prefix that the other endpoint fields use, so a search for URL_ will
     * not find it.
     */
    public static String ADS = "https://meter-api.example/web-mobile/public/mobile/api/click-ad";

}
