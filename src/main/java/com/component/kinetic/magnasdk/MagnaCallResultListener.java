package com.component.kinetic.magnasdk;

import org.json.JSONObject;

/**
 * Told of each status of one call. jo is the response for Ack and null otherwise.
 */
public interface MagnaCallResultListener {
    void callResult(int callid, JSONObject jo, MagnaEnum.CallStatus status);
}
