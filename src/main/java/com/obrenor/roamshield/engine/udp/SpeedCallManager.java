/*
 * Sends encrypted requests to a speed-call server, either over an HTTP connection on a configured
 * TCP port or as UDP datagrams. When speed-call settings are missing or an attempt fails early, it
 * falls back to the System's ordinary request path. Both paths read the address, port, blob, key
 * and IV from SpeedCallHolder and frame each request as a block count, the blob and the AES/CBC
 * ciphertext. For UDP, each call registers a ResponseListenerImpl under a fresh UUID, makes sure
 * one shared ReceiveThread runs, sends a datagram, and polls the listener until the thread
 * delivers a matching reply.
 */
package com.obrenor.roamshield.engine.udp;

import android.util.Base64;

import com.obrenor.roamshield.engine.RLog;
import com.obrenor.roamshield.engine.RMSCommunicableObject;
import com.obrenor.roamshield.engine.android.managers.SharedPreferencesManager;
import com.obrenor.roamshield.engine.enums.CallStatus;
import com.obrenor.roamshield.engine.holders.RingingTimestampsHolder;
import com.obrenor.roamshield.engine.holders.SpeedCallHolder;
import com.obrenor.roamshield.engine.http.TalralixHttpClientManager;
import com.obrenor.roamshield.engine.interfaces.IRMSCommunicableException;
import com.obrenor.roamshield.engine.interfaces.IRMSCommunicableObject;
import com.obrenor.roamshield.engine.interfaces.ISystem;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedCallManager
{
    private static final String TAG = SpeedCallManager.class.getSimpleName();
    /**
     * Lazily created by getInstance; all UDP callers share this object, its listener list and its
     * receive thread.
     */
    private static SpeedCallManager instance = null;
    /**
     * Pending UDP requests awaiting a reply; every read and change goes through a synchronized
     * method, so the receive thread and callers see one consistent list.
     */
    private volatile List<IResponseListener> listeners = new ArrayList<>();
    /**
     * The receive thread in use, or null once it has ended for lack of listeners; receive() starts
     * a new one when this is null or dead.
     */
    private volatile ReceiveThread receiveThread = null;
    /**
     * Counts callers between obtainSocket and releaseSocket; releaseSocket closes the System's
     * datagram socket only when called while this is already zero.
     */
    private int mLockCount = 0;
    
    private SpeedCallManager() 
    {
    	
    }
    
    /**
     * Double-checked locking: the class lock is taken only while instance is still null, and the
     * second check stops two racing threads from both constructing one.
     */
    public static SpeedCallManager getInstance()
    {   
        if (instance == null) 
        {
            synchronized (SpeedCallManager.class) 
            {
                if (instance == null) 
                    instance = new SpeedCallManager();
            }
        }
        return instance;
    }
    
    /**
     * Sends the request over HTTP to the speed-call TCP port and returns the decrypted JSON reply.
     * If any speed-call setting is missing, or a failure occurs within 2500 ms of the start, the
     * request goes to pSystem.performRequestWithErrorLog instead. A later failure is rethrown
     * wrapped in an IOException. The connection is disconnected in finally on every path.
     */
    public IRMSCommunicableObject performSpeedCallHttpRequest(com.obrenor.roamshield.engine.System pSystem, IRMSCommunicableObject request, String url, CallStatus pCallStatus, RingingTimestampsHolder pHolder) throws IOException
    {
    	IRMSCommunicableObject response = null;
    	long time_at_start = System.currentTimeMillis();
    	HttpURLConnection conn = null;
        try
        {
        	RLog.da(TAG, "performSpeedCallHttpRequest");
            SpeedCallHolder lSpeedCallHolder = SpeedCallHolder.init();
            if(!com.obrenor.roamshield.engine.System.isEmpty(lSpeedCallHolder.getSpeedCallUrl()) && !com.obrenor.roamshield.engine.System.isEmpty(lSpeedCallHolder.getSpeedCallTcpPort())
            		&& lSpeedCallHolder.getSpeedCallBlob() != null && lSpeedCallHolder.getSpeedCallKey() != null && lSpeedCallHolder.getSpeedCallIV() != null)
            {
                conn = TalralixHttpClientManager.getHttpURLConnectionByPort(lSpeedCallHolder.getSpeedCallUrl(), lSpeedCallHolder.getSpeedCallTcpPort());
                // For a ringing call the connection time is stamped now; for other statuses the
                // holder's earlier stamp is sent unchanged.
                if (pCallStatus != null && pHolder != null) {
                	if (pCallStatus.equals(CallStatus.RINGING)) {
                		pHolder.setBeforeRequestConnection(System.currentTimeMillis());
                	}
                	request.put("beforeRequestConnection", pHolder.getBeforeRequestConnection());
    			}
                conn.connect();
                // Called after connect, so beforeExecutePost, which is stamped inside, is later
                // than beforeRequestConnection.
                request = updateRingingTimestamp(request, url, pCallStatus, pHolder);
                byte[] buf = encryptRequest(request, lSpeedCallHolder.getSpeedCallBlob(), lSpeedCallHolder.getSpeedCallKey(), lSpeedCallHolder.getSpeedCallIV());
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                try {
                    dos.write(buf);
                    dos.flush();
                } finally {
                    dos.close();
                }
                long threadId = Thread.currentThread().getId();
                RLog.da(TAG, threadId + " request to: " + lSpeedCallHolder.getSpeedCallUrl() + lSpeedCallHolder.getSpeedCallTcpPort() + " " + url + ": " + request.toString());
                InputStream response_long_stream = conn.getInputStream();
                ByteArrayOutputStream result_stream = new ByteArrayOutputStream();
                // Reads in 5000-byte chunks until end of stream, so a reply of any length is
                // gathered before decryption.
                byte[] result_long = new byte[5000];
                int length;
                try {
                    while ((length = response_long_stream.read(result_long)) != -1) {
                        result_stream.write(result_long, 0, length);
                    }
                } finally {
                    response_long_stream.close();
                }
                result_long = result_stream.toByteArray();
                length = result_long.length;
                response = decryptAndGetJsonResponse(result_long, lSpeedCallHolder.getSpeedCallKey(), lSpeedCallHolder.getSpeedCallIV(), length);
                if (response != null) {
					return response;
				} else {
					// Thrown inside the try so the catch below treats a failed decryption like any
					// other error, including the quick fallback.
					throw new Exception("decryptAndGetJsonResponse result is null");
				}
            }
            else
            {
                RLog.da(TAG, "One of speedcall parameters is null. Trying performRequest backup");
                return pSystem.performRequestWithErrorLog(request, url, pCallStatus, pHolder, "one of speedcall parameters is null");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Only errors raised within 2500 ms fall back to the ordinary request path. For
            // example, a failure after 1800 ms retries there, while one after 3000 ms reaches the
            // caller as an IOException.
            if (System.currentTimeMillis() - time_at_start < 2500) {
                return pSystem.performRequestWithErrorLog(request, url, pCallStatus, pHolder, com.obrenor.roamshield.engine.System.getStackTrace(e));
            }
            throw new IOException(e);
        }
        finally
        {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
    
    /**
     * UDP counterpart of the HTTP path. It returns the listener's reply, throws IOException when
     * none arrives within 60 seconds, and on IRMSCommunicableException or SocketException either
     * falls back (within 2500 ms of the start) or returns null.
     */
    public IRMSCommunicableObject performUDPRequest(com.obrenor.roamshield.engine.System pSystem, IRMSCommunicableObject pRequest, String pUrl, CallStatus pCallStatus, RingingTimestampsHolder pHolder) throws IOException
    {
    	IRMSCommunicableObject response = null;
    	long time_at_start = System.currentTimeMillis();
    	try
    	{
    		RLog.da(TAG, "performUDPRequest");
    		SpeedCallHolder lSpeedCallHolder = SpeedCallHolder.init();
            if(!com.obrenor.roamshield.engine.System.isEmpty(lSpeedCallHolder.getSpeedCallUrl()) && !com.obrenor.roamshield.engine.System.isEmpty(lSpeedCallHolder.getSpeedCallPort())
            		&& lSpeedCallHolder.getSpeedCallBlob() != null && lSpeedCallHolder.getSpeedCallKey() != null && lSpeedCallHolder.getSpeedCallIV() != null)
    		{
                pRequest = updateRingingTimestamp(pRequest, pUrl, pCallStatus, pHolder);
    			// The UUID becomes the request's reqID in send; the listener accepts only a reply
    			// with the same id, so concurrent requests don't take each other's replies.
    			UUID uuid = UUID.randomUUID();
    			IResponseListener listener = new ResponseListenerImpl(uuid.toString());
    			// Registered before the receive thread is started, so hasListenersOrFinish sees a
    			// listener and the thread doesn't end immediately.
    			getInstance().addListener(listener);
    			getInstance().obtainSocket();
    			try 
    			{
    				receive(pSystem, lSpeedCallHolder.getSpeedCallKey(), lSpeedCallHolder.getSpeedCallIV());
    				// Waits up to 200 × 100 ms, about 20 seconds, for the receive thread to be
    				// alive before sending; an interrupted sleep is only logged.
    				int timeout = 200;
    				while (!isReceiveThreadAlive() && timeout > 0)
    				{
    					try {
    						Thread.sleep(100);
    						timeout--;
    					} catch (InterruptedException e) {
    						e.printStackTrace();
    					}
    				}
    				RLog.da(TAG, "start waiting for response from SpeedCallManager");
    				send(pSystem, pRequest, uuid, lSpeedCallHolder.getSpeedCallUrl(), lSpeedCallHolder.getSpeedCallPort(), lSpeedCallHolder.getSpeedCallBlob(), lSpeedCallHolder.getSpeedCallKey(), lSpeedCallHolder.getSpeedCallIV());
    			} catch (Exception e) {
    				e.printStackTrace();
    				getInstance().removeListener(listener);
    				return pSystem.performRequestWithErrorLog(pRequest, pUrl, pCallStatus, pHolder, com.obrenor.roamshield.engine.System.getStackTrace(e));
                } finally {
    				// Runs on every path after send, balancing the obtainSocket call above.
    				releaseSocket(pSystem);
    			}
    			boolean r = false;
    			long currentTime = System.currentTimeMillis();
    			long sleeptime = 100L;
    			// Waits 60,000 ms in 100 ms steps. The loop also stops after 3 × 60000 / 100 =
    			// 1800 passes, but the time check is normally reached first because each pass
    			// sleeps.
    			long usec_timeout = 60 * 1000;
    			long iterations = 0L;
    			while ((System.currentTimeMillis() - currentTime < usec_timeout) && iterations < 3 * usec_timeout/sleeptime) {
    				iterations++;
    				try 
    				{
    					if (!listener.isResponseReceived()) {
    						Thread.sleep(sleeptime);
    					} else {
    						r = true;
    						break;
    					}
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    					getInstance().removeListener(listener);
    					// Turned into a SocketException so the outer catch handles it, falling
    					// back or returning null depending on elapsed time.
    					throw new SocketException(e.getMessage());
    				}
    			}
    			RLog.da(TAG, "end waiting for response from SpeedCallManager");
    			// Removed on both success and timeout, so the receive thread can end once no
    			// requests are pending.
    			getInstance().removeListener(listener);
    			if (!r) {
    				RLog.da(TAG, "speedcall timeout expired");
    				throw new IOException("Timeout expired");
    			}
    			response = listener.getResponse();
    			RLog.da(TAG, "actual response from request:" + response);
    			return response;
    		} 
    		else 
    		{
    			RLog.da(TAG, "One of speedcall parameters is null. Trying performRequest backup");
    			return pSystem.performRequestWithErrorLog(pRequest, pUrl, pCallStatus, pHolder, "one of speedcall parameters is null");
    		}
    	}
    	catch(IRMSCommunicableException e)
    	{
    		RLog.da(TAG, " Got Exception in speedcall. Trying performRequest backup");
    		e.printStackTrace();
    		if (System.currentTimeMillis() - time_at_start < 2500) {
				return pSystem.performRequestWithErrorLog(pRequest, pUrl, pCallStatus, pHolder, com.obrenor.roamshield.engine.System.getStackTrace(e));
			}
    	}
    	catch (SocketException e)
    	{
	        RLog.da(TAG, " Got Exception in speedcall. Trying performRequest backup");
	        e.printStackTrace();
	        if (System.currentTimeMillis() - time_at_start < 2500) {
	            return pSystem.performRequestWithErrorLog(pRequest, pUrl, pCallStatus, pHolder, com.obrenor.roamshield.engine.System.getStackTrace(e));
	        }
    	}
    	// Reached only when an IRMSCommunicableException or SocketException arrives 2500 ms or
    	// more after the start.
    	return null;
    }

    private synchronized void addListener(IResponseListener iResponseListener)
    {
        this.listeners.add(iResponseListener);
    }
    
    private synchronized void removeListener(IResponseListener iResponseListener)
    {
        this.listeners.remove(iResponseListener);
    }

    /**
     * Checked by the receive thread before each wait. When the list is empty it clears
     * receiveThread, but only if that field still refers to the calling thread, so a newer thread
     * started by receive() isn't forgotten. Returning false ends the thread's loop.
     */
    private synchronized boolean hasListenersOrFinish(ReceiveThread thread)
    {
        if (listeners.isEmpty() && receiveThread == thread)
            receiveThread = null;
        return !listeners.isEmpty();
    }

    /**
     * Snapshot taken under the lock, so listeners run handleResponse without holding the manager's
     * lock, and additions or removals during delivery don't disturb the loop.
     */
    private synchronized List<IResponseListener> copyListeners()
    {
        return new ArrayList<>(listeners);
    }
    
    /**
     * Starts a ReceiveThread unless one is alive; a live thread keeps the key and IV it was
     * started with, whatever is passed here.
     */
    private synchronized void receive(ISystem pSystem, byte[] speedCallKey, byte[] speedCallIV) throws SocketException 
	{
		if (receiveThread == null || !receiveThread.isAlive())
		{
			RLog.da(TAG, "create new receiveThread");
			receiveThread = new ReceiveThread(pSystem, speedCallKey, speedCallIV); 
        	receiveThread.start();
		}
	}

	private synchronized void obtainSocket() 
	{
    	if(mLockCount == 0)
    	{
    	
    	}
		mLockCount++;
	}

	/**
	 * Decrements the count if it is positive; only a call made while the count is already zero
	 * closes the socket.
	 */
	private synchronized void releaseSocket(ISystem pSystem)
	{
		if (mLockCount > 0)
		{
			mLockCount--;
		}
		else
		{
			close(pSystem);
		}
	}

    
    /**
     * Stamps the request with the UUID as reqID, encrypts it and sends one datagram through the
     * System's shared socket to the resolved host and port. IO errors are logged and rethrown.
     */
    private void send(ISystem pSystem, IRMSCommunicableObject request, UUID uuid, String speedCallUrl, String speedCallPort, byte[] speedCallBlob, byte[] speedCallKey, byte[] speedCallIV) throws IRMSCommunicableException,IOException {
        request.put("reqID", uuid.toString());
        InetAddress serverAddr = InetAddress.getByName(speedCallUrl);
        byte[] buf;
        // A request whose text is empty is replaced by a fixed plain-text message instead of being
        // encrypted.
        if (!request.toString().isEmpty() && request != null) {
        	buf = encryptRequest(request, speedCallBlob, speedCallKey, speedCallIV);
        } else {
        	buf = "Default message".getBytes();
        }
        RLog.da(TAG, "[SpeedCall] request to: " + speedCallUrl + ":" + speedCallPort + "-> " + request.toString());
        DatagramPacket packetToSend = new DatagramPacket(buf, buf.length, serverAddr, Integer.parseInt(speedCallPort));
        try {
            RLog.da(TAG, "Calling Send socket.");
            pSystem.getDatagramSocket().send(packetToSend);
        } catch (IOException e) {
        	e.printStackTrace();
            throw e;
        }

    }

    /**
     * Closes the System's datagram socket if there is one; errors are only logged.
     */
    private void close(ISystem pSystem)
	{
    	try
    	{
    		DatagramSocket lDatagramSocket = pSystem.getDatagramSocket();
    		if(lDatagramSocket != null)
    		{
        		RLog.da(TAG, "Calling Close socket");
    			lDatagramSocket.close();
    		}
    	}
    	catch(SocketException e)
    	{
        	e.printStackTrace();
    	}
    	catch(IOException e)
    	{
        	e.printStackTrace();
    	}

	}
    
    
    /**
     * Builds the wire message: one byte holding speedCallBlob.length / 16, then the blob, then the
     * ciphertext of the request's text. For example, a 32-byte blob gives a leading byte of 2, and
     * with a 48-byte ciphertext the message is 81 bytes. The count fits in the byte only while the
     * blob is under 4096 bytes. If encryption fails it yields null, which makes concat throw
     * NullPointerException.
     */
    public static byte[] encryptRequest(IRMSCommunicableObject request, byte[] speedCallBlob, byte[] speedCallKey, byte[] speedCallIV) {
        byte[] encryptedRequest = encryptUsingAES(request.toString().getBytes(), speedCallKey, speedCallIV, "PKCS5Padding");
        byte[] single = { (byte) (speedCallBlob.length / 16) };
        byte[] message = concat(concat(single, speedCallBlob), encryptedRequest);

        byte[] buf = new byte[message.length];
        System.arraycopy(message, 0, buf, 0, message.length);
        return buf;
    }
    
    /**
     * Decrypts only the first packet_real_length bytes, because a receive buffer is larger than
     * the datagram it holds. Returns null when decryption fails and throws JSONException when the
     * plaintext isn't a JSON object.
     */
    public static IRMSCommunicableObject decryptAndGetJsonResponse(byte[] data, byte[] speedCallKey, byte[] speedCallIV, int packet_real_length) throws JSONException
    {
        byte[] decryptedResponse = decryptUsingAES(Arrays.copyOfRange(data, 0, packet_real_length), speedCallKey, speedCallIV, "PKCS5Padding");
        if(decryptedResponse == null)
        {
            RLog.da(TAG, "BAD decrypted response is null");
        	return null;
        }
        JSONObject json = new JSONObject(new String(decryptedResponse));
        RLog.da(TAG, "[ReceiveThread] response from socket: " + json.toString());
        RMSCommunicableObject responseObject = new RMSCommunicableObject(json);
        return responseObject;
    }
    
    private synchronized boolean isReceiveThreadAlive() 
    {
        return receiveThread != null && receiveThread.isAlive();
    }
    
    /**
     * Loops while any listener is pending. Each pass blocks on the System's datagram socket,
     * decrypts the packet with the key and IV this thread was started with, and passes the result
     * to every listener; each listener keeps only a reply whose reqID matches its own. The
     * listener check runs only between packets, so after the last listener is removed the thread
     * stays in receive until a packet or socket error arrives.
     */
    private class ReceiveThread extends Thread 
    {
    	private ISystem system = null;
    	private byte[] speedCallKey = null;
    	private byte[] speedCallIV = null;

        public ReceiveThread(ISystem pSystem, byte[] speedCallKey, byte[] speedCallIV) throws SocketException 
        {
        	this.system = pSystem;
        	this.speedCallKey = speedCallKey;
        	this.speedCallIV = speedCallIV;
        }

        @Override
        public void run() 
        {
        	RLog.da(TAG, "[ReceiveThread] run()");
            {
                while(hasListenersOrFinish(this))
                {
                    //create a buffer of bytes into which the response should be stored
                    byte[] inbuf = new byte[10*1000];
                    //instantiate a datagrampacket for getting a response
                    DatagramPacket packet = new DatagramPacket(inbuf, inbuf.length);
                    //wait to receive the response over the socket from SERVER
                    try 
                    {
                    	// Shares the socket that send writes to, so replies come back to the port
                    	// the request left from.
                    	system.getDatagramSocket().receive(packet);
                    } 
                    catch (IOException e)
                    {   
                        RLog.da(TAG, "[ReceiveThread] Got Exception in speedcall.");
                        e.printStackTrace();
                        // A receive failure skips to the next pass, which first rechecks whether
                        // any listener remains.
                        continue;
                    }
                    
                    IRMSCommunicableObject responseObject;
                    try 
                    {
                        responseObject = decryptAndGetJsonResponse(packet.getData(), speedCallKey, speedCallIV, packet.getLength());
                        if(responseObject == null)
                        {
                        	// A packet that fails to decrypt is dropped, and no listener hears of
                        	// it.
                        	continue;
                        }
                    } catch (Exception e) {
                        RLog.da(TAG, "[ReceiveThread] Got Exception in speedcall.");
                        e.printStackTrace();
                        continue;
                    }
                    List<IResponseListener> rListeners = copyListeners();
                    RLog.da(TAG, "[ReceiveThread] inform listeners. Listeners size is " + rListeners.size());
                    for (IResponseListener rListener : rListeners) {
						if (rListener != null) {
							rListener.handleResponse(responseObject);
						}
					}
                }
                RLog.da(TAG, "[ReceiveThread] finished thread");
            }
        }
    }
    
    /**
     * Case-insensitive linear search by request id; returns the first match, or null if none
     * matches.
     */
    private IResponseListener findListenerByReqId(List<IResponseListener> listeners, String id) {
        for (IResponseListener l : listeners) {
            if (l.getReqId().equalsIgnoreCase(id)) {
                return l;
            }
        }
        return null;
    }

    /**
     * Returns a new array with a's bytes followed by b's; neither input is changed.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        int aLen = a.length;
        int bLen = b.length;
        byte[] c = new byte[aLen + bLen];
        System.arraycopy(a, 0, c, 0, aLen);
        System.arraycopy(b, 0, c, aLen, bLen);
        return c;
    }
    
    /**
     * AES in CBC mode with the given padding. The IV is the single byte of the text "0" followed
     * by speedCallIV; since AES needs a 16-byte IV, speedCallIV must be 15 bytes. Any failure is
     * logged and yields null.
     */
    private static byte[] encryptUsingAES(byte[] plainText, byte[] speedCallKey, byte[] speedCallIV, String padding) {
        byte[] encrypted = null;
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/" + "CBC/" + padding);
            SecretKeySpec key = new SecretKeySpec(speedCallKey, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(concat("0".getBytes(), speedCallIV)));
            encrypted = cipher.doFinal(plainText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;

    }

    /**
     * Mirrors encryptUsingAES but puts the byte of "1" before the IV, so replies and requests use
     * different IVs under the same key. A failure yields null.
     */
    private static byte[] decryptUsingAES(byte[] encrypted, byte[] speedCallKey, byte[] speedCallIV, String padding) {
        byte[] decrypted = null;
        try {
        	RLog.da(TAG, "decryptUsingAES packet: " + Base64.encodeToString(encrypted, Base64.DEFAULT));
        	Cipher cipher = Cipher.getInstance("AES/" + "CBC/" + padding);
            SecretKeySpec key = new SecretKeySpec(speedCallKey, "AES");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(concat("1".getBytes(), speedCallIV)));
            decrypted = cipher.doFinal(encrypted);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return decrypted;
    }

    /**
     * For a ringing call, stamps beforeExecutePost now and saves the holder into the persisted map
     * under its call udid, replacing any earlier entry for that call. For any non-null status and
     * holder, the stamp is added to the request, so a non-ringing call sends the value saved
     * earlier. Returns the same request object.
     */
    private IRMSCommunicableObject updateRingingTimestamp(IRMSCommunicableObject pRequest, String pUrl, CallStatus pCallStatus, RingingTimestampsHolder pHolder) throws IRMSCommunicableException
    {
        if (pCallStatus != null && pHolder != null)
        {
        	if(pCallStatus.equals(CallStatus.RINGING))
        	{
        		pHolder.setBeforeExecutePost(System.currentTimeMillis());
                Map<String, RingingTimestampsHolder> pRingingTimestampsUdidMapStored = SharedPreferencesManager.getInstance().restoreRingingTimestampsUdidMap();
                pRingingTimestampsUdidMapStored.put(pHolder.getCallUdid(), pHolder);
                SharedPreferencesManager.getInstance().storeRingingTimestampsUdidMap(pRingingTimestampsUdidMapStored);
			}
        	pRequest.put("beforeExecutePost", pHolder.getBeforeExecutePost());
        }
        return pRequest;
    }
}
