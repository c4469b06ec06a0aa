/*
 * Collects event names and a few keys as plain strings: user actions around muting, rating
 * prompts, invitations and landline setup, and engine events such as roaming, SIM and session
 * changes. A last group holds keys for tracking services. Each value is the exact text that code
 * using these constants gets, so renaming a constant is harmless but editing its string changes
 * what is recorded.
 */
package com.obrenor.roamshield.engine.constants;

public interface TrackingEvents {
	
	/**
	 * The three timed mute values are upper case with underscores, while Mute and Unmute are camel
	 * case, so two similar constants can produce differently styled text.
	 */
	static final String MUTE = "Mute";
	static final String UNMUTE = "Unmute";
	static final String MUTE_SIX_HOUR = "MUTE_SIX_HOUR";
	static final String MUTE_ONE_HOUR = "MUTE_ONE_HOUR";
	static final String MUTE_FOREVER = "MUTE_FOREVER";
	static final String APP_RUN = "AppRun";
	static final String NEAR_LANDLINE_NO = "NearLandlineNo";
	static final String NEAR_LANDLINE_YES = "NearLandlineYes";
	static final String NOTIFICATION_REMINDER_NO = "NotificationReminderNo";
	static final String NOTIFICATION_REMINDER_YES = "NotificationReminderYes";
	static final String RATING_PROMPT_RATE_FIVE_STARS = "RatingPromptRateFiveStars";
	static final String RATING_PROMPT_NOT_NOW = "RatingPromptNotNow";
	static final String RATING_PROMPT_NO_THANKS = "RatingPromptNoThanks";
	
	
	/**
	 * set of device settings and call screen actions
	 * */
	static final String DEVICE_SETTINGS_MANUAL_ON = "DEVICE_SETTINGS_MANUAL_ON";
	static final String DEVICE_SETTINGS_MANUAL_OFF = "DEVICE_SETTINGS_MANUAL_OFF";
	static final String DEVICE_SETTINGS_TIMER_ON = "DEVICE_SETTINGS_TIMER_ON";
	static final String DEVICE_SETTINGS_TIMER_OFF = "DEVICE_SETTINGS_TIMER_OFF";
	static final String POST_CALL_CLICKED_GOT_IT = "POST_CALL_CLICKED_GOT_IT";
	static final String POST_CALL_CLICKED_SETTINGS = "POST_CALL_CLICKED_SETTINGS";
	/**
	 * Six ringing-change events: home, other and work, each in an automatic and a manual form.
	 */
	static final String PRE_CALL_RINGING_CHANGE_HOME_AUTO = "PRE_CALL_RINGING_CHANGE_HOME_AUTO";
	static final String PRE_CALL_RINGING_CHANGE_OTHER_AUTO = "PRE_CALL_RINGING_CHANGE_OTHER_AUTO";
	static final String PRE_CALL_RINGING_CHANGE_WORK_AUTO = "PRE_CALL_RINGING_CHANGE_WORK_AUTO";
	static final String PRE_CALL_RINGING_CHANGE_HOME_MANUAL = "PRE_CALL_RINGING_CHANGE_HOME_MANUAL";
	static final String PRE_CALL_RINGING_CHANGE_OTHER_MANUAL = "PRE_CALL_RINGING_CHANGE_OTHER_MANUAL";
	static final String PRE_CALL_RINGING_CHANGE_WORK_MANUAL = "PRE_CALL_RINGING_CHANGE_WORK_MANUAL";
	static final String PRE_CALL_MANUAL_EXIT = "PRE_CALL_MANUAL_EXIT";
	/**
	 * The constant names contain MANUAL_OFF but the strings do not, so
	 * DEVICE_SETTINGS_MANUAL_OFF_SILENT_ON yields the text DEVICE_SETTINGS_SILENT_ON.
	 */
	static final String DEVICE_SETTINGS_MANUAL_OFF_SILENT_ON = "DEVICE_SETTINGS_SILENT_ON";
	static final String DEVICE_SETTINGS_MANUAL_OFF_SILENT_OFF = "DEVICE_SETTINGS_SILENT_OFF";

	
	
	
	static final String AMOUNT = "amount";
	static final String OPRATOR_NAME_BRAND = "OperatorName/Brand";
	static final String COUNTRY_NAME = "CountryName";
	
	
	/**
	 * Several of these strings are the same text as ServerResponse values: SessionClosed,
	 * SessionOpened and ReminderToAddSecondLandlineSent appear in both. Comparing strings alone
	 * therefore cannot tell which set a value came from.
	 */
	static final String LONG_CALL = "LongCall";
	static final String GEO_EVENT = "GeoEvent";
	static final String MCC_CHANGE_ABROAD = "MccChangeAbroad";
	static final String MCC_CHANGE_HOME = "MccChangeHome";
	static final String ROAMING_START = "RoamingStart";
	static final String ROAMING_END = "RoamingEnd";
	static final String ACCOUNT_DEACTIVATED = "AccountDeactivated";
	static final String SESSION_DEACTIVATED = "SessionDeactivated";
	static final String SESSION_CLOSED = "SessionClosed";
	static final String AUTHENTICATED_ON_HELLO = "AuthenticatedOnHello";
	static final String AUTH_REQUEST = "AuthRequest";
	static final String AUTH_RESPONSE = "AuthResponse";
	
