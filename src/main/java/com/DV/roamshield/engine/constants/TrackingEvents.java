/*
 * Groups string constants in an interface with no methods, so a class reads them by qualified name
 * or inherits them by implementing it. Values mix camel-case words such as "RoamingStart" with
 * upper-case underscore forms such as "MUTE_ONE_HOUR". What a caller passes on is always the
 * string value, never the constant's name.
 */
package com.DV.roamshield.engine.constants;

// Tracking event names and analytics keys.
public interface TrackingEvents {
    /**
     * These three fields carry no modifiers, yet as interface fields they are implicitly public,
     * static and final, exactly like the explicitly declared constants below.
     */
    String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
    String FLURRY_ICHOOSE_API_KEY = "YOUR_FLURRY_ICHOOSE_API_KEY";
    String APPSFLYER_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";


    /**
     * Each value is a plain string. Changing one changes the text every user of the constant
     * receives, while every reference to the constant still compiles unchanged.
     */
    public static final String ROAMING_START = "RoamingStart";
    public static final String SERVICE_ON = "ServiceOn";
    public static final String SERVICE_OFF = "ServiceOff";
    public static final String ROAMING_END = "RoamingEnd";
    public static final String MUTE = "Mute";
    /**
     * The three MUTE_ variants use their own constant names as values, unlike MUTE and UNMUTE,
     * whose values are camel case.
     */
    public static final String MUTE_ONE_HOUR ="MUTE_ONE_HOUR";
    public static final String MUTE_SIX_HOUR ="MUTE_SIX_HOUR";
    public static final String MUTE_FOREVER ="MUTE_FOREVER";
    public static final String UNMUTE = "Unmute";
    public static final String LONG_CALL = "LongCall";
    /**
     * Lower-case value, as with PARAM_APP_NAME's "appname". Both differ in style from the event
     * names around them.
     */
    public static final String AMOUNT = "amount";
    public static final String SEND_SMS = "SendSMS";
    public static final String NEAR_LANDLINE_YES = "NearLandlineYes";
    public static final String NEAR_LANDLINE_NO = "NearLandlineNo";
    /**
     * The value matches the authenticatedOnHello callback of IInternalEngineListener in spelling
     * apart from its first letter.
     */
    public static final String AUTHENTICATED_ON_HELLO = "AuthenticatedOnHello";

    public static final String AUTH_REQUEST = "AuthRequest";
    public static final String AUTH_RESPONSE = "AuthResponse";

