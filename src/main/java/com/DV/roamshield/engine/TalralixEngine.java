/*
 * Runs a phone client's registration, session and call-forwarding logic against a remote service
 * reached through IRMS, with all device queries and effects handed to ISystem. A request that
 * fails for lack of connectivity or a server error is pushed into IMessageQueues and replayed
 * later by onMessage, which drains the queues in a fixed order and then, for REGULAR engines,
 * fetches server messages. Every response's message list passes through processEngineMessages,
 * which drops repeated ids, dispatches on the message name and updates engine state, timers, SMS
 * routing, call rejection rules and forwarding. Engine state and server instructions are stored
 * through SharedPreferencesManager keyed by engine type and read back in getInstance, the only way
 * to build an engine. D_AND_V engines return early from most server calls.
 */
package com.DV.roamshield.engine;

import com.DV.roamshield.engine.ab.ABParams;
import com.DV.roamshield.engine.android.managers.SharedPreferencesManager;
import com.DV.roamshield.engine.callbacks.IInternalEngineListener;
import com.DV.roamshield.engine.callbacks.ITalralixEngineListener;
import com.DV.roamshield.engine.enums.CallStatus;
import com.DV.roamshield.engine.enums.ConnectionType;
import com.DV.roamshield.engine.enums.EngineState;
import com.DV.roamshield.engine.enums.EngineType;
import com.DV.roamshield.engine.enums.Forward;
import com.DV.roamshield.engine.enums.ServerResponse;
import com.DV.roamshield.engine.exceptions.DeviceNotSupportedException;
import com.DV.roamshield.engine.exceptions.EngineMissconfiguredException;
import com.DV.roamshield.engine.exceptions.EngineServerError;
import com.DV.roamshield.engine.exceptions.ExitNowException;
import com.DV.roamshield.engine.exceptions.RequestSentToServerException;
import com.DV.roamshield.engine.exceptions.TalralixEngineException;
import com.DV.roamshield.engine.holders.AbstractMessage;
import com.DV.roamshield.engine.holders.ActivateSessionResponse;
import com.DV.roamshield.engine.holders.AppPleaseActivateCallForwarding;
import com.DV.roamshield.engine.holders.AppPleaseCancelCallForwarding;
import com.DV.roamshield.engine.holders.Country;
import com.DV.roamshield.engine.holders.Credentials;
import com.DV.roamshield.engine.holders.Destination;
import com.DV.roamshield.engine.holders.DisplayRichTextMessage;
import com.DV.roamshield.engine.holders.FetchInMessage;
import com.DV.roamshield.engine.holders.FetchMessagesResponse;
import com.DV.roamshield.engine.holders.ForwardingActiveResponse;
import com.DV.roamshield.engine.holders.PushGUIMessage;
import com.DV.roamshield.engine.holders.ReportCallsMessage;
import com.DV.roamshield.engine.holders.ReportOutgoingSMSMessage;
import com.DV.roamshield.engine.holders.RingingTimestampsHolder;
import com.DV.roamshield.engine.holders.RouteIncomingSMSMessage;
import com.DV.roamshield.engine.holders.SMSDeliveryNotification;
import com.DV.roamshield.engine.holders.SMSMessage;
import com.DV.roamshield.engine.holders.SendEvent;
import com.DV.roamshield.engine.holders.SessionClosedMessage;
import com.DV.roamshield.engine.holders.ShowDeviceSettings;
import com.DV.roamshield.engine.holders.SpeedCallHolder;
import com.DV.roamshield.engine.holders.UnForwardOnDeactivateWithoutConnectivityMessage;
import com.DV.roamshield.engine.holders.UnforwardInMessage;
import com.DV.roamshield.engine.holders.UssdResponse;
import com.DV.roamshield.engine.interfaces.IRMS;
import com.DV.roamshield.engine.interfaces.ITalralixEngine;
import com.DV.roamshield.engine.interfaces.ISystem;
import com.DV.roamshield.engine.interfaces.ISystemTimer;
import com.DV.roamshield.engine.interfaces.SystemRunnableTask;
import com.DV.roamshield.engine.messages.AcknowledgeMessage;
import com.DV.roamshield.engine.messages.ActivateMessage;
import com.DV.roamshield.engine.messages.DeactivateMessage;
import com.DV.roamshield.engine.messages.ForwardingActiveMessage;
import com.DV.roamshield.engine.messages.ForwardingOptionsMessage;
import com.DV.roamshield.engine.messages.ReportCallMessage;
import com.DV.roamshield.engine.messages.ReportOutgoingSMS;
import com.DV.roamshield.engine.messages.SMSReceivedMessage;
import com.DV.roamshield.engine.messages.SimChangedMessage;
import com.DV.roamshield.engine.messages.SimRemovedMessage;
import com.DV.roamshield.engine.messages.interfaces.IActivateDeactivateMessage;
import com.DV.roamshield.engine.messages.interfaces.ISimRemovedOrChangedMessage;
import com.DV.roamshield.engine.queues.interfaces.IMessageQueues;
import com.DV.roamshield.engine.responses.RMSActivateSessionResponse;
import com.DV.roamshield.engine.responses.RMSAuthenticationResponse;
import com.DV.roamshield.engine.responses.RMSDefaultResponse;
import com.DV.roamshield.engine.responses.RMSForwardingOptionsResponse;
import com.DV.roamshield.engine.responses.RMSSupportedCountriesResponse;
import com.DV.roamshield.engine.responses.RMStoShowInviteScreenResponse;
import com.DV.roamshield.engine.rms.responses.ExitNowResponse;
import com.DV.roamshield.engine.rms.responses.UploadLogsToServerResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final public class TalralixEngine implements ITalralixEngine {

	/**
	 * Forwarding option sent in place of FORWARD or KEEP when isMultiringEngine is true; its
	 * presence in the stored forwarding options also stops networkConnectivityChanged from calling
	 * onMessage.
	 */
	private static final String MULTIRING = "Multiring";

	private static final String TAG = TalralixEngine.class.getSimpleName();
	/**
	 * Number sent with every forwarding-active report and passed to system.activateCallForwarding;
	 * it is replaced from AppPleaseActivateCallForwarding messages through setDid and read back in
	 * getInstance.
	 */
	private String did = "";

	/**
	 * Only logged by onCallStateChanged when the network is not accessible; no notification is
	 * raised from here.
	 */
	private static final String NETWORK_ACCESSIBLE_NOTIFICATION_TITLE = "Network is not accessible.";
	private static final String NETWORK_ACCESSIBLE_NOTIFICATION_BODY = "Cannot send ReportCall message to server.";

	public static final String senderId = "YOUR_GCM_SENDER_ID";

	/**
	 * Engine version sent with every fetch-messages request in onMessage.
	 */
	public static final String version = "1.0.0";

	/**
	 * Command given to system.deactivateCallForwarding when the unforward timer fires, or when an
	 * UNKNOWN_SUDID status arrives while the engine is in the forwarding state; it is always
	 * paired with defaultCommandTimeout.
	 */
	public static final String defaultDeactivateForwardingCommand = "##21#";
	/**
	 * Passed as the timeout argument together with defaultDeactivateForwardingCommand.
	 */
	public static final int defaultCommandTimeout = 30;

	/**
	 * Device bridge; set by getInstance, not by the constructor, and read by nearly every method.
	 */
	public volatile ISystem system;
	/**
	 * Server instructions for deactivating while offline. Null, or an ICCID and display text that
	 * are both empty, means deactivateServiceCall has no offline fallback and only queues the
	 * request.
	 */
	private volatile UnForwardOnDeactivateWithoutConnectivityMessage unForwardOnDeactivateMessage;

	private EngineType engineType;
	/**
	 * Written only by getInstance and changeEngineState; changeEngineState also stores the value,
	 * so a restart resumes in the same state except EXIT.
	 */
	private volatile EngineState engineState = EngineState.WAITING_FOR_MSISDN;

	/**
	 * ICCID of the SIM that passed authenticationRequest with OPERATOR_FULLY_SUPPORTED. It is
	 * stored only when the pincode reply is AUTHORIZED and is compared with the current ICCID in
	 * isForwardAvailable, onSimStateChanged and deactivateAccount.
	 */
	private String hsim = "";

	private volatile IInternalEngineListener internalEngineListener;
	/**
	 * Each timer field holds the running timer so that starting a new one can cancel the old one
	 * first.
	 */
	private volatile ISystemTimer fetchTimer;
	/**
	 * A non-null value means the current ReportCallsMessage rules are still in force:
	 * onCallStateChanged rejects anonymous callers and sends reports only while it is set or when
	 * the command timeout is zero.
	 */
	private volatile ISystemTimer rejectTimeoutTimer;
	private volatile ISystemTimer unforwardTimer;

	/**
	 * Server rules for reporting and rejecting calls; replaced by REPORT_CALLS messages and reset
	 * to an empty rule set when rejectTimeoutTimer fires.
	 */
	private volatile ReportCallsMessage reportCallsMessage;

	private volatile IRMS irms;

	private volatile IMessageQueues messageQueues;

	private Forward forward;
	/**
	 * Engine's own view of forwarding, set from USSD results and, at startup, from the stored
	 * state; deviceForwarding tracks what the device reports instead.
	 */
	private volatile boolean isCallForwardingIsActive;

	/**
	 * Null until a ROUTE_INCOMING_SMS message arrives or a stored one is restored; null makes
	 * onSmsIntercepted keep every SMS on the device.
	 */
	private volatile RouteIncomingSMSMessage routeIncomingSMSMessage;

	/**
	 * Held by the offline path of deactivateServiceCall and by the unforward timer task, so only
	 * one of them runs its check-then-deactivate sequence at a time.
	 */
	private Object deactivateForwardingLock = new Object();
	/**
	 * Guards the contains-then-add step on processedMessagesIds, so two threads handling the same
	 * id cannot both see it as new.
	 */
	private Object processMessageIdsLock = new Object();

	/**
	 * Last forwarding status reported by the device, first read from
	 * system.isCallForwardingActive; onCallForwardingChanged reports a change only when this or
	 * the new value is true.
	 */
	private boolean deviceForwarding;

	/**
	 * Shown to the user on SERVER_ERROR, and also compared against exception messages in catch
	 * blocks, together with the connectivity text, to decide whether a request is queued for
	 * retry.
	 */
	final private static String unknownServerErrorText = "Temporary server error - please try again";
	final private static String unknownServerErrorTextOnSilence = "SERVER ERROR";

	/**
	 * True from the onMessage call until its background task reaches its finally block; it is set
	 * before the task is even scheduled.
	 */
	public volatile boolean fetchingMessages = false;

	private volatile ITalralixEngineListener talralixEngineListener;

	/**
	 * Pending timed unforward instruction; a delay above zero at startup restarts the timer, and
	 * the timer task resets it to an empty instruction with delay 0 before deactivating.
	 */
	private volatile UnforwardInMessage unforwardInMessage;

	/**
	 * authenticationResponse waits on this flag so a pincode is not sent while
	 * authenticationRequest is still running.
	 */
	private volatile boolean isAuthRequestFinished = false;
	
	//this list is used to avoid processing of the same message twice. Message ids are used to add messages to this list.
	private volatile List<String> processedMessagesIds = new ArrayList<String>();

	private volatile List<String> listOfActiveCalls = new ArrayList<String>();

	/**
	 * The argument is not kept here; getInstance assigns engine.system after construction.
	 */
	private TalralixEngine(final ISystem system) {
	}

	/**
	 * Defaults to REGULAR, the only engine type whose onMessage task fetches server messages.
	 */
	public static TalralixEngine getInstance(final ISystem system, final IMessageQueues queues) {
		return getInstance(system, queues, EngineType.REGULAR);
	}

	/**
	 * Builds a new engine on every call and restores its stored state. The engine type is set
	 * first because every SharedPreferencesManager lookup below is keyed by getEngineType().
	 */
	public static TalralixEngine getInstance(final ISystem system, final IMessageQueues queues, final EngineType engineType) {
		final TalralixEngine engine = new TalralixEngine(system);
		engine.engineType = engineType;
		// The engine is registered with the device bridge before any stored state is read.
		system.setEngine(engine, engineType);
		// Queues are restored before the emptiness check below, so messages left by an earlier run
		// count as pending.
		queues.restoreQueues();
		engine.messageQueues = queues;
		engine.system = system;
		engine.engineState = SharedPreferencesManager.getInstance(engine.getEngineType()).restoreEngineState();
		// EXIT is not kept across a restart; the engine starts over waiting for a phone number.
		if (engine.engineState.equals(EngineState.EXIT)) {
			engine.engineState = EngineState.WAITING_FOR_MSISDN;
		}
		engine.did = SharedPreferencesManager.getInstance(engine.getEngineType()).restoreDid();
		engine.forward = SharedPreferencesManager.getInstance(engine.getEngineType()).restoreForwarding();
		engine.hsim = SharedPreferencesManager.getInstance(engine.getEngineType()).restoreHsim();
		final UnForwardOnDeactivateWithoutConnectivityMessage unForwardOnDeactivateWithoutConnectivity = SharedPreferencesManager
				.getInstance(engine.getEngineType()).restoreUnForwardOnDeactivateWithoutConnectivity();
		engine.unForwardOnDeactivateMessage = unForwardOnDeactivateWithoutConnectivity;
		final RouteIncomingSMSMessage routeIncomingSMSMessage = SharedPreferencesManager.getInstance(engine.getEngineType())
				.restoreRouteIncomingSMSMessage();
		engine.routeIncomingSMSMessage = routeIncomingSMSMessage;
		// Pending messages from an earlier run trigger the same reset-then-backoff pair that every
		// failure path calls after queueing a message.
		if (!engine.messageQueues.isAllQueuesEmpty()) {
			engine.system.onMessageExponentialBackoffReset();
			engine.system.onMessageExponentialBackoff();
		}
		// Two separate flags come from two sources: deviceForwarding from the device now, the
		// engine flag from the stored state below.
		engine.deviceForwarding = system.isCallForwardingActive();
		if (engine.engineState == EngineState.REGISTERED_ACTIVE_SESSION_FORWARDING) {
			engine.setCallForwardingIsActive(true);
		} else {
			engine.setCallForwardingIsActive(false);
		}

		engine.unforwardInMessage = SharedPreferencesManager.getInstance(engine.getEngineType()).restoreUnforwardInMessage();
		// The stored delay is used in full again, not the time left before the restart.
		if (engine.unforwardInMessage.getDelay() > 0) {
			engine.startUnforwardTimer(engine.unforwardInMessage.getDelay());
		}

		// After a fetch timer fires it stores a period of "0", so only a fetch that had not yet
		// fired is rearmed here.
		final FetchInMessage fetchInMessage = SharedPreferencesManager.getInstance(engine.getEngineType()).restoreFetchInMessage();
		if (fetchInMessage.getPeriod() > 0) {
			engine.startFetchTimer(fetchInMessage.getPeriod());
		}

		engine.reportCallsMessage = SharedPreferencesManager.getInstance(engine.getEngineType()).restoreReportCallsMessage();
		return engine;
	}

	@Override
	public void setRMS(final IRMS irms) {
		this.irms = irms;
	}

	/**
	 * Only stores the transport; authenticationRequest calls it with the current transport when no
	 * SUDID is stored or the engine is D_AND_V.
	 */
	@Override
	public void init(final IRMS irms) throws DeviceNotSupportedException, EngineMissconfiguredException, EngineServerError,
			RequestSentToServerException, TalralixEngineException {
		this.irms = irms;
	}

	/**
	 * Sends the phone number with device and SIM details and moves to WAITING_FOR_PINCODE on
	 * OPERATOR_FULLY_SUPPORTED. The outer finally sets isAuthRequestFinished even when an
	 * exception escapes, so a waiting authenticationResponse is released.
	 */
	@Override
	public void authenticationRequest(final String msisdn) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
		try {
			isAuthRequestFinished = false;
			// An empty stored SUDID marks an unregistered device; exceptions from init are printed
			// and ignored.
			if (this.getSudid().equals("") || engineType.equals(EngineType.D_AND_V)) {
				try {
					init(irms);
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
			system.initializeSharedPreferences();
			// Stored through the default SharedPreferencesManager instance, not the engine-type
			// one; reportCall reads it back from that same default instance.
			SharedPreferencesManager.getInstance().storeMSISDN(msisdn);
			RMSDefaultResponse rmsResponse = null;
			// The ICCID is read once into a local so hsim records exactly the SIM that was sent to
			// the server.
			final String hsim = system.getIccid();
			try {
				// Any IOException becomes the connectivity EngineServerError; authentication
				// requests are never queued for retry.
				rmsResponse = irms.callAuthenticationRequest(this.getSudid(), msisdn, system.getImsi(), hsim, system.getDataRoaming(),
						system.getNetworkOperator(), system.getAppName(), system.isCallForwardingActive(), system.isPhone(), system.getOs(),
						system.getOsVersion(), system.getHardware(), system.getIMEI());
			} catch (final IOException e) {
				e.printStackTrace();
				throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
			}
			try {
				// Other statuses go to handleUnknownSUDIDandServerErrors, which throws only for
				// UNKNOWN_SUDID; any other status leaves the state unchanged and returns normally.
				if (rmsResponse.getResponse().equals(ServerResponse.OPERATOR_FULLY_SUPPORTED)) {
					this.hsim = hsim;
					RLog.d(TAG, engineType + " engine operator fully supported on authentication request");
					changeEngineState(EngineState.WAITING_FOR_PINCODE, "");
				} else {
					handleUnknownSUDIDandServerErrors(rmsResponse.getResponse().getValue());
				}
			} catch (final EngineServerError e) {
				throw e;
			} finally {
				// Server messages are processed whether or not a status error is being thrown.
				processEngineMessages(rmsResponse.getMessages());
			}
		} finally {
			isAuthRequestFinished = true;
		}
	}

	@Override
	public Credentials authenticationResponse(final String pincode) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
		return authenticationResponse(pincode, null);
	}

	/**
	 * Compares the app name reported by the device against four fixed names; a match makes the
	 * engine send the MULTIRING option instead of FORWARD or KEEP.
	 */
	private boolean isMultiringEngine() {
		return system.getAppName().equals("ObrenorMultiring") || system.getAppName().equals("Vokee4Landline") || system.getAppName().equals("Vokee4ViberForking") || system.getAppName().equals("iChoose");
	}

	/**
	 * Waits for authenticationRequest to finish, then sends the pincode and turns the reply into
	 * credentials. D_AND_V engines still wait but then return null.
	 */
	@Override
	public Credentials authenticationResponse(final String pincode, final String login) throws EngineServerError, RequestSentToServerException,
			TalralixEngineException {
		final ISystemTimer authTimer = system.getNewSystemTimer();
		// The task reports isAuthRequestFinished to the timer's scheduleAndWaitFor; the flag turns
		// true only in authenticationRequest's finally block.
		authTimer.scheduleAndWaitFor(new SystemRunnableTask() {

			@Override
			public boolean run() throws RequestSentToServerException {
				return isAuthRequestFinished;
			}
		}, 500);
		Credentials credentials = null;
		if (engineType.equals(EngineType.D_AND_V)) {
			return credentials;
		}
		try {
			RMSAuthenticationResponse rmsResponse = null;
			// login is null when the one-argument overload is used.
			rmsResponse = irms.callAuthenticationResponse(this.getSudid(), pincode, system.getImsi(), system.getIccid(), login, system.getDataRoaming(),
					system.getNetworkOperator());
			// isHelloResponse false makes an AUTHORIZED reply also fetch destinations and send
			// forwarding options.
			credentials = getCredentialsFromAuthResponse(rmsResponse, false);
		} catch (final IOException e) {
			e.printStackTrace();
			throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
		}
		return credentials;
	}

	@Override
	synchronized public EngineState getEngineState() {
		return engineState;
	}

	@Override
	public ActivateSessionResponse activateSession(final String skypeId) throws EngineServerError, RequestSentToServerException,
			TalralixEngineException {
		// Takes the SIM and network details from the device now and runs as a foreground
		// operation, so connectivity failures are shown to the user before null is returned.
		return activateSession(this.getSudid(), system.getImsi(), system.getIccid(), skypeId, system.getDataRoaming(), system.getNetworkOperator(),
				system.getConnectionType(), false);
	}

	/**
	 * Flushes the retry queues, then opens a session. A queued DeactivateMessage at the head
	 * blocks activation: it is pushed back and the call fails with the connectivity error. A
	 * queued ActivateMessage at the head is popped and not pushed back, as this call takes its
	 * place. Connectivity and unknown server errors end in a null result rather than an exception;
	 * sendActivateDeactivateQueue relies on null meaning failure.
	 */
	private ActivateSessionResponse activateSession(final String sudid, final String imsi, final String iccid, final String skypeId,
			final boolean dataRoaming, final String networkOperator, final ConnectionType connectionType, final boolean isBackgroundOperation)
			throws EngineServerError, RequestSentToServerException, TalralixEngineException {
		ActivateSessionResponse resultHolder = null;
		if (engineType.equals(EngineType.D_AND_V)) {
			return resultHolder;
		}
		RMSActivateSessionResponse rmsResponse = null;
		try {

			try {
				// Acknowledgements, forwarding reports, SIM changes and forwarding options are
				// sent before the activation, in this order.
				sendAcknowledgeMessagesQueue();
				sendForwardingActiveQueue();
				sendSimChangedQueue();
				sendForwardingOptionsQueue();
				if (messageQueues.getActivateDeactivateQueueSize() > 0) {
					final IActivateDeactivateMessage activateDeactivateMessage = messageQueues.popActivateDeactivateMessage();
					if (activateDeactivateMessage instanceof DeactivateMessage) {
						messageQueues.pushActivateDeactivateMessage(activateDeactivateMessage);
						throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
					}
				}
				rmsResponse = irms.callActivateSession(sudid, imsi, iccid, skypeId, dataRoaming, networkOperator, connectionType,
						system.isCallForwardingActive(), system.isUssdResponseActive());
			} catch (final IOException e) {
				e.printStackTrace();
				throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
			}
			// Ids of the returned messages are queued for acknowledgement and sent right away,
			// before the status is checked.
			addToAcknowledgeMessagesQueue(rmsResponse.getMessages());
			try {
				// Each failure status becomes a user-facing EngineServerError;
				// NO_SIM_REGISTERED_WITH_DEVICE also sends the engine back to WAITING_FOR_MSISDN.
				if (rmsResponse.getResponse().equals(ServerResponse.NO_DID)) {
					throw new EngineServerError("NoDID - please retry");
				} else if (rmsResponse.getResponse().equals(ServerResponse.SIM_ACTIVE_IN_ANOTHER_DEVICE)) {
					throw new EngineServerError("Registered SIM is active in another device - insert sim that was registered with this device");
				} else if (rmsResponse.getResponse().equals(ServerResponse.NO_SIM_REGISTERED_WITH_DEVICE)) {
					RLog.d(TAG, engineType + " engine no sime registered with device on activate session");
					changeEngineState(EngineState.WAITING_FOR_MSISDN, "");
					throw new EngineServerError("Current SIM is not registered with this device - register this SIM please");
				} else if (rmsResponse.getResponse().equals(ServerResponse.PLEASE_ACTIVATE_SERVICE_WITH_HOME_SIM)) {
					throw new EngineServerError(
							"Please activate service with your original SIM in the phone. After service is active, you can change your sim card again and receive your calls.");
				}
				// shouldExit true makes a SERVER_ERROR status also show unknownServerErrorText to
				// the listener.
				handleUnknownSUDIDandServerErrorsWithExit(rmsResponse.getResponse().getValue(), true);
			} catch (final EngineServerError e) {
				throw e;
			} finally {
				processEngineMessages(rmsResponse.getMessages());
			}
			// Built only when no exception was thrown above, so every error path leaves
			// resultHolder null.
			resultHolder = new ActivateSessionResponse(rmsResponse.getResponse(), rmsResponse.getDid());
		} catch (final EngineServerError e) {
			// Connectivity and unknown server errors are swallowed and null is returned; other
			// errors propagate. Background runs show nothing.
			if (e.getMessage().equals("You need an Internet connection - connect to Internet and retry please") || e.getMessage().equals(unknownServerErrorText)) {
				if (!isBackgroundOperation) {
					// With no SIM present, airplane mode yields the airplane prompt and otherwise
					// the insert-SIM prompt; with a SIM present the original error text is shown.
					if (e.getMessage().equals("You need an Internet connection - connect to Internet and retry please") && (system.getIccid() == null || system.getIccid().equals(""))) {
						if (talralixEngineListener != null) {
							if (system.isInTheAirplaneMode()) {
								talralixEngineListener.onDisplayMessageWithUserApproval(
									"Please switch off Airplane mode in your phone's settings and try again",
									Translate.isRightToLeft());
							} else {
								talralixEngineListener.onDisplayMessageWithUserApproval(
									"Please insert your home network SIM, turn on data connection, and try again",
									Translate.isRightToLeft());
							}
						}
					} else {
						if (talralixEngineListener != null) {
							talralixEngineListener.onDisplayMessageWithUserApproval(e.getMessage(), Translate.isRightToLeft());
						}
					}
				}
			} else {
				throw e;
			}
		}
		return resultHolder;
	}

	@Override
	public ActivateSessionResponse activateSession() throws EngineServerError, RequestSentToServerException, TalralixEngineException {
		return activateSession("");
	}

	/**
	 * Reports the forwarding status to the server; the response status is not checked, only its
	 * messages are processed. On a connectivity or unknown server error a new
	 * ForwardingActiveMessage with the current SUDID and did is queued, backoff is reset and
	 * scheduled, and the error is rethrown; any other EngineServerError ends the method without
	 * queueing.
	 */
	private void forwardingActive(final boolean isForwardingActive, final String ussdResponse) throws EngineServerError,
			RequestSentToServerException, TalralixEngineException {
		if (engineType.equals(EngineType.D_AND_V)) {
			return;
		}
		RMSDefaultResponse rmsResponse = null;
		try {
			try {
				// A missing transport is treated like a network failure, so the report is queued
				// instead of failing with a null dereference.
				if (irms == null) {
					throw new IOException();
				}
				rmsResponse = irms.callForwardingActive(this.getSudid(), did, isForwardingActive, system.getImsi(), system.getIccid(),
						system.getDataRoaming(), system.getNetworkOperator(), system.getConnectionType(), ussdResponse);
				processEngineMessages(rmsResponse.getMessages());
			} catch (final IOException e) {
				e.printStackTrace();
				throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
			}
		} catch (final EngineServerError e) {
			if (e.getMessage().equals("You need an Internet connection - connect to Internet and retry please") || e.getMessage().equals(unknownServerErrorText)) {
				messageQueues.pushForwardingActiveMessage(new ForwardingActiveMessage(this.getSudid(), did, isForwardingActive, ussdResponse));
				system.onMessageExponentialBackoffReset();
				system.onMessageExponentialBackoff();
				throw e;
			}
		}
	}

	/**
	 * Status handling for fetch and acknowledge replies, which must not throw. SERVER_ERROR only
	 * notifies a registered listener. UNKNOWN_SUDID cancels forwarding when the state says it is
	 * on, resets to WAITING_FOR_MSISDN with an explanatory text, clears the SUDID and returns true
	 * so the caller stops.
	 */
	private boolean handleOnMessageServerErrorAndSudid(final String response) throws IOException, RequestSentToServerException, TalralixEngineException {
		if (response.equals(ServerResponse.SERVER_ERROR.getValue())) {
			if (talralixEngineListener != null) {
				talralixEngineListener.onDisplayMessage(unknownServerErrorText);
				RLog.da(unknownServerErrorTextOnSilence, unknownServerErrorTextOnSilence);
			}
		} else if (response.equals(ServerResponse.UNKNOWN_SUDID.getValue())) {
			if (engineState.equals(EngineState.REGISTERED_ACTIVE_SESSION_FORWARDING)) {
				deactivateCallForwardingAndSendQueue(defaultDeactivateForwardingCommand, defaultCommandTimeout);
			}
			RLog.d(TAG, engineType + " engine unknown sudid");
			changeEngineState(EngineState.WAITING_FOR_MSISDN, "Your phone number was registered in another device. This device is now unregistered - you can always re-register it.");
			setSudid("");
			return true;
		}
		return false;
	}

	/**
	 * The size is read once, so a message pushed back by a failing forwardingActive is not retried
	 * in the same pass. With three queued reports and no network, each pop fails and is pushed
	 * back, the loop stops after three pops and the result is false.
	 */
	private boolean sendForwardingActiveQueue() throws RequestSentToServerException, TalralixEngineException {
		boolean res = true;
		if (messageQueues != null) {
			final int queueSize = messageQueues.getForwardingActiveQueueSize();
			for (int i = 0; i < queueSize; i++) {
				try {
					final ForwardingActiveMessage message = messageQueues.popForwardingActiveMessage();
					if (message == null) {
						break;
					}
					forwardingActive(message.isForwardingActive(), message.getUssdResponse());
				} catch (final EngineServerError e) {
					e.printStackTrace();
					if (e.getMessage().equals("You need an Internet connection - connect to Internet and retry please")
							|| e.getMessage().equals(unknownServerErrorText)) {
						// Only connectivity and unknown server errors turn the result false; other
						// EngineServerErrors are printed and leave it true.
						res &= false;
					}
				}
			}
		}
		return res;
	}

	/**
	 * Replays queued SIM events by type; a message of any other type is pushed back unchanged.
	 */
	private boolean sendSimChangedQueue() throws RequestSentToServerException, TalralixEngineException {
		boolean res = true;
		final int queueSize = messageQueues.getSimRemovedOrChangedQueueSize();
		for (int i = 0; i < queueSize; i++) {
			try {
				final ISimRemovedOrChangedMessage message = messageQueues.popSimRemovedOrChangedMessage();
				if (message instanceof SimChangedMessage) {
					final SimChangedMessage simChangedMessage = (SimChangedMessage) message;
					userChangedSim(simChangedMessage.getImsi(), simChangedMessage.getIccid());
				} else if (message instanceof SimRemovedMessage) {
					userRemovedSim();
				} else {
					messageQueues.pushSimRemovedOrChangedMessage(message);
				}
			} catch (final EngineServerError e) {
				e.printStackTrace();
				if (e.getMessage().equals("You need an Internet connection - connect to Internet and retry please")
						|| e.getMessage().equals(unknownServerErrorText)) {
					res &= false;
				}
			}
		}
		return res;
	}

	/**
	 * forwardingOptions handles its own EngineServerError cases: an unknown server error queues
	 * the options again, while a connectivity failure shows a message and does not put them back.
	 */
	private boolean sendForwardingOptionsQueue() throws RequestSentToServerException, TalralixEngineException {
		boolean res = true;
		final int queueSize = messageQueues.getForwardingOprionsQueueSize();
		for (int i = 0; i < queueSize; i++) {
			try {
				final ForwardingOptionsMessage message = messageQueues.popForwardingOprionsMessage();
				forwardingOptions(message.getOptions());
			} catch (final EngineServerError e) {
				e.printStackTrace();
				if (e.getMessage().equals("You need an Internet connection - connect to Internet and retry please")
						|| e.getMessage().equals(unknownServerErrorText)) {
					res &= false;
				}
			}
		}
		return res;
	}

	/**
	 * Replays queued activations and deactivations. A background activation that returns null is
	 * counted as a connectivity failure, as is a deactivation that reports IOException, which
	 * deactivateServiceCall raises after queueing the request again.
	 */
	private boolean sendActivateDeactivateQueue() throws RequestSentToServerException, TalralixEngineException {
		boolean res = true;
		final int queueSize = messageQueues.getActivateDeactivateQueueSize();
		for (int i = 0; i < queueSize; i++) {
			try {
				final IActivateDeactivateMessage message = messageQueues.popActivateDeactivateMessage();
				if (message instanceof ActivateMessage) {
					final ActivateMessage activateMessage = (ActivateMessage) message;
					if (activateSession(this.getSudid(), system.getImsi(), system.getIccid(), activateMessage.getSkypeId(), system.getDataRoaming(),
							system.getNetworkOperator(), system.getConnectionType(), true) == null) {
						throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
					}
				} else if (message instanceof DeactivateMessage) {
					final DeactivateMessage deactivateMessage = (DeactivateMessage) message;
					try {
						deactivateServiceCall(deactivateMessage.getReason(), 0);
					} catch (final IOException e) {
						throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
					}
				} else {
					messageQueues.pushActivateDeactivateMessage(message);
				}
			} catch (final EngineServerError e) {
				e.printStackTrace();
				if (e.getMessage().equals("You need an Internet connection - connect to Internet and retry please")
						|| e.getMessage().equals(unknownServerErrorText)) {
					res &= false;
				}
			}
		}
		return res;
	}

	/**
	 * smsReceived queues its own connectivity and server-error failures without rethrowing, so a
	 * failed SMS is retried on a later pass but does not make this result false.
	 */
	private boolean sendSMSReceivedQueue() throws RequestSentToServerException, TalralixEngineException {
		boolean res = true;
		final int queueSize = messageQueues.getSMSReceivedQueueSize();
		for (int i = 0; i < queueSize; i++) {
			try {
				final SMSReceivedMessage message = messageQueues.popSMSReceivedMessage();
				smsReceived(message.getTimestamp(), message.getContent(), message.getFromMSISDN());
			} catch (final EngineServerError e) {
				e.printStackTrace();
				if (e.getMessage().equals("You need an Internet connection - connect to Internet and retry please")
						|| e.getMessage().equals(unknownServerErrorText)) {
					res &= false;
				}
			}
		}
		return res;
	}

	/**
	 * acknowledgeMessages requeues and rethrows on failure; it can also call back into this method
	 * through addToAcknowledgeMessagesQueue, and each nested call takes its own size snapshot.
	 */
	private boolean sendAcknowledgeMessagesQueue() throws RequestSentToServerException, TalralixEngineException {
		boolean res = true;
		final int queueSize = messageQueues.getAcknowledgeMessagesQueueSize();
		for (int i = 0; i < queueSize; i++) {
			try {
				final AcknowledgeMessage message = messageQueues.popAcknowledgeMessage();
				if (message == null) {
					break;
				}
				acknowledgeMessages(message.getIds());
			} catch (final EngineServerError e) {
				e.printStackTrace();
				if (e.getMessage().equals("You need an Internet connection - connect to Internet and retry please")
						|| e.getMessage().equals(unknownServerErrorText)) {
					res &= false;
				}
			}
		}
		return res;
	}

	/**
	 * Pops a single message per call, unlike the other drains; if the pop yields null,
	 * sendReportOutgoingSMSMessage does nothing. Failures are queued again by that method without
	 * rethrowing.
	 */
	private boolean sendReportOutgoingSMSQueue() throws RequestSentToServerException, TalralixEngineException {
		boolean res = true;
		try {
			final ReportOutgoingSMS message = messageQueues.popReportOutgoingSMSMessage();
			sendReportOutgoingSMSMessage(message);
		} catch (final EngineServerError e) {
			e.printStackTrace();
			if (e.getMessage().equals("You need an Internet connection - connect to Internet and retry please")
					|| e.getMessage().equals(unknownServerErrorText)) {
				res &= false;
			}
		}
		return res;
	}

	/**
	 * Only scheduling happens under the lock; the task itself runs through
	 * system.runBackgroundTask. It drains every queue in a fixed order, then fetches, acknowledges
	 * and processes server messages.
	 */
	@Override
	synchronized public void onMessage() {
		system.log(TAG, engineType + " onMessage()");
		fetchingMessages = true;
		final SystemRunnableTask onMessageTask = new SystemRunnableTask() {

			@Override
			public boolean run() throws RequestSentToServerException, TalralixEngineException {
				// Starts true and is ANDed with each drain result, so one failed drain skips the
				// backoff reset at the end while the remaining drains and the fetch still run.
				boolean exponentialBackoffResetState = true;
				try {
					exponentialBackoffResetState &= sendAcknowledgeMessagesQueue();
					exponentialBackoffResetState &= sendForwardingActiveQueue();
					exponentialBackoffResetState &= sendSimChangedQueue();
					exponentialBackoffResetState &= sendForwardingOptionsQueue();
					exponentialBackoffResetState &= sendActivateDeactivateQueue();
					exponentialBackoffResetState &= sendSMSReceivedQueue();
					exponentialBackoffResetState &= sendReportOutgoingSMSQueue();

					if (engineType.equals(EngineType.REGULAR)) {
						final FetchMessagesResponse fetchMessagesMessage = irms.callFetchMessages(getSudid(), version, system.getAppVersion(), system
								.getConnectionType(), system.getImsi(), system.getIccid(), system.getDataRoaming(), system.getNetworkOperator());
						final List<AbstractMessage> messages = fetchMessagesMessage.getMessages();
						addToAcknowledgeMessagesQueue(messages);
						processEngineMessages(messages);

						final ServerResponse responseStatus = fetchMessagesMessage.getResponse();
						// An UNKNOWN_SUDID reply has already unregistered the engine; returning
						// here skips the backoff reset.
						if (handleOnMessageServerErrorAndSudid(responseStatus.getValue())) {
							return true;
						}
					} else {
						// engines that do not fetch always reset the backoff
						exponentialBackoffResetState = true;
					}
				} catch (final IOException e) {
					// A network failure during the fetch schedules the next backoff step without a
					// reset.
					system.onMessageExponentialBackoff();
					return true;
				} finally {
					// Cleared before the backoff reset, on every exit path including exceptions.
					fetchingMessages = false;
				}
				if (exponentialBackoffResetState) {
					system.onMessageExponentialBackoffReset();
				}
				return true;
			}
		};
		system.runBackgroundTask(onMessageTask);
	}

	/**
	 * Sends one batch of ids; an empty list makes no call and returns null. Ids of messages in the
	 * reply are queued for acknowledgement before those messages are processed. On a connectivity
	 * or unknown server error the whole id list is queued again as one AcknowledgeMessage and the
	 * error is rethrown.
	 */
	private RMSDefaultResponse acknowledgeMessages(final List<String> messages) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
		RMSDefaultResponse result = null;
		try {
			try {
				if (messages.size() > 0) {
					result = irms.callAcknowledgeMessages(this.getSudid(), messages, system.getImsi(), system.getIccid(), system.getDataRoaming(),
							system.getNetworkOperator(), system.getConnectionType());
					final List<AbstractMessage> messagesList = new ArrayList<AbstractMessage>();
					if (result.getMessages() != null) {
						messagesList.addAll(result.getMessages());
						addToAcknowledgeMessagesQueue(messagesList);
					}
					processEngineMessages(messagesList);
					// UNKNOWN_SUDID turns the result into null after the engine has been
					// unregistered.
					if (handleOnMessageServerErrorAndSudid(result.getResponse().getValue())) {
						result = null;
					}
				}
			} catch (final IOException e) {
				throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
			}
		} catch (final EngineServerError e) {
			if (e.getMessage().equals("You need an Internet connection - connect to Internet and retry please") || e.getMessage().equals(unknownServerErrorText)) {
				messageQueues.pushAcknowledgeMessage(new AcknowledgeMessage(messages));
				system.onMessageExponentialBackoffReset();
				system.onMessageExponentialBackoff();
				throw e;
			}
		}
		return result;
	}

	/**
	 * Collects non-null ids into one AcknowledgeMessage: three messages, one without an id, give a
	 * two-id message, and if every id is null an empty one is pushed, which acknowledgeMessages
	 * skips. The queue is drained even when nothing was added.
	 */
	private void addToAcknowledgeMessagesQueue(final List<AbstractMessage> messages) throws RequestSentToServerException, TalralixEngineException {
		if (messages != null && messages.size() > 0) {
			final List<String> acknowledgementMessages = new ArrayList<String>();
			for (int j = 0; j < messages.size(); j++) {
				final String id = messages.get(j).getId();
				if (id != null) {
					acknowledgementMessages.add(id);
				}
			}
			messageQueues.pushAcknowledgeMessage(new AcknowledgeMessage(acknowledgementMessages));
		}
		sendAcknowledgeMessagesQueue();
	}

	/**
	 * An IOException from deactivateServiceCall means the request was queued for retry; it is
	 * swallowed and false is returned. Other errors propagate.
	 */
	@Override
	public boolean deactivateService(final String reason) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
		boolean result = false;
		try {
			result = deactivateServiceCall(reason, 0);
		} catch (final IOException e) {
		}
		return result;
	}

	@Override
	public boolean deactivateService(final String reason, final int delay) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
		boolean result = false;
		try {
			result = deactivateServiceCall(reason, delay);
		} catch (final IOException e) {
		}
		return result;
	}

	/**
	 * Flushes the retry queues, then asks the server to deactivate. A queued ActivateMessage at
	 * the head is consumed and the method returns true without contacting the server; a queued
	 * DeactivateMessage at the head is consumed and replaced by this request. Connectivity and
	 * unknown server errors queue a DeactivateMessage, reset backoff and surface as IOException,
	 * which the public overloads treat as queued.
	 */
	private boolean deactivateServiceCall(final String reason, final int delay) throws IOException, EngineServerError, RequestSentToServerException, TalralixEngineException {
		if (engineType.equals(EngineType.D_AND_V)) {
			return false;
		}
		try {
			RMSDefaultResponse rmsResponse = null;
			try {
				sendAcknowledgeMessagesQueue();
				sendForwardingActiveQueue();
				sendSimChangedQueue();
				sendForwardingOptionsQueue();
				if (messageQueues.getActivateDeactivateQueueSize() > 0) {
					final IActivateDeactivateMessage activateDeactivateMessage = messageQueues.popActivateDeactivateMessage();
					if (activateDeactivateMessage instanceof ActivateMessage) {
						return true;
					}
				}
				rmsResponse = irms.callDeactivateService(this.getSudid(), reason, delay, system.getImsi(), system.getIccid(), system.getDataRoaming(), system.getNetworkOperator(), system.getConnectionType(), system.isUssdResponseActive());
			} catch (final IOException e) {
				e.printStackTrace();
				// Without usable offline instructions the failure becomes the connectivity error,
				// which the outer catch turns into a queued request.
				if ((unForwardOnDeactivateMessage == null)
						|| (unForwardOnDeactivateMessage.getIccid().equals("") && unForwardOnDeactivateMessage.getDisplayIfWrongICCID().equals(""))) {
					system.log(TAG, engineType + " deactivate service ioexception");
					throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
				} else {
					final String systemIccid = system.getIccid();
					system.log(TAG, engineType + " deactivate service ioexception: iccid: " + systemIccid + " enginestate: " + engineState);
					// In the SIM the instructions name, forwarding is cancelled locally if active,
					// the engine moves to REGISTERED_NO_SESSION and the deactivation is queued for
					// the server; a failed cancel command returns false with the state untouched.
					if (systemIccid != null && systemIccid.equals(unForwardOnDeactivateMessage.getIccid())) {
						synchronized (deactivateForwardingLock) {
							if (isCallForwardingIsActive
									&& !deactivateCallForwardingAndSendQueue(unForwardOnDeactivateMessage.getCommand(), defaultCommandTimeout)) {
								return false;
							}
							RLog.d(TAG, engineType + " engine deactivate service call");
							changeEngineState(EngineState.REGISTERED_NO_SESSION, "");
							messageQueues.pushActivateDeactivateMessage(new DeactivateMessage(this.getSudid(), reason));
							return true;
						}
					} else {
						if (talralixEngineListener != null) {
							if (system.isInTheAirplaneMode()) {
								system.log(TAG, engineType + " airplane mode");
								talralixEngineListener.onDisplayMessageWithUserApproval(
									"Please switch off Airplane mode in your phone's settings and try again",
									Translate.isRightToLeft());
							} else {
								system.log(TAG, engineType + " not airplane mode");
								talralixEngineListener.onDisplayMessageWithUserApproval(unForwardOnDeactivateMessage.getDisplayIfWrongICCID(), Translate.isRightToLeft());
							}
						}
						return false;
					}
				}
			}
			try {
				// The response's messages are processed even when the status check throws.
				handleUnknownSUDIDandServerErrors(rmsResponse.getResponse().getValue());
			} catch (final EngineServerError e) {
				throw e;
			} finally {
				processEngineMessages(rmsResponse.getMessages());
			}
			return true;
		} catch (final EngineServerError e) {
			// The IOException tells the caller the request went into the queue; other errors are
			// rethrown as they are.
			if (e.getMessage().equals("You need an Internet connection - connect to Internet and retry please") || e.getMessage().equals(unknownServerErrorText)) {
				messageQueues.pushActivateDeactivateMessage(new DeactivateMessage(this.getSudid(), reason));
				system.onMessageExponentialBackoffReset();
				system.onMessageExponentialBackoff();
				throw new IOException();
			} else {
				throw e;
			}
		}
	}

	@Override
	public void setTalralixEngineListener(final ITalralixEngineListener listener) {
		talralixEngineListener = listener;
	}

	/**
	 * The state is stored before the listener is told; processEngineMessages calls this with the
	 * unchanged state only to notify the listener.
	 */
	private void changeEngineState(final EngineState state, final String message) {
		engineState = state;
		SharedPreferencesManager.getInstance(getEngineType()).storeEngineState(state);
		RLog.d(TAG, engineType + " engine state changed: " + state.toString());
		if (talralixEngineListener != null) {
			talralixEngineListener.onEngineStateChanged(message);
		}
	}

	private void handleUnknownSUDIDandServerErrors(final String responseStatus) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
		handleUnknownSUDIDandServerErrorsWithExit(responseStatus, false);
	}

	/**
	 * SERVER_ERROR does not throw, so callers carry on; it shows unknownServerErrorText only when
	 * shouldExit is true and a listener exists, and logs only when a listener exists.
	 * UNKNOWN_SUDID cancels forwarding if the state says it is on, resets to WAITING_FOR_MSISDN,
	 * clears the SUDID and throws. Any other status is ignored.
	 */
	private void handleUnknownSUDIDandServerErrorsWithExit(final String responseStatus, final boolean shouldExit) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
		if (responseStatus.equals(ServerResponse.SERVER_ERROR.getValue())) {
			if (talralixEngineListener != null) {
				if (shouldExit) {
					talralixEngineListener.onDisplayMessage(unknownServerErrorText);
				}
				RLog.da(unknownServerErrorTextOnSilence, unknownServerErrorTextOnSilence);
			}
		} else if (responseStatus.equals(ServerResponse.SERVER_ERROR_REPORT_CALL.getValue())) {
			RLog.da("SERVER_ERROR_REPORT_CALL", "SERVER_ERROR_REPORT_CALL");
		} else if (responseStatus.equals(ServerResponse.UNKNOWN_SUDID.getValue())) {
			if (engineState.equals(EngineState.REGISTERED_ACTIVE_SESSION_FORWARDING)) {
				deactivateCallForwardingAndSendQueue(defaultDeactivateForwardingCommand, defaultCommandTimeout);
			}
			RLog.d(TAG, engineType + " engine unknown sudid");
			changeEngineState(EngineState.WAITING_FOR_MSISDN, "");
			setSudid("");
			throw new EngineServerError(
					"Your phone number was registered in another device. This device is now unregistered - you can always re-register it.");
		}
	}

	@Override
	public void sendSMS(final String udid, final String message, final String to) throws EngineServerError, RequestSentToServerException,
			TalralixEngineException {
		sendSMSCall(udid, message, to);
	}

	/**
	 * The NO_SIM_REGISTERED_WITH_DEVICE check runs after the common status handling; a failed send
	 * is never queued for retry.
	 */
	private void sendSMSCall(final String udid, final String message, final String to) throws EngineServerError, RequestSentToServerException,
			TalralixEngineException {
		if (engineType.equals(EngineType.D_AND_V)) {
			return;
		}
		try {
			final RMSDefaultResponse rmsResponse = irms.callSendSMS(udid, this.getSudid(), message, to, system.getImsi(), system.getIccid(),
					system.getDataRoaming(), system.getNetworkOperator(), system.getConnectionType());
			try {
				handleUnknownSUDIDandServerErrors(rmsResponse.getResponse().getValue());
				if (rmsResponse.getResponse().equals(ServerResponse.NO_SIM_REGISTERED_WITH_DEVICE)) {
					RLog.d(TAG, engineType + " engine no sim registered with device on send sms");
					changeEngineState(EngineState.WAITING_FOR_MSISDN, "");
					throw new EngineServerError("Current SIM is not registered with this device - register this SIM please");
				}
			} catch (final EngineServerError e) {
				throw e;
			} finally {
				processEngineMessages(rmsResponse.getMessages());
			}
		} catch (final IOException e) {
			throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
		}
	}

	/**
	 * The engine flag follows the USSD result, whether or not activation worked.
	 */
	private UssdResponse activateCallForwarding(final int timeout) {
		final UssdResponse result = system.activateCallForwarding(did, timeout);
		setCallForwardingIsActive(result.isResult());
		return result;
	}

	/**
	 * A null queue store drops the report without error.
	 */
	private void addForwardingActiveMsgToQueue(final boolean isForwardingActive, final String ussdResponse) {
		if (messageQueues != null) {
			messageQueues.pushForwardingActiveMessage(new ForwardingActiveMessage(this.getSudid(), did, isForwardingActive, ussdResponse));
		}
	}

	private void addForwardingActiveMsgToQueueAndSend(final boolean isForwardingActive, final String ussdResponse) throws RequestSentToServerException,
			TalralixEngineException {
		addForwardingActiveMsgToQueue(isForwardingActive, ussdResponse);
		sendForwardingActiveQueue();
	}

	/**
	 * Reports what the device says now, with an empty USSD text, and drains the queue at once.
	 */
	protected void informServerWithForwardingStatus() throws RequestSentToServerException, TalralixEngineException {
		messageQueues.pushForwardingActiveMessage(new ForwardingActiveMessage(this.getSudid(), did, system.isCallForwardingActive(), ""));
		sendForwardingActiveQueue();
	}

	/**
	 * Sends the opposite of the command's success as the forwarding status: a failed cancel is
	 * reported as forwarding still active. Synchronized on the engine instance, separately from
	 * deactivateForwardingLock.
	 */
	synchronized private boolean deactivateCallForwardingAndSendQueue(final String command, final int timeout) throws RequestSentToServerException,
			TalralixEngineException {
		final UssdResponse isDeactivated = deactivateCallForwarding(command, timeout);
		addForwardingActiveMsgToQueueAndSend(!isDeactivated.isResult(), isDeactivated.getResponse());
		return isDeactivated.isResult();
	}

	/**
	 * The engine flag is set to the opposite of the command's success.
	 */
	private UssdResponse deactivateCallForwarding(final String command, final int timeout) {
		final UssdResponse isDeactivated = system.deactivateCallForwarding(command, timeout);
		setCallForwardingIsActive(!isDeactivated.isResult());
		return isDeactivated;
	}

	private void setDid(final String did) {
		this.did = did;
		SharedPreferencesManager.getInstance(getEngineType()).storeDid(did);
	}

	/**
	 * The SUDID is not cached; every getSudid call reads storage, and an empty value marks an
	 * unregistered device.
	 */
	private void setSudid(final String sudid) {
		SharedPreferencesManager.getInstance(getEngineType()).storeSudid(sudid);
	}

	private String getSudid() {
		return SharedPreferencesManager.getInstance(getEngineType()).restoreSudid();
	}

	public void setForwarding(final Forward toForward) {
		forward = toForward;
		SharedPreferencesManager.getInstance(getEngineType()).storeForwarding(forward);
	}

	/**
	 * Stores KEEP locally, then queues a one-element options list and sends it at once; failures
	 * stay queued for onMessage.
	 */
	@Override
	public void keep() throws RequestSentToServerException, TalralixEngineException {
		setForwarding(Forward.KEEP);
		final List<String> opt = new ArrayList<String>();
		opt.add(Forward.KEEP.getValue());
		addToForwardingOptionsQueue(new ForwardingOptionsMessage(opt));
	}

	private void addToForwardingOptionsQueue(final ForwardingOptionsMessage message) throws RequestSentToServerException, TalralixEngineException {
		messageQueues.pushForwardingOprionsMessage(message);
		sendForwardingOptionsQueue();
	}

	/**
	 * Same flow as keep with FORWARD.
	 */
	@Override
	public void forward() throws RequestSentToServerException, TalralixEngineException {
		setForwarding(Forward.FORWARD);
		final List<String> opt = new ArrayList<String>();
		opt.add(Forward.FORWARD.getValue());
		addToForwardingOptionsQueue(new ForwardingOptionsMessage(opt));
	}

	@Override
	public boolean isKeep() {
		return forward.equals(Forward.KEEP);
	}

	@Override
	public boolean isForward() {
		return forward.equals(Forward.FORWARD);
	}

	@Override
	synchronized public boolean isCallForwardingIsActive() {
		return isCallForwardingIsActive;
	}

	private void setCallForwardingIsActive(final boolean isCallForwardingIsActive) {
		this.isCallForwardingIsActive = isCallForwardingIsActive;
	}

	@Override
	@Deprecated
	public void wifiConnected() {
	}

	@Override
	@Deprecated
	public void wifiDisconnected() {
	}

	/**
	 * True only when a SIM is present and its ICCID equals the authenticated hsim.
	 */
	@Override
	public boolean isForwardAvailable() {
		final String systemIccid = system.getIccid();
		if (systemIccid == null) {
			return false;
		} else {
			return hsim.equals(systemIccid);
		}
	}

	@Override
	public boolean onSmsIntercepted(final String msisdn, final String message, final Date stamp) throws RequestSentToServerException,
			TalralixEngineException {
		// The three route flags are independent. The result tells the caller whether the device
		// should also keep the SMS. Without a stored routing, the SMS stays on the device.
		if (routeIncomingSMSMessage == null) {
			return true;
		}
		if (talralixEngineListener != null && routeIncomingSMSMessage.isRouteToApp()) {
			talralixEngineListener.onGotSMS(msisdn, message, stamp);
		}
		if (routeIncomingSMSMessage.isRouteToRMS()) {
			// The SMS is queued and sent at once; when offline it stays queued for onMessage.
			addToSMSReceivedQueue(msisdn, message, stamp);
		}
		return routeIncomingSMSMessage.isRouteToDevice();
	}

	private void addToSMSReceivedQueue(final String msisdn, final String message, final Date timestamp) throws RequestSentToServerException,
			TalralixEngineException {
		messageQueues.pushSMSReceivedMessage(new SMSReceivedMessage(timestamp, message, msisdn));
		sendSMSReceivedQueue();
	}

	/**
	 * Handles a batch of server messages by name. Each non-empty id is recorded before its message
	 * is handled, so a message whose handler throws is not handled again if the server sends it
	 * again. Forwarding reports queued inside the loop are sent once after it.
	 */
	private void processEngineMessages(final List<AbstractMessage> engineMessages) throws RequestSentToServerException, TalralixEngineException {
		RLog.d(TAG, engineType + " entered  processEngineMessages");
		if (engineMessages == null) {
			system.log(TAG, "list of messages is null");
			return;
		}
		system.log(TAG, engineType + " messages.size: " + engineMessages.size());
		// A separate copy is scanned for an EXIT message while the original list is iterated.
		final List<AbstractMessage> messagesCopy = new ArrayList<AbstractMessage>();
		messagesCopy.addAll(engineMessages);
		// Set by the forwarding branches; if an exception leaves the loop early, their queued
		// reports are not sent here but stay queued.
		boolean invalidateQueues = false;
		for (final AbstractMessage message : engineMessages) {

			final String messageId = message.getId();
			final boolean processMessage;
			//if we have got message id - then check if we process the message with that id
			if (messageId != null && !messageId.equals("")) {
				synchronized(processMessageIdsLock){
					
					if (processedMessagesIds.contains(messageId)){
						//it means that we've already processed this message
						processMessage = false;
						system.log(TAG, engineType +" processed messages contains id: " + messageId);
					}else{
						processMessage = true;
						processedMessagesIds.add(messageId);
						system.log(TAG, engineType +" processed messages does not contain id: " + messageId);
					}
				}
			}else{
				//message without id
				processMessage = true;
			}

			

			if (processMessage) {

				system.log(TAG, engineType + " Processing message with id: " + messageId +" name: " + message.getName());

				// Each branch casts to the class that matches the message name.
				if (message.getName().equals(ServerResponse.GOT_SMS.getValue())) {
					final SMSMessage smsMessage = (SMSMessage) message;
					if (talralixEngineListener != null) {
						system.log(TAG, engineType + " got sms called for message id: " + messageId);
						talralixEngineListener.onGotSMS(smsMessage.getMsisdn(), smsMessage.getBody(), smsMessage.getDateStamp());
					}
				} else if (message.getName().equals(ServerResponse.SIM_UNREGISTERED.getValue())) {
					RLog.d(TAG, engineType + " engine sim unregistered");
					// A phone that is already in the registration steps is left alone.
					if (engineState != EngineState.WAITING_FOR_MSISDN && engineState != EngineState.WAITING_FOR_PINCODE) {
						changeEngineState(EngineState.WAITING_FOR_MSISDN, "");
					}
				} else if (message.getName().equals(ServerResponse.SESSION_CLOSED.getValue())) {
					// The server's closing text is passed to the listener through
					// changeEngineState.
					if (!engineState.equals(EngineState.WAITING_FOR_MSISDN)) {
						RLog.d(TAG, engineType + " engine session closed");
						changeEngineState(EngineState.REGISTERED_NO_SESSION, ((SessionClosedMessage) message).getText());
					}
				} else if (message.getName().equals(ServerResponse.SMS_DELIVERY_NOTIFICATION.getValue())) {
					final SMSDeliveryNotification sms = (SMSDeliveryNotification) message;
					if (talralixEngineListener != null) {
						talralixEngineListener.onSMSDelivered(sms.getUdid(), sms.getDatestamp());
					}
				} else if (message.getName().equals(ServerResponse.APP_PLEASE_ACTIVATE_CALL_FORWARDING.getValue())) {
					final AppPleaseActivateCallForwarding activateMsg = (AppPleaseActivateCallForwarding) message;
					// Activation runs only for the SIM the server names and with a positive
					// timeout; the did is stored first because activateCallForwarding dials with
					// it. Otherwise forwarding is reported inactive.
					if (activateMsg.getIccid() != null && activateMsg.getIccid().equals(system.getIccid()) && activateMsg.getCommandTimeout() > 0) {
						setDid(activateMsg.getDid());
						final UssdResponse isActivated = activateCallForwarding(activateMsg.getCommandTimeout());
						// The state moves to forwarding only on success; the USSD result is
						// reported to the server either way.
						if (isActivated.isResult()) {
							RLog.d(TAG, engineType + " engine call forwarding activated");
							changeEngineState(EngineState.REGISTERED_ACTIVE_SESSION_FORWARDING, "");
						}
						addForwardingActiveMsgToQueue(isActivated.isResult(), isActivated.getResponse());
						invalidateQueues = true;
					} else {
						addForwardingActiveMsgToQueue(false, "");
						invalidateQueues = true;
					}
				} else if (message.getName().equals(ServerResponse.DISPLAY_REACH_TEXT_WITH_USER_APPROVAL.getValue())) {
					final DisplayRichTextMessage displayMessage = (DisplayRichTextMessage) message;
					// The whole batch is searched, including messages after this one: with a
					// display message followed by an EXIT whose exit flag is true,
					// ExitNowException is thrown with the display message, the listener is not
					// shown it and later messages are not handled.
					for (final AbstractMessage messageCopy : messagesCopy) {
						if (messageCopy.getName().equals(ServerResponse.EXIT.getValue())) {
							RLog.d(TAG, engineType + " Exit message found");
							final ExitNowResponse exitNow = (ExitNowResponse) messageCopy;
							if (exitNow.isExitNow()) {
								RLog.d(TAG, engineType + " Throw ExitNowException");
								throw new ExitNowException(displayMessage);
							}
						}
					}
					if (talralixEngineListener != null) {
						talralixEngineListener.onDisplayMessageWithUserApproval(displayMessage.getContent(), Translate.isRightToLeft());
					}
					
				} else if (message.getName().equals(ServerResponse.SHOW_DEVICE_SETTINGS.getValue())) {
					final ShowDeviceSettings showDeviceSettings = (ShowDeviceSettings) message;
						if (talralixEngineListener != null) {
							talralixEngineListener.onShowLandlineSettingsScreen(showDeviceSettings);
						}
				} else if (message.getName().equals(ServerResponse.UA_FETCH_IN.getValue())) {
					// Stored so getInstance can rearm it; a period of zero or less only cancels
					// the running fetch timer.
					final FetchInMessage fetchInMsg = (FetchInMessage) message;
					SharedPreferencesManager.getInstance(getEngineType()).storeFetchInMessage(fetchInMsg);
					startFetchTimer(fetchInMsg.getPeriod());
				} else if (message.getName().equals(ServerResponse.UA_UNFORWARD_IN.getValue())) {
					final UnforwardInMessage unforwardMsg = (UnforwardInMessage) message;
					setUnforwardInMessage(unforwardMsg);
					// Reads the field that setUnforwardInMessage has just set.
					startUnforwardTimer(unforwardInMessage.getDelay());
				} else if (message.getName().equals(ServerResponse.APP_PLEASE_CANCEL_CALL_FORWARDING.getValue())) {
					final AppPleaseCancelCallForwarding cancelMsg = (AppPleaseCancelCallForwarding) message;
					// For another SIM, forwarding is reported as still active with an empty USSD
					// text.
					if (cancelMsg.getIccid() != null && cancelMsg.getIccid().equals(system.getIccid())) {
						final UssdResponse isDeactivated = deactivateCallForwarding(cancelMsg.getCommand(), cancelMsg.getCommandTimeout());
						addForwardingActiveMsgToQueue(!isDeactivated.isResult(), isDeactivated.getResponse());
						invalidateQueues = true;
					} else {
						addForwardingActiveMsgToQueue(true, "");
						invalidateQueues = true;
					}
				} else if (message.getName().equals(ServerResponse.UNFORWARD_ON_DEACTIVATE_WITHOUT_CONNECTIVITY.getValue())) {
					final UnForwardOnDeactivateWithoutConnectivityMessage unfwd = (UnForwardOnDeactivateWithoutConnectivityMessage) message;
					setUnForwardOnDeactivateMessage(unfwd);
				} else if (message.getName().equals(ServerResponse.ROUTE_INCOMING_SMS.getValue())) {
					final RouteIncomingSMSMessage route = (RouteIncomingSMSMessage) message;
					boolean shouldChangeState = false;
					// A listener notification is due only for the first routing or when routeToApp
					// changes; a change to the device or server flags alone stores the routing
					// without notifying.
					if (routeIncomingSMSMessage != null) {
						if (routeIncomingSMSMessage.isRouteToApp() != route.isRouteToApp()) {
							shouldChangeState = true;
						}
					} else {
						shouldChangeState = true;
					}
					routeIncomingSMSMessage = route;
					SharedPreferencesManager.getInstance(getEngineType()).storeRouteIncomingSMSMessage(routeIncomingSMSMessage);
					if (shouldChangeState) {
						RLog.d(TAG, engineType + " engine update engine state on route to app");
						changeEngineState(engineState, "");
					}
				} else if (message.getName().equals(ServerResponse.FORWARDING_ACTIVE.getValue())) {
					// A true status moves to forwarding from any state; a false one only
					// downgrades from forwarding to an active session.
					final ForwardingActiveResponse forwardingActiveMsg = (ForwardingActiveResponse) message;
					if (forwardingActiveMsg.isForwardingStatus()) {
						RLog.d(TAG, engineType + " engine forwarding active");
						changeEngineState(EngineState.REGISTERED_ACTIVE_SESSION_FORWARDING, "");
					} else if (engineState.equals(EngineState.REGISTERED_ACTIVE_SESSION_FORWARDING)) {
						RLog.d(TAG, engineType + " engine forwarding not active");
						changeEngineState(EngineState.REGISTERED_ACTIVE_SESSION, "");
					}
				} else if (message.getName().equals(ServerResponse.SESSION_OPENED.getValue())) {
					// Does not overwrite the forwarding state.
					if (!engineState.equals(EngineState.REGISTERED_ACTIVE_SESSION_FORWARDING)) {
						RLog.d(TAG, engineType + " engine session opened");
						changeEngineState(EngineState.REGISTERED_ACTIVE_SESSION, "");
					}
				} else if (message.getName().equals(ServerResponse.REPORT_CALLS.getValue())) {
					final ReportCallsMessage callMessage = (ReportCallsMessage) message;
					RLog.d(TAG, engineType + " processEngineMessages(): ReportCall message - " + callMessage.serialize());
					// Merges the new rules with the stored ones, stores the result and restarts
					// the rule timeout.
					setReportCallsMessage(callMessage);
					RLog.d(TAG, "processEngineMessages REPORT_CALLS reportCallsMessage.isRejectnow() = " + reportCallsMessage.isRejectnow());
					RLog.d(TAG, "processEngineMessages REPORT_CALLS system.isPhoneRinging() = " + system.isPhoneRinging());
					// Rejects only while the phone rings and the last incoming call's udid equals
					// the one the server names.
					if (reportCallsMessage.isRejectnow() && system.isPhoneRinging()) {
						RLog.d(TAG, engineType + " should reject call NOW");
						String callerId = system.getLastIncomingNumber();
						if (system.getLastCallUdid(callerId).equals(callMessage.getUdidReject())) {
							RLog.d(TAG, engineType + " about to reject call now");
							rejectCall(system.getLastIncomingNumber(), callMessage.getUdidReject());
						}
					}
					final String speedCallUrl = callMessage.getSpeedCallUrl();
					final String speedCallPort = callMessage.getSpeedCallPort();
					final String speedCallTcpPort = callMessage.getSpeedCallTcpPort();
					final String speedCallBlob = callMessage.getSpeedCallBlob();
					final String speedCallKey = callMessage.getSpeedCallKey();
					final String speedCallIV = callMessage.getSpeedCallIV();
					// Speed-call settings apply when every field except the TCP port is present; a
					// message with reporting off then clears them, so the clear wins when both
					// hold.
					if (speedCallUrl != null && speedCallPort != null && speedCallBlob != null && speedCallKey != null && speedCallIV != null) {
						SpeedCallHolder.init(speedCallUrl, speedCallPort, speedCallTcpPort, speedCallBlob, speedCallKey, speedCallIV);
					}
					if (!callMessage.isReport()) {
						SpeedCallHolder.init(null, null, null, null, null, null);
					}
				} else if (message.getName().equals(ServerResponse.INVALIDATE_FORWARDING_OPTIONS.getValue())) {
					// Asks for a fresh destination list; an EngineServerError is only logged.
					try {
						final List<Destination> destinations = getDestinationsList();
						if (talralixEngineListener != null) {
							talralixEngineListener.onDestinationsUpdate(destinations);
						}
					} catch (final EngineServerError e) {
						e.printStackTrace();
						system.log(TAG, engineType + " Could not fetch destination list on invalidateForwardingOptions message");
					}
				} else if (message.getName().equals(ServerResponse.DISPLAY_PUSH_GUI.getValue())) {
					final PushGUIMessage pushGUIMessage = (PushGUIMessage) message;
				}else if (message.getName().equals(ServerResponse.REPORT_OUTGOING_SMS.getValue())) {
					final ReportOutgoingSMSMessage reportOutgoingSMSMessage = (ReportOutgoingSMSMessage) message;
					RLog.da(TAG, engineType + " reportOutgoingSMSMessage: " + reportOutgoingSMSMessage.serialize() + " engineType: " + getEngineType());
					// Stored only; it is not used elsewhere in this file.
					SharedPreferencesManager.getInstance(getEngineType()).storeReportOutgoingSMSMessage(reportOutgoingSMSMessage);
				} else if (message.getName().equals(ServerResponse.UPLOAD_LOGS_TO_SERVER.getValue())) {
					RLog.da(TAG, engineType + " UploadLogsToServer");
					final UploadLogsToServerResponse response = (UploadLogsToServerResponse) message;
					// The listener is asked to upload logs only when a call udid is present.
					if (response.getCallUdid() != null) {
						if (talralixEngineListener != null) {
							talralixEngineListener.onUserAskedToUploadLogs(response.getCallUdid(), response.getDisposition());
						}
					}
				} else if (message.getName().equals(ServerResponse.SEND_EVENT.getValue())) {
					final SendEvent response = (SendEvent) message;
					final String id = response.getLogId();
					final String value = response.getValue();
					if (talralixEngineListener != null) {
						talralixEngineListener.logCustomEvent(id, value);
					}
				}else{
					system.log(TAG, engineType +" message with id: " + messageId + " already being processed");
				}
			}
		}
		if (invalidateQueues) {
			sendForwardingActiveQueue();
		}
	}

	/**
	 * Asks the device to reject the call. On success it shows the rule's reject text through a
	 * timer with a 1000 argument and reports REJECTED when reporting is on, ignoring any
	 * exception. Call-log removal depends only on the rule flag, not on whether the rejection
	 * worked, and onCallCompleted runs in every case, even with no rules.
	 */
	private void rejectCall(final String callerId, final String callUdid) {
		system.log(TAG, String.format("in rejectCall callerId = %s, callUdid = %s", callerId, callUdid));
		if (reportCallsMessage != null) {
			system.log(TAG, String.format("going to system to reject call"));
			if (system.rejectCall(callerId, callUdid)) {
				system.log(TAG, String.format("rejected call in system"));
				if (reportCallsMessage != null) {
					system.log(TAG, String.format("reportCallsMessage is not null"));
					final String messageOnReject = reportCallsMessage.getMessageOnReject();
					system.log(TAG, String.format("messageOnReject is " + messageOnReject));
					if (messageOnReject != null && !messageOnReject.equals("")) {
						if (talralixEngineListener != null) {
							final ISystemTimer displayRejectMessageTimer = system.getNewSystemTimer();
							final String messageCopy = messageOnReject;
							displayRejectMessageTimer.schedule(new SystemRunnableTask() {

								@Override
								public boolean run() {
									talralixEngineListener.onDisplayTimedMessage(messageCopy);
									return true;
								}
							}, 1000);
						}
					}
				}
				try {
					system.log(TAG, String.format("reportCallsMessage.isReport is " + reportCallsMessage.isReport()));
					if (reportCallsMessage.isReport()) {
						sendReportCallWithRetries(callerId, CallStatus.REJECTED, callUdid, reportCallsMessage.getCommandRetryCount());
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
			if (reportCallsMessage.isDeleteFromCallLog()) {
				system.removeRecentCallFromCallLog(callerId);
			}
		}
		system.log(TAG, String.format("on going to CallCompleted"));
		system.onCallCompleted(callUdid);
	}

	/**
	 * Merges the new rules with the stored ones, stores the result and replaces the timeout timer.
	 * With a command timeout of 30, 30000 is passed to schedule; when it fires, the rules become
	 * an empty set that keeps only the reporting flag and the timer field is cleared.
	 */
	private void setReportCallsMessage(final ReportCallsMessage message) {
		final ReportCallsMessage restored = SharedPreferencesManager.getInstance(getEngineType()).restoreReportCallsMessage();
		message.mergeWith(restored);
		reportCallsMessage = message;
		SharedPreferencesManager.getInstance(getEngineType()).storeReportCallsMessage(reportCallsMessage);
		if (rejectTimeoutTimer != null) {
			rejectTimeoutTimer.cancel();
		}
		if (reportCallsMessage.getCommandTimeout() > 0) {
			rejectTimeoutTimer = system.getNewSystemTimer();
			rejectTimeoutTimer.schedule(new SystemRunnableTask() {

				@Override
				public boolean run() {
					if (rejectTimeoutTimer != null) {
						rejectTimeoutTimer = null;
					}
					// Keeps the reporting flag of the message that armed this timer, with an empty
					// reject list and zero timeout and retries.
					reportCallsMessage = new ReportCallsMessage("", message.isReport(), new ArrayList<String>(), false, "", 0, false, 0, "");
					SharedPreferencesManager.getInstance(getEngineType()).storeReportCallsMessage(reportCallsMessage);
					return true;
				}

			}, message.getCommandTimeout() * 1000);
		}
	}

	/**
	 * The field and the stored copy are replaced together.
	 */
	private void setUnforwardInMessage(final UnforwardInMessage unforwardMsg) {
		unforwardInMessage = unforwardMsg;
		SharedPreferencesManager.getInstance(getEngineType()).storeUnforwardInMessage(unforwardMsg);
	}

	@Override
	public void onCallForwardingChanged(final boolean isActive, final boolean isUserPressedButton) throws RequestSentToServerException, TalralixEngineException {
		// Reports a change only when forwarding was on before or is on now: true then false is
		// reported, false then false is ignored. A user action sends the report at once; otherwise
		// it is only queued for onMessage.
		if (deviceForwarding || isActive) {
			deviceForwarding = isActive;
			if (isUserPressedButton) {
				addForwardingActiveMsgToQueueAndSend(isActive, "");
			} else {
				addForwardingActiveMsgToQueue(isActive, "");
			}
		}
	}

	@Override
	public void onSimStateChanged() {
		final String iccid = system.getIccid();
		final String imsi = system.getImsi();
		if (iccid == null || imsi == null) {
			try {
				addToSimStateChangedQueue(new SimRemovedMessage(this.getSudid(), system.getTimeStamp()));
				if (internalEngineListener != null) {
					internalEngineListener.userRemovedSim();
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		} else {
			if (iccid != null && !iccid.equals(hsim)) {
				try {
					addToSimStateChangedQueue(new SimChangedMessage(this.getSudid(), system.getTimeStamp(), system.getImsi(), system.getIccid()));
					if (internalEngineListener != null) {
						internalEngineListener.userChangedSim();
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void addToSimStateChangedQueue(final ISimRemovedOrChangedMessage message) throws RequestSentToServerException, TalralixEngineException {
		messageQueues.pushSimRemovedOrChangedMessage(message);
		sendSimChangedQueue();
	}

	/**
	 * On a connectivity or unknown server error a new SimRemovedMessage with a fresh timestamp is
	 * queued, not the one that failed; the error is then rethrown.
	 */
	private ServerResponse userRemovedSim() throws EngineServerError, RequestSentToServerException, TalralixEngineException {
		if (engineType.equals(EngineType.D_AND_V)) {
			return null;
		}
		RMSDefaultResponse rmsResponse = null;
		try {
			try {
				rmsResponse = irms.callUserRemovedSim(this.getSudid(), system.getImsi(), system.getIccid(), system.getDataRoaming(),
						system.getNetworkOperator(), system.getConnectionType());
			} catch (final IOException e) {
				e.printStackTrace();
				throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
			}
			try {
				if (rmsResponse.getResponse().equals(ServerResponse.NO_SIM_REGISTERED_WITH_DEVICE)) {
					RLog.d(TAG, engineType + " engine  no sim registered on user removed sim");
					changeEngineState(EngineState.WAITING_FOR_MSISDN, "");
					throw new EngineServerError("Current SIM is not registered with this device - register this SIM please");
				}
				handleUnknownSUDIDandServerErrors(rmsResponse.getResponse().getValue());
			} catch (final EngineServerError e) {
				throw e;
			} finally {
				processEngineMessages(rmsResponse.getMessages());
			}
		} catch (final EngineServerError e) {
			if (e.getMessage().equals("You need an Internet connection - connect to Internet and retry please") || e.getMessage().equals(unknownServerErrorText)) {
				messageQueues.pushSimRemovedOrChangedMessage(new SimRemovedMessage(this.getSudid(), system.getTimeStamp()));
				system.onMessageExponentialBackoffReset();
				system.onMessageExponentialBackoff();
				throw e;
			}
		}
		return rmsResponse == null ? null : rmsResponse.getResponse();
	}

	/**
	 * On failure the queued SimChangedMessage takes the IMSI and ICCID from the device now, not
	 * the arguments.
	 */
	private ServerResponse userChangedSim(final String imsi, final String iccid) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
		if (engineType.equals(EngineType.D_AND_V)) {
			return null;
		}
		RMSDefaultResponse rmsResponse = null;
		try {
			try {
				rmsResponse = irms.callUserChangedSim(this.getSudid(), imsi, iccid, system.getDataRoaming(), system.getNetworkOperator(), system.getConnectionType());
			} catch (final IOException e) {
				e.printStackTrace();
				throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
			}
			try {
				if (rmsResponse.getResponse().equals(ServerResponse.NO_SIM_REGISTERED_WITH_DEVICE)) {
					RLog.d(TAG, engineType + " engine no sim registered  with device on user changed sim");
					changeEngineState(EngineState.WAITING_FOR_MSISDN, "");
					throw new EngineServerError("Current SIM is not registered with this device - register this SIM please");
				}
				handleUnknownSUDIDandServerErrors(rmsResponse.getResponse().getValue());
			} catch (final EngineServerError e) {
				throw e;
			} finally {
				processEngineMessages(rmsResponse.getMessages());
			}
		} catch (final EngineServerError e) {
			if (e.getMessage().equals("You need an Internet connection - connect to Internet and retry please") || e.getMessage().equals(unknownServerErrorText)) {
				messageQueues.pushSimRemovedOrChangedMessage(new SimChangedMessage(this.getSudid(), system.getTimeStamp(), system.getImsi(), system
						.getIccid()));
				system.onMessageExponentialBackoffReset();
				system.onMessageExponentialBackoff();
				throw e;
			}
		}
		return rmsResponse == null ? null : rmsResponse.getResponse();
	}

	/**
	 * One-shot timer in seconds: 60 gives 60000 for schedule. After firing, a period of "0" is
	 * stored so a restart will not rearm it.
	 */
	private void startFetchTimer(final int fetchInterval) {
		if (fetchTimer != null) {
			fetchTimer.cancel();
			fetchTimer = null;
		}
		if (fetchInterval > 0) {
			fetchTimer = system.getNewSystemTimer();
			final SystemRunnableTask task = new SystemRunnableTask() {
				@Override
				public boolean run() {
					onMessage();
					SharedPreferencesManager.getInstance(getEngineType()).storeFetchInMessage(new FetchInMessage("", "0"));
					return true;
				}
			};
			fetchTimer.schedule(task, fetchInterval * 1000);
		}
	}

	/**
	 * When it fires and forwarding is on, the deactivation runs only if the current ICCID matches
	 * the instruction's: a null instruction ICCID matches any SIM, while an empty one matches none
	 * and rearms the same delay. When forwarding is off, it ends without clearing the stored
	 * instruction.
	 */
	private void startUnforwardTimer(final long unforwardInterval) {
		if (unforwardTimer != null) {
			unforwardTimer.cancel();
			unforwardTimer = null;
		}
		if (unforwardInterval > 0) {
			unforwardTimer = system.getNewSystemTimer();
			final SystemRunnableTask unforwardTask = new SystemRunnableTask() {
				@Override
				public boolean run() throws RequestSentToServerException, TalralixEngineException {
					synchronized (deactivateForwardingLock) {
						if (isCallForwardingIsActive()) {
							final String systemIccid = system.getIccid();
							String msgIccid = "";
							if (unforwardInMessage != null) {
								msgIccid = unforwardInMessage.getIccid();
							}
							if (systemIccid != null && !systemIccid.isEmpty() && systemIccid.equals(msgIccid != null ? msgIccid : systemIccid)) {
								// The instruction is cleared before the command runs, so a restart
								// will not rearm it even if the command fails.
								setUnforwardInMessage(new UnforwardInMessage("", 0, ""));
								deactivateCallForwardingAndSendQueue(defaultDeactivateForwardingCommand, defaultCommandTimeout);
							} else {
								startUnforwardTimer(unforwardInterval);
							}
						}
						return true;
					}
				}

			};
			// Delay in seconds, sent as milliseconds.
			unforwardTimer.schedule(unforwardTask, unforwardInterval * 1000);
		}
	}

	@Override
	public void networkConnectivityChanged(final boolean isNetworkAccessible) {
		// Only registered states react; the options list is the one getDestinationsList stores
		// through the default SharedPreferencesManager instance.
		if (engineState.equals(EngineState.REGISTERED_ACTIVE_SESSION) || engineState.equals(EngineState.REGISTERED_ACTIVE_SESSION_FORWARDING)
				|| engineState.equals(EngineState.REGISTERED_NO_SESSION)) {
			final List<String> opt = SharedPreferencesManager.getInstance().restoreForwardingOptions();

			if (isNetworkAccessible && !opt.contains(MULTIRING)) {
				system.log(TAG, engineType + " Connectivity changed - onMessage()");
				onMessage();
			}
		}
	}

	/**
	 * Connectivity and unknown server errors queue the SMS again and are not rethrown;
	 * NO_SIM_REGISTERED_WITH_DEVICE resets the state and throws after the common status handling.
	 */
	private void smsReceived(final Date timestamp, final String content, final String fromMSISDN) throws EngineServerError, RequestSentToServerException,
			TalralixEngineException {
		if (engineType.equals(EngineType.D_AND_V)) {
			return;
		}
		try {
			try {
				final RMSDefaultResponse rmsResponse = irms.callSMSReceived(this.getSudid(), timestamp, content, fromMSISDN, system.getImsi(), system
						.getIccid(), system.getDataRoaming(), system.getNetworkOperator(), system.getConnectionType());
				try {
					handleUnknownSUDIDandServerErrors(rmsResponse.getResponse().getValue());
					if (rmsResponse.getResponse().equals(ServerResponse.NO_SIM_REGISTERED_WITH_DEVICE)) {
						RLog.d(TAG, engineType + " engine no sim registered on sms received");
						changeEngineState(EngineState.WAITING_FOR_MSISDN, "");
						throw new EngineServerError("Current SIM is not registered with this device - register this SIM please");
					}
				} catch (final EngineServerError e) {
					throw e;
				} finally {
					processEngineMessages(rmsResponse.getMessages());
				}
			} catch (final IOException e) {
				throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
			}
		} catch (final EngineServerError e) {
			if (e.getMessage().equals("You need an Internet connection - connect to Internet and retry please") || e.getMessage().equals(unknownServerErrorText)) {
				messageQueues.pushSMSReceivedMessage(new SMSReceivedMessage(timestamp, content, fromMSISDN));
				system.onMessageExponentialBackoffReset();
				system.onMessageExponentialBackoff();
			} else {
				throw e;
			}
		}
	}

	/**
	 * Flushes every queue except the SMS ones, then asks the server to remove the account.
	 * Failures are never queued; each IOException becomes a user-facing EngineServerError.
	 */
	@Override
	public void deactivateAccount() throws EngineServerError, RequestSentToServerException, TalralixEngineException {
		if (engineType.equals(EngineType.D_AND_V)) {
			return;
		}
		try {
			sendAcknowledgeMessagesQueue();
			sendForwardingActiveQueue();
			sendSimChangedQueue();
			sendForwardingOptionsQueue();
			sendActivateDeactivateQueue();
			final RMSDefaultResponse rmsResponse = irms.callDeactivateAccount(this.getSudid(), system.getImsi(), system.getIccid(), system.getDataRoaming(),
					system.getNetworkOperator(), system.getConnectionType());
			try {
				handleUnknownSUDIDandServerErrors(rmsResponse.getResponse().getValue());
			} catch (final EngineServerError e) {
				throw e;
			} finally {
				processEngineMessages(rmsResponse.getMessages());
			}
		} catch (final IOException e) {
			String systemIccid = system.getIccid();
			// With no SIM, airplane mode off, an active session and offline instructions present,
			// the instruction's wrong-SIM text is thrown.
			if ((systemIccid == null || systemIccid.equals("")) && !system.isInTheAirplaneMode() && 
					((engineState.equals(EngineState.REGISTERED_ACTIVE_SESSION)) || 
							engineState.equals(EngineState.REGISTERED_ACTIVE_SESSION_FORWARDING)) && 
							unForwardOnDeactivateMessage != null && 
							unForwardOnDeactivateMessage.getDisplayIfWrongICCID() != null) {
				system.log(TAG, engineType + " deactivate account: iccid: " + systemIccid + " enginestate: " + engineState);
				throw new EngineServerError(unForwardOnDeactivateMessage.getDisplayIfWrongICCID());
			} else {
				system.log(TAG, engineType + " deactivate account ioexception: iccid: " + systemIccid + " enginestate: " + engineState);
				// Otherwise: no SIM or the authenticated SIM gives the connectivity text, and any
				// other SIM asks for the home SIM.
				if (systemIccid == null || systemIccid.equals("") || systemIccid.equals(hsim)) {
					throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
				} else {
					throw new EngineServerError("Please insert your home network SIM, turn on data connection, and try again");
				}
			}
		}
	}

	/**
	 * Returns the server reply even when its status check throws, because the reply is assigned
	 * first. An unknown server error queues the options again; a connectivity failure shows a
	 * message and returns a blank reply carrying the stored destinations. Any other
	 * EngineServerError, UNKNOWN_SUDID included, is swallowed.
	 */
	private RMSForwardingOptionsResponse forwardingOptions(final List<String> intendedForwarding, final List<Destination> destinations,
			final boolean shouldTestWifiConnectivity) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
		RMSForwardingOptionsResponse result = new RMSForwardingOptionsResponse();
		if (engineType.equals(EngineType.D_AND_V)) {
			return result;
		}
		try {
			try {
				ConnectionType newConnectivity = system.getConnectionType();
				final RMSForwardingOptionsResponse rmsResponse = irms.callForwardingOptions(this
						.getSudid(), intendedForwarding, system.getImsi(), system.getIccid(), system.getDataRoaming(), system.getNetworkOperator(),
						newConnectivity, destinations);
				result = rmsResponse;
				try {
					handleUnknownSUDIDandServerErrorsWithExit(rmsResponse.getResponse().getValue(), true);
					// Destinations are stored only when the reply carries them.
					if (rmsResponse.getDestinations() != null) {
						SharedPreferencesManager.getInstance(getEngineType()).storeDestinations(rmsResponse.getDestinations());
					}
				} catch (final EngineServerError e) {
					throw e;
				} finally {
					processEngineMessages(rmsResponse.getMessages());
				}
			} catch (final IOException e) {
				throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
			}
		} catch (final EngineServerError e) {
			if (e.getMessage().equals(unknownServerErrorText)) {
				messageQueues.pushForwardingOprionsMessage(new ForwardingOptionsMessage(intendedForwarding));
				system.onMessageExponentialBackoffReset();
				system.onMessageExponentialBackoff();
			} else if (e
					.getMessage().equals("You need an Internet connection - connect to Internet and retry please")) {
				if (talralixEngineListener != null) {
					talralixEngineListener.onDisplayMessage(
						"You need an Internet connection - connect to Internet and retry please");
				}
				result.setDestinations(SharedPreferencesManager.getInstance(getEngineType()).restoreDestinations());
			}
		}
		return result;
	}

	/**
	 * The fire-and-forget requests below do not check the status or queue for retry; any exception
	 * is printed and dropped.
	 */
	@Override
	public void sendUserClickedDialogButton(final String dialog_name, final boolean yesClicked, final String url) {
		try {
			final RMSDefaultResponse rmsResponse = irms.sendUserClickedDialogButton(this.getSudid(), dialog_name, yesClicked, system.getImsi(), system
					.getIccid(), system.getDataRoaming(), system.getNetworkOperator(), system.getConnectionType(), url);
			processEngineMessages(rmsResponse.getMessages());
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sendLogs(final String logs, final String callUdid, final String disposition) {
		try {
			system.log(TAG, "sendLogs");
			final RMSDefaultResponse rmsResponse = irms.sendUploadLogsFromClient(this.getSudid(), callUdid, disposition, logs);
			processEngineMessages(rmsResponse.getMessages());
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sendUserClickedInviteDialogButton(final String callerID, final boolean userClickedYesButton) {
		try {
			final RMSDefaultResponse rmsResponse = irms.sendUserClickedInviteDialogButton(this.getSudid(), callerID, userClickedYesButton);
			processEngineMessages(rmsResponse.getMessages());
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sendEvent(final String systemDeviceId, final String eventString, final String dataString) {
		try {
			final RMSDefaultResponse rmsResponse = irms.sendEvent(systemDeviceId, eventString, dataString);
			processEngineMessages(rmsResponse.getMessages());
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reuses the stored destinations.
	 */
	private void forwardingOptions(final List<String> intendedForwarding) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
		forwardingOptions(intendedForwarding, SharedPreferencesManager.getInstance(getEngineType()).restoreDestinations(), false);
	}

	/**
	 * The field and the stored copy are replaced together.
	 */
	private void setUnForwardOnDeactivateMessage(final UnForwardOnDeactivateWithoutConnectivityMessage message) {
		unForwardOnDeactivateMessage = message;
		SharedPreferencesManager.getInstance(getEngineType()).storeUnForwardOnDeactivateWithoutConnectivity(unForwardOnDeactivateMessage);
	}

	/**
	 * Countries are copied in the finally block, but they are returned only when the status check
	 * did not throw; a reply without countries gives an empty list.
	 */
	@Override
	public List<Country> getSupportedCountries() throws EngineServerError, RequestSentToServerException, TalralixEngineException {
		List<Country> result = new ArrayList<Country>();
		if (engineType.equals(EngineType.D_AND_V)) {
			return result;
		}
		try {
			final RMSSupportedCountriesResponse rmsResponse = irms.callGetSupportedCountries(this.getSudid(), system.getImsi(), system.getIccid(),
					system.getDataRoaming(), system.getNetworkOperator(), system.getConnectionType());
			try {
				handleUnknownSUDIDandServerErrors(rmsResponse.getResponse().getValue());
			} catch (final EngineServerError e) {
				throw e;
			} finally {
				processEngineMessages(rmsResponse.getMessages());
				if (rmsResponse.getCountries() != null) {
					result = rmsResponse.getCountries();
				}
			}
		} catch (final IOException e) {
			throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
		}
		return result;
	}

	/**
	 * Only a connectivity failure hands the report to the device's retry timer with the rule's
	 * retry count; other EngineServerErrors are dropped.
	 */
	private void sendReportCallWithRetries(final String callerId, final CallStatus callStatus, final String udid, final int commandRetryCount) throws RequestSentToServerException, TalralixEngineException {
		try {
			reportCall(callerId, callStatus, udid);
		} catch (final EngineServerError e) {
			if (e.getMessage().equals("You need an Internet connection - connect to Internet and retry please")) {
				system.startReportCallRetriesTimer(new ReportCallMessage(callerId, callStatus, udid), commandRetryCount);
			}
		}
	}

	/**
	 * Sends one call event with the ringing timestamps stored under the call udid, or null when
	 * none are stored, and the phone number saved during authentication.
	 */
	private void reportCall(final String callerId, final CallStatus callStatus, final String udid) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
		try {
			final Map<String, RingingTimestampsHolder> ringingTimestampsUdidMap = SharedPreferencesManager.getInstance().restoreRingingTimestampsUdidMap();
			final RingingTimestampsHolder ringingTimestampHolder = ringingTimestampsUdidMap.get(udid);
			system.log(TAG, "reportCall() - callUdid: " + udid + " holder: " + (ringingTimestampHolder != null ? ringingTimestampHolder.serialize() : "null"));
			system.log(TAG, "ABParams for PRE_CALL_SCREEN is: " + ABParams.getInstance().getBoolean("PreCallScreen"));
			final ConnectionType newConnectivity = system.getConnectionType();
			final String myMSISDN = SharedPreferencesManager.getInstance().restoreMSISDN();
			RLog.da("DVengine reportCall", "msisdn = " + myMSISDN);
			final RMSDefaultResponse rmsResponse = irms.callReportCall(this.getSudid(), system.getImsi(), system.getIccid(),
					system.getDataRoaming(), system.getNetworkOperator(), newConnectivity, callerId, callStatus, udid, ringingTimestampHolder, myMSISDN);
			try {
				handleUnknownSUDIDandServerErrors(rmsResponse.getResponse().getValue());
			} catch (final EngineServerError e) {
				throw e;
			} finally {
				processEngineMessages(rmsResponse.getMessages());
			}
		} catch (final IOException e) {
			throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
		}
	}

	@Override
	public boolean isSessionActive() {
		return engineState.equals(EngineState.REGISTERED_ACTIVE_SESSION) || engineState.equals(EngineState.REGISTERED_ACTIVE_SESSION_FORWARDING);
	}

	@Override
	public boolean shouldShowSMSTab() {
		return (routeIncomingSMSMessage != null) ? routeIncomingSMSMessage.isRouteToApp() : false;
	}

	/**
	 * Keeps the caller-to-udid pairs: STOPPED_RINGING adds one, any other state removes the
	 * caller's. With rules present and a RINGING state, the caller may be rejected; if it is not,
	 * a report is sent while the rules are in force. Rules with reporting off are first reloaded
	 * from storage.
	 */
	@Override
	public void onCallStateChanged(final String callerId, final CallStatus newState, final String udid) {
		final String callUdid = udid != null ? udid : "";
		system.log(TAG, engineType + " callerId: " + callerId + "; udid: " + callUdid);
		if (newState.equals(CallStatus.STOPPED_RINGING)) {
			system.addCallLogPair(callUdid, callerId);
			RLog.d(TAG, "added CallLog pair. callUdid: " + callUdid + " callerId: " + callerId);
		} else {
			if (system.removeCallLogPair(callerId)) {
				RLog.d(TAG, "removed CallLog pair. callerId: " + callerId);
			}
		}
		system.log(TAG, engineType + " onCallStateChanged callerId: " + callerId + "; udid: " + callUdid + " callstatus: " + newState);
		if (reportCallsMessage != null) {
			if (!reportCallsMessage.isReport()) {
				reportCallsMessage = SharedPreferencesManager.getInstance(engineType).restoreReportCallsMessage();
			}
			system.log(TAG, engineType + " report call is not null; call state: " + newState.toString());
			system.log(TAG, engineType + " report calls message: " + reportCallsMessage.serialize());
			if (newState.equals(CallStatus.RINGING)) {
				// Anonymous callers, with a null or empty number and "anonymous" in the list, are
				// rejected only while rejectTimeoutTimer runs.
				if ((callerId == null || callerId.equals("")) && reportCallsMessage.getRejectlist().contains("anonymous")) {
					system.log(TAG, engineType + " caller id is anonymous");
					if (rejectTimeoutTimer != null) {
						system.log(TAG, engineType + " rejectTimeoutTimer is not null - thus reject call with udid: " + callUdid);
						rejectCall("", callUdid);
						return;
					}
				}
				// Matches by suffix and skips blank entries: an entry "1234" rejects "5551234".
				// This check does not depend on the timer.
				final List<String> reject = reportCallsMessage.getRejectlist();
				for (int i = 0; i < reject.size(); i++) {
					if (callerId != null && callerId.endsWith(reject.get(i)) && reject.get(i).trim().length() > 0) {
						system.log(TAG, engineType + " caller id is in the reject list");
						system.log(TAG, engineType + " rejectTimeoutTimer is not null - thus reject call with udid: " + callUdid + "; callerId: " + callerId);
						rejectCall(callerId, callUdid);
						return;
					}
				}
			}
			if (reportCallsMessage.isReport()) {
				boolean isNetworkConnected = system.isNetworkAccessible();
				if (!isNetworkConnected) {
					RLog.d(TAG, engineType + " " + NETWORK_ACCESSIBLE_NOTIFICATION_TITLE + " " + NETWORK_ACCESSIBLE_NOTIFICATION_BODY);
				}
				if (system.isCallerIdBlocked(callerId)) {
					system.log(TAG, callerId + " is blocked by user. Don't send ReportCall.");
				} else {
					try {
						// Reports while the rules are in force, or always when their timeout is
						// zero.
						if (rejectTimeoutTimer != null || reportCallsMessage.getCommandTimeout() == 0) {
							sendReportCallWithRetries(callerId, newState, callUdid, reportCallsMessage.getCommandRetryCount());
						}
					} catch (final Exception e) {
						e.printStackTrace();
					}
					// Completion is signalled only after a stop-ringing event while the network is
					// reachable.
					if (isNetworkConnected && newState.equals(CallStatus.STOPPED_RINGING)) {
						system.onCallCompleted(callUdid);
					}
				}
			}
		}
	}

	@Override
	public void onReportCallTimer(final ReportCallMessage message) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
		reportCall(message.getCallerId(), message.getCallStatus(), message.getCallUdid());
	}

	/**
	 * Sends the destinations with the engine's forwarding option: MULTIRING for the apps
	 * isMultiringEngine names, otherwise FORWARD or KEEP from the local setting. A reply without
	 * destinations gives an empty list.
	 */
	@Override
	public List<Destination> setDestinations(final List<Destination> destinations) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
		final List<String> forwarding = new ArrayList<String>();
		if (isMultiringEngine()) {
			forwarding.add(MULTIRING);
		} else {
			forwarding.add(forward.equals(Forward.FORWARD) ? Forward.FORWARD.getValue() : Forward.KEEP.getValue());
		}
		final RMSForwardingOptionsResponse rmsResponse = forwardingOptions(forwarding, destinations, true);
		List<Destination> result = null;
		if (rmsResponse == null) {
			result = new ArrayList<Destination>();
		} else {
			result = rmsResponse.getDestinations();
			if (result == null) {
				result = new ArrayList<Destination>();
			}
		}
		return result;
	}

	/**
	 * Fetches destinations and forwarding options; destinations are stored per engine type when
	 * present, and options are stored through the default instance even when destinations are
	 * missing. Unlike forwardingOptions, a connectivity failure is thrown with no stored fallback.
	 */
	@Override
	public List<Destination> getDestinationsList() throws EngineServerError, RequestSentToServerException, TalralixEngineException {
		List<Destination> result = new ArrayList<Destination>();
		try {
			ConnectionType newConnectivity = system.getConnectionType();
			final RMSForwardingOptionsResponse rmsResponse = irms.callGetForwardingOptionsList(this
					.getSudid(), system.getImsi(), system.getIccid(), system.getDataRoaming(), system.getNetworkOperator(), newConnectivity);
			try {
				handleUnknownSUDIDandServerErrorsWithExit(rmsResponse.getResponse().getValue(), true);
			} catch (final EngineServerError e) {
				throw e;
			} finally {
				processEngineMessages(rmsResponse.getMessages());
			}
			if (rmsResponse.getDestinations() != null) {
				result = rmsResponse.getDestinations();
				SharedPreferencesManager.getInstance(getEngineType()).storeDestinations(result);
			}
			SharedPreferencesManager.getInstance().storeForwardingOptions(rmsResponse.getForwardingOptions());
			return result;
		} catch (final IOException e) {
			e.printStackTrace();
			throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
		}
	}

	/**
	 * BAD_EMAIL is checked before the common status handling.
	 */
	@Override
	public void addNewDevice(final String email) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
		try {
			final RMSDefaultResponse rmsResponse = irms.callSendMultiRingInstallationEmail(this
					.getSudid(), system.getImsi(), system.getIccid(), system.getDataRoaming(), system.getNetworkOperator(), system.getConnectionType(),
					email);
			try {
				final String responseStatus = rmsResponse.getResponse().getValue();
				if (responseStatus.equals(ServerResponse.BAD_EMAIL.getValue())) {
					throw new EngineServerError("Please check your email");
				}
				handleUnknownSUDIDandServerErrorsWithExit(responseStatus, true);
			} catch (final EngineServerError e) {
				throw e;
			} finally {
				processEngineMessages(rmsResponse.getMessages());
			}
		} catch (final IOException e) {
			throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
		}
	}

	@Override
	public void roamingChanged(final boolean isDataRoaming) {
		if (internalEngineListener != null) {
			internalEngineListener.roamingStateChanged(isDataRoaming);
		}
	}

	@Override
	public void setInternalListener(final IInternalEngineListener listener) {
		internalEngineListener = listener;
	}

	@Override
	public String getMccMnc() {
		return system.getNetworkOperator();
	}

	/**
	 * A null argument does nothing. Connectivity and unknown server errors queue the report
	 * without rethrowing; other errors propagate.
	 */
	@Override
	public void sendReportOutgoingSMSMessage(final ReportOutgoingSMS reportOutgoingSMSMessage) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
		if (reportOutgoingSMSMessage != null) {
			try {
				try {
					final RMSDefaultResponse response = irms.callReportOutgoingSMS(reportOutgoingSMSMessage.getMsisdns(), this
							.getSudid(), system.getImsi(), system.getIccid(), system.getDataRoaming(), system.getNetworkOperator(),
							system.getConnectionType());
					try {
						handleUnknownSUDIDandServerErrors(response.getResponse().getValue());
					} catch (final EngineServerError e) {
						throw e;
					} finally {
						processEngineMessages(response.getMessages());
					}
				} catch (final IOException e) {
					throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
				}
			} catch (final EngineServerError e) {
				if (e.getMessage().equals("You need an Internet connection - connect to Internet and retry please") || e.getMessage().equals(unknownServerErrorText)) {
					messageQueues.pushReportOutgoingSMSMessage(reportOutgoingSMSMessage);
					system.onMessageExponentialBackoffReset();
					system.onMessageExponentialBackoff();
				} else {
					throw e;
				}
			}
		}
	}

	/**
	 * Credentials are taken before the status check. AUTHORIZED stores hsim, fetches destinations
	 * unless this is a hello reply, ignoring failures, moves to REGISTERED_NO_SESSION, then sends
	 * the forwarding option: MULTIRING with local KEEP only when this is not a hello reply, or
	 * keep() for other apps even on a hello reply.
	 */
	private Credentials getCredentialsFromAuthResponse(final RMSAuthenticationResponse rmsResponse, final boolean isHelloResponse) throws RequestSentToServerException,
			EngineServerError, TalralixEngineException {
		Credentials result = null;
		result = (rmsResponse == null) ? null : rmsResponse.getCredentials();
		try {
			if (rmsResponse.getResponse().equals(ServerResponse.AUTHORIZED)) {
				SharedPreferencesManager.getInstance(getEngineType()).storeHsim(hsim);
				RLog.d(TAG, engineType + " engine authorized on authentication response");
				try{
					if (!isHelloResponse){
						getDestinationsList();
					}
				}catch(final Exception e){}
				
				changeEngineState(EngineState.REGISTERED_NO_SESSION, "");
				if (isMultiringEngine()) {
					if (!isHelloResponse){
						setForwarding(Forward.KEEP);
						final List<String> opt = new ArrayList<String>();
						opt.add(MULTIRING);
						try {
							addToForwardingOptionsQueue(new ForwardingOptionsMessage(opt));
						} catch (final Exception e) {
						}
					}
				} else {
					keep();
				}
			} else if (rmsResponse.getResponse().equals(ServerResponse.WRONG_PINCODE)) {
				// A wrong pincode leaves the state unchanged.
				throw new EngineServerError("Wrong pincode - please try again");
			} else {
				handleUnknownSUDIDandServerErrors(rmsResponse.getResponse().getValue());
			}
		} catch (final EngineServerError e) {
			RLog.d(TAG, engineType + " " + e.getMessage());
			throw e;
		} finally {
			try {
				processEngineMessages(rmsResponse.getMessages());
			} catch (final TalralixEngineException e) {
				throw e;
			} catch (final Exception e) {
				// A return inside finally ends the method normally and drops any exception still
				// pending from the try block; only a TalralixEngineException from message
				// processing is passed on. With a null rmsResponse, the NullPointerException at
				// the status check is replaced by the one raised here, and null credentials are
				// returned.
				return result;
			}
		}
		return result;
	}

	@Override
	public void logMCCHomeEvent(final String abroadMcc) {
		if (internalEngineListener != null) {
			internalEngineListener.mccHomeEvent(abroadMcc);
		}
	}

	@Override
	public void logMCCAbroadEvent(final String abroadMcc) {
		if (internalEngineListener != null) {
			internalEngineListener.mccAbroadEvent(abroadMcc);
		}
	}

	@Override
	public boolean isRMSExist() {
		return irms != null;
	}

	@Override
	public EngineType getEngineType() {
		return engineType;
	}

	@Override
	public ISystem getSystem() {
		return system;
	}

	/**
	 * A SERVER_ERROR status does not throw, so the flag is returned as the reply carries it; the
	 * reply's message list is not processed here.
	 */
	@Override
	public boolean toShowInviteScreen(final String callerID, final String callerName) throws EngineServerError, RequestSentToServerException, TalralixEngineException {
		try {
			final RMStoShowInviteScreenResponse response = irms.callGetShowInviteScreen(this.getSudid(), callerID, callerName);
			try {
				handleUnknownSUDIDandServerErrors(response.getResponse().getValue());
			} catch (final EngineServerError e) {
				throw e;
			}
			return response.getShowInviteScreen();
		} catch (final IOException e) {
			e.printStackTrace();
			throw new EngineServerError("You need an Internet connection - connect to Internet and retry please");
		}
	}
}
