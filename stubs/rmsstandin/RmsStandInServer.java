package rmsstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plain stand-in for the roaming-management server (RMS), which can't be had. It is written from
 * what com.obrenor.roamshield.engine.RMS sends and reads, and from the codes of
 * enums/ServerResponse; it is not the real server. The phone POSTs one JSON object to
 * /rms/&lt;MethodName&gt; and reads one JSON object back. All state is in memory.
 *
 * Admin calls: POST /admin/queue?sudid=S with a message JSON queues it for FetchMessages (an id is
 * added if missing); GET /admin/requests?sudid=S returns what that device sent, as an array of
 * {"method", "request"}.
 */
public class RmsStandInServer {

	public static final int DEFAULT_PORT = 18765;
	/**
	 * Text of the pincode SMS, followed by the pincode. AcSmsVerification.ActivationSmsReceiver takes
	 * the text after the last colon of a body containing "pincode".
	 */
	public static final String PINCODE_SMS = "Your RoamShield pincode: ";
	private static final String RMS_PATH = "/rms/";
	private static final String UNFORWARD_USSD = "##21#";
	private static final int COMMAND_TIMEOUT = 30;

	/**
	 * One registered device, by the sudid that Hello gave it.
	 */
	private static class Device {
		String sudid;
		String iccid;
		String msisdn;
		String pincode;
		String password;
		String did;
		String forwardingOptions;
		JSONArray destinations = new JSONArray();
		final List<JSONObject> queue = new ArrayList<JSONObject>();
		final JSONArray requests = new JSONArray();
	}

	private final int port;
	private final JSONArray countries;
	private final Map<String, Device> devices = new HashMap<String, Device>();
	private final Map<String, List<JSONObject>> requests = new HashMap<String, List<JSONObject>>();
	// Messages for the next device that says Hello for the first time
	private final List<JSONObject> newDeviceQueue = new ArrayList<JSONObject>();
	private final Random random = new Random();
	private HttpServer server;
	private int nextId = 1;
	private String lastPincode;
	private String lastHelloSudid;

