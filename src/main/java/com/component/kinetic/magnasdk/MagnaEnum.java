package com.component.kinetic.magnasdk;

/**
 * Enums shared by the SDK: socket states, call results and temperature units.
 */
public class MagnaEnum {

    public enum SocketState {
        Disconnected,
        Connecting,
        Securing,
        Connected,
        Disconnecting
    }

    /**
     * Results reported for a call: Ack for its response, DeliveryReceipt once the unit confirms
     * delivery, OK when the call is done, Fail when the connection went down, Timeout after 15 s.
     */
    public enum CallStatus {
        Ack,
        OK,
        DeliveryReceipt,
        Fail,
        Timeout
    }

    public enum TemperatureUnits {
        DegC,
        DegF
    }

    public static boolean isFailure(CallStatus status) {
        return status == CallStatus.Fail || status == CallStatus.Timeout;
    }
}