	/**
	 * Adding and deleting a landline each come in home, work and other forms, matching the three
	 * DestinationKind values.
	 */
	static final String WRONG_PHONE_NUMBER_MOBILE = "WrongPhoneNumberMobile";
	static final String WRONG_PHONE_NUMBER_INTERNATIONAL = "WrongPhoneNumberInternational";
	static final String ADD_HOME_LANDLINE = "AddHomeLandline";
	static final String ADD_WORK_LANDLINE = "AddWorkLandline";
	static final String ADD_OTHER_LANDLINE = "AddOtherLandline";
	static final String DELETE_HOME_LANDLINE = "DeleteHomeLandline";
	static final String DELETE_WORK_LANDLINE = "DeleteWorkLandline";
	static final String DELETE_OTHER_LANDLINE = "DeleteOtherLandline";
	
	static final String SEND_SMS = "SendSMS";
	static final String REMINDER_TO_ADD_SECOND_LANDLINE_SENT = "ReminderToAddSecondLandlineSent";
	
	static final String TOP_UPPED_UNIQUE = "TopUppedUnique";
	static final String TOP_UP_AMOUNT = "TopUpAmount";
	
	static final String INVITED_VIA_SMS = "InvitedViaSMS";
	static final String INVITED_VIA_FACEBOOK = "InvitedViaFacebook";
	static final String INVITE_WINDOW_CLOSED_MANUALLY = "InviteWindowClosedManually";
	static final String INVITE_WINDOW_CLOSED_AUTOMATICALLY = "InviteWindowClosedAutomatically";
	static final String INVITE_YES = "InviteYes";
	static final String INVITE_NO = "InviteNo";
	static final String INVITE_BACK_BTN_PRESSED = "InviteBackButtonPressed";
	
	static final String SERVICE_ON = "ServiceOn";
	static final String SERVICE_OFF = "ServiceOff";
	
	static final String USER_REMOVED_SIM = "UserRemovedSim";
	static final String USER_CHANGED_SIM = "UserChangedSim";
	
	static final String SUCCESSFUL_REGISTRATION = "SuccessfulRegistration";
	static final String UNSUCCESSFUL_REGISTRATION = "UnsuccessfulRegistration";
	
	static final String SUCCESSFUL_ACTIVATION = "SuccessfulActivation";
	/**
	 * The capital S in UnSuccessfulActivation differs from UnsuccessfulRegistration, so anything
	 * matching these strings exactly must use them as written.
	 */
	static final String UNSUCCESSFUL_ACTIVATION = "UnSuccessfulActivation";
	
	static final String SESSION_OPENED = "SessionOpened";
	
	/**
	 * tracking service keys
	 * */
	
	static final String APPSFLYER_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
	static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	static final String FLURRY_ICHOOSE_API_KEY = "YOUR_FLURRY_ICHOOSE_API_KEY";
	/**
	 * This is the only member written as public. That changes nothing, because fields of an
	 * interface are public, static and final whether or not those modifiers appear.
	 */
	public static final String PARAM_APP_NAME = "appname"; 
	static final String GOOGLE_TRACKER_ID = "YOUR_GOOGLE_TRACKER_ID";
	
}