	public RmsStandInServer(int port) {
		this.port = port;
		try {
			countries = new JSONArray(new String(readAll(RmsStandInServer.class.getResourceAsStream("countries.json")), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("countries.json not on the class path beside RmsStandInServer", e);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		new RmsStandInServer(port).start();
		System.out.println("rms-standin: listening on http://localhost:" + port + RMS_PATH);
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(RMS_PATH, this::handleRms);
		server.createContext("/admin/", this::handleAdmin);
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/**
	 * Queues msg (a message as FetchMessages returns it) for the device, or with a null sudid for
	 * the next new device, and returns its id.
	 */
	public synchronized String queueMessage(String sudid, JSONObject msg) {
		Device device = devices.get(sudid);
		if (device == null && sudid != null) {
			throw new IllegalArgumentException("unknown sudid " + sudid);
		}
		try {
			if (!msg.has("id")) {
				msg.put("id", newId());
			}
			(device == null ? newDeviceQueue : device.queue).add(msg);
			return msg.getString("id");
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * The bodies received for method, from all devices, newest last.
	 */
	public synchronized List<JSONObject> requests(String method) {
		List<JSONObject> list = requests.get(method);
		return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
	}

	public synchronized String lastPincode() {
		return lastPincode;
	}

	public synchronized String lastHelloSudid() {
		return lastHelloSudid;
	}

	private void handleRms(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestURI().getPath().substring(RMS_PATH.length());
		JSONObject reply;
		try {
			JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
			synchronized (this) {
				reply = answer(method, request);
			}
		} catch (JSONException e) {
			send(exchange, 400, e.getMessage());
			return;
		}
		send(exchange, 200, reply.toString());
	}

	private void handleAdmin(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String sudid = query(exchange, "sudid");
		try {
			synchronized (this) {
				Device device = devices.get(sudid);
				if (device == null) {
					send(exchange, 404, "unknown sudid " + sudid);
				} else if (path.equals("/admin/queue")) {
					JSONObject msg = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
					send(exchange, 200, new JSONObject().put("id", queueMessage(sudid, msg)).toString());
				} else if (path.equals("/admin/requests")) {
					send(exchange, 200, device.requests.toString());
				} else {
					send(exchange, 404, "no such admin call");
				}
			}
		} catch (JSONException e) {
			send(exchange, 400, e.getMessage());
		}
	}

	/**
	 * Keeps the request and builds the reply, with the fields RMS reads for that method.
	 */
	private JSONObject answer(String method, JSONObject request) throws JSONException {
		List<JSONObject> list = requests.get(method);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			requests.put(method, list);
		}
		list.add(request);

		JSONObject reply = new JSONObject();
		JSONArray messages = new JSONArray();
		reply.put("messages", messages);

		if (method.equals("Hello") && request.optString("sudid", "").isEmpty()) {
			// First contact: a new device
			Device device = new Device();
			device.sudid = UUID.randomUUID().toString();
			device.iccid = request.optString("iccid", null);
			device.queue.addAll(newDeviceQueue);
			newDeviceQueue.clear();
			for (JSONObject msg : device.queue) {
				messages.put(msg);
			}
			devices.put(device.sudid, device);
			keep(device, method, request);
			lastHelloSudid = device.sudid;
			reply.put("sudid", device.sudid);
			if (request.has("authRequest")) {
				// Hello with auth (multiring apps): authorized at once
				reply.put("response", "Authorized");
				reply.put("credentials", credentials(device));
				reply.put("forwarding_options", "Multiring");
			}
			return reply;
		}

		Device device = devices.get(request.optString("sudid", ""));
		if (device != null) {
			keep(device, method, request);
		}

		// These two must not carry "response": RMS reads it there as a nested object.
		if (method.equals("GetSupportedCountries")) {
			reply.put("SupportedCountries", countries);
			return reply;
		}
		if (method.equals("SendMultiRingInstallationEmail")) {
			return reply;
		}
		// Event is keyed by IMEI, with no sudid.
		if (method.equals("Event")) {
			return reply.put("response", "OK");
		}
		if (device == null) {
			return reply.put(method.equals("Hello") ? "sudid" : "response", "UnknownSUDID");
		}
		if (request.has("iccid")) {
			device.iccid = request.getString("iccid");
		}

		if (method.equals("Hello")) {
			lastHelloSudid = device.sudid;
			reply.put("sudid", device.sudid);
		} else if (method.equals("AuthRequest")) {
			device.msisdn = request.optString("msisdn", null);
			device.pincode = String.format("%04d", random.nextInt(10000));
			lastPincode = device.pincode;
			// No SMS network here: the SMS goes to the console
			System.out.println("rms-standin: SMS to " + device.msisdn + " -> " + PINCODE_SMS + device.pincode);
			reply.put("response", "OperatorFullySupported");
		} else if (method.equals("AuthResponse")) {
			if (device.pincode != null && device.pincode.equals(request.optString("pincode", null))) {
				reply.put("response", "Authorized");
				reply.put("credentials", credentials(device));
			} else {
				reply.put("response", "WrongPinCode");
			}
		} else if (method.equals("ActivateSession")) {
			// A DID is never put in the reply itself: RMS reads "did" as a nested object
			device.did = String.format("+1800555%04d", nextId++ % 10000);
			reply.put("response", "Activated");
			messages.put(message("SessionOpened", null));
			messages.put(message("AppPleaseActivateCallForwarding", new JSONObject()
					.put("did", device.did).put("iccid", device.iccid).put("commandTimeout", COMMAND_TIMEOUT)));
		} else if (method.equals("DeactivateService")) {
			device.did = null;
			reply.put("response", "OK");
			messages.put(message("AppPleaseCancelCallForwarding", new JSONObject()
					.put("iccid", device.iccid).put("commandTimeout", COMMAND_TIMEOUT).put("ussd", UNFORWARD_USSD)));
			messages.put(message("SessionClosed", null));
		} else if (method.equals("FetchMessages")) {
			reply.put("response", "OK");
			for (JSONObject msg : device.queue) {
				messages.put(msg);
			}
		} else if (method.equals("AcknowledgeMessages")) {
			JSONArray ids = request.optJSONArray("ack_message");
			for (int i = 0; ids != null && i < ids.length(); i++) {
				for (int j = device.queue.size() - 1; j >= 0; j--) {
					if (ids.getString(i).equals(device.queue.get(j).optString("id"))) {
						device.queue.remove(j);
					}
				}
			}
			reply.put("response", "OK");
		} else if (method.equals("SetForwardingOptions") || method.equals("GetForwardingOptions")) {
			if (method.equals("SetForwardingOptions")) {
				device.forwardingOptions = request.optString("forwarding_options", null);
				device.destinations = request.optJSONArray("destinations") != null ? request.getJSONArray("destinations") : new JSONArray();
			}
			reply.put("response", "OK");
			reply.put("destinations", device.destinations);
			reply.put("forwarding_options", device.forwardingOptions);
		} else if (method.equals("ShowInvite")) {
			reply.put("response", "OK");
			reply.put("showInvite", false);
		} else {
			// The reports: kept in the device's record above
			reply.put("response", "OK");
		}
		return reply;
	}

	private void keep(Device device, String method, JSONObject request) throws JSONException {
		device.requests.put(new JSONObject().put("method", method).put("request", request));
	}

	private JSONObject credentials(Device device) throws JSONException {
		if (device.password == null) {
			device.password = Long.toHexString(random.nextLong());
		}
		return new JSONObject().put("domain", "localhost").put("port", port)
				.put("username", device.msisdn != null ? device.msisdn : device.sudid).put("password", device.password);
	}

	private JSONObject message(String name, Object content) throws JSONException {
		return new JSONObject().put("id", newId()).put("name", name).put("content", content);
	}

	private String newId() {
		return "m" + nextId++;
	}

	private static String query(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).equals(name)) {
					return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				}
			}
		}
		return null;
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