    public static final String SUCCESSFUL_REGISTRATION = "SuccessfulRegistration";
    public static final String UNSUCCESSFUL_REGISTRATION = "UnsuccessfulRegistration";
    public static final String SESSION_OPENED = "SessionOpened";
    public static final String SUCCESSFUL_ACTIVATION = "SuccessfulActivation";
    public static final String UNSUCCESSFUL_ACTIVATION = "UnSuccessfulActivation";
    public static final String SESSION_DEACTIVATED = "SessionDeactivated";
    public static final String ACCOUNT_DEACTIVATED = "AccountDeactivated";
    public static final String SESSION_CLOSED = "SessionClosed";
    public static final String WRONG_PHONE_NUMBER_MOBILE = "WrongPhoneNumberMobile";
    public static final String WRONG_PHONE_NUMBER_INTERNATIONAL = "WrongPhoneNumberInternational";
    public static final String TOP_UPPED_UNIQUE = "TopUppedUnique";
    public static final String TOP_UP_AMOUNT = "TopUpAmount";
    /**
     * The ADD_ landline constants, and the DELETE_ ones further down, each come in Home, Work and
     * Other forms. These are the same three kinds that DestinationKind enumerates.
     */
    public static final String ADD_HOME_LANDLINE = "AddHomeLandline";
    public static final String ADD_WORK_LANDLINE = "AddWorkLandline";
    public static final String ADD_OTHER_LANDLINE = "AddOtherLandline";
    public static final String PARAM_APP_NAME = "appname";
    public static final String COUNTRY_NAME = "CountryName";
    public static final String OPRATOR_NAME_BRAND = "OperatorName/Brand";
    public static final String APP_RUN = "AppRun";
    public static final String INVITED_VIA_FACEBOOK ="InvitedViaFacebook";
    public static final String INVITED_VIA_SMS ="InvitedViaSMS";
    public static final String INVITE_NO ="InviteNo";
    public static final String INVITE_YES ="InviteYes";
    public static final String NOTIFICATION_REMINDER_NO ="NotificationReminderNo";
    public static final String NOTIFICATION_REMINDER_YES ="NotificationReminderYes";
    public static final String INVITE_WINDOW_CLOSED_MANUALLY ="InviteWindowClosedManually";
    public static final String INVITE_WINDOW_CLOSED_AUTOMATICALLY ="InviteWindowClosedAutomatically";
    public static final String DEVICE_SETTINGS_MANUAL_OFF = "DEVICE_SETTINGS_MANUAL_OFF";
    /**
     * These two constants hold shorter values that drop MANUAL_OFF, so search by value rather than
     * by constant name when tracing an event string back to its constant.
     */
    public static final String DEVICE_SETTINGS_MANUAL_OFF_SILENT_OFF = "DEVICE_SETTINGS_SILENT_OFF";
    public static final String DEVICE_SETTINGS_MANUAL_OFF_SILENT_ON = "DEVICE_SETTINGS_SILENT_ON";
    public static final String DEVICE_SETTINGS_MANUAL_ON = "DEVICE_SETTINGS_MANUAL_ON";
    public static final String DEVICE_SETTINGS_TIMER_ON = "DEVICE_SETTINGS_TIMER_ON";
    public static final String DEVICE_SETTINGS_TIMER_OFF = "DEVICE_SETTINGS_TIMER_OFF";
    public static final String POST_CALL_CLICKED_SETTINGS = "POST_CALL_CLICKED_SETTINGS";
    /**
     * The six PRE_CALL_RINGING_CHANGE_ constants cover Work, Home and Other, each in an AUTO and a
     * MANUAL form.
     */
    public static final String PRE_CALL_RINGING_CHANGE_WORK_AUTO = "PRE_CALL_RINGING_CHANGE_WORK_AUTO";
    public static final String PRE_CALL_RINGING_CHANGE_WORK_MANUAL = "PRE_CALL_RINGING_CHANGE_WORK_MANUAL";
    public static final String PRE_CALL_RINGING_CHANGE_HOME_AUTO = "PRE_CALL_RINGING_CHANGE_HOME_AUTO";
    public static final String PRE_CALL_RINGING_CHANGE_HOME_MANUAL = "PRE_CALL_RINGING_CHANGE_HOME_MANUAL";
    public static final String PRE_CALL_RINGING_CHANGE_OTHER_AUTO = "PRE_CALL_RINGING_CHANGE_OTHER_AUTO";
    public static final String PRE_CALL_RINGING_CHANGE_OTHER_MANUAL = "PRE_CALL_RINGING_CHANGE_OTHER_MANUAL";
    public static final String POST_CALL_CLICKED_GOT_IT = "POST_CALL_CLICKED_GOT_IT";
    public static final String PRE_CALL_MANUAL_EXIT = "PRE_CALL_MANUAL_EXIT";
    public static final String INVITE_BACK_BTN_PRESSED = "InviteBackButtonPressed";
    public static final String USER_CHANGED_SIM = "UserChangedSim";
    public static final String GOOGLE_TRACKER_ID = "YOUR_GOOGLE_TRACKER_ID";
    public static final String DELETE_HOME_LANDLINE = "DeleteHomeLandline";
    public static final String DELETE_WORK_LANDLINE = "DeleteWorkLandline";
    public static final String DELETE_OTHER_LANDLINE = "DeleteOtherLandline";
    public static final String USER_REMOVED_SIM = "UserRemovedSim";
    /**
     * This is the same string as the code of ServerResponse.REMINDER_TO_ADD_SECOND_LANDLINE_SENT,
     * so identical text exists both as a server code and here.
     */
    public static final String REMINDER_TO_ADD_SECOND_LANDLINE_SENT = "ReminderToAddSecondLandlineSent";
    public static final String RATING_PROMPT_RATE_FIVE_STARS = "RatingPromptRateFiveStars";
    public static final String RATING_PROMPT_NO_THANKS = "RatingPromptNoThanks";
    public static final String RATING_PROMPT_NOT_NOW = "RatingPromptNotNow";
    /**
     * GEO_EVENT and the two MCC_CHANGE constants each have a similarly named callback in
     * IInternalEngineListener, as do USER_CHANGED_SIM and USER_REMOVED_SIM.
     */
    public static final String GEO_EVENT = "GeoEvent";
    public static final String MCC_CHANGE_ABROAD = "MccChangeAbroad";
    public static final String MCC_CHANGE_HOME = "MccChangeHome";

}
