/*
 * Feeds MagnaIO raw byte chunks and checks what reaches a recording delegate and the per-call
 * listeners. It covers zero-byte framing across chunk boundaries, replies routed by call id,
 * timeouts after 15 seconds, a retry issued from a timeout listener, and non-object messages
 * reported as errors. Call ids start at 1 and follow the order of configRead calls. Calls are aged
 * by reaching the private call map through reflection.
 */
package com.component.kinetic.magnasdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MagnaIOTest {

    /** Records the delegate calls as text. */
    static class Recorder implements MagnaIODelegate {
        /**
         * Only errors, call statuses, update begin and end, and variable reads are recorded, in
         * arrival order, so each expected list shows exactly those.
         */
        final List<String> calls = new ArrayList<>();

        @Override public void magnaDidError(String error) { calls.add("error"); }
        @Override public void magnaDidConnectToHost(String host) { }
        @Override public void magnaDidChangeState(MagnaEnum.SocketState state) { }
        @Override public void magnaDidReceiveData(byte[] data, int len) { }
        @Override public void magnaDidReceiveDeliveryReceipt(int id) { }
        @Override public void magnaNotifyCallStatus(MagnaEnum.CallStatus status, int param) { calls.add(status + " " + param); }
        @Override public void magnaDidSubscribeToTopic(MagnaVar.Topic topic) { }
        @Override public void magnaTickTimer() { }
        @Override public void magnaBeginUpdateVars() { calls.add("begin"); }
        @Override public void magnaEndUpdateVars() { calls.add("end"); }
        @Override public void magnaDidReadVarNumber(String varid, double number) { calls.add(varid + "=" + number); }
        @Override public void magnaDidReadVarString(String varid, String string) { calls.add(varid + "='" + string + "'"); }
    }

    private static void receive(MagnaIO io, String chunk) {
        // Each | stands for a zero byte ending a frame, so "a|b" is sent as a, NUL, b.
        byte[] data = chunk.replace('|', '\0').getBytes(StandardCharsets.UTF_8);
        io.magnaDidReceiveData(data, data.length);
    }

    /** The outstanding calls of io. */
    static CallMap calls(MagnaIO io) throws Exception {
        // Reads the private call_map_ field; renaming that field in MagnaIO breaks this helper.
        Field f = MagnaIO.class.getDeclaredField("call_map_");
        f.setAccessible(true);
        return (CallMap) f.get(io);
    }

    @Test
    public void framesAreSplitOnZeroBytesAcrossChunks() {
        Recorder rec = new Recorder();
        MagnaIO io = new MagnaIO(rec);

        // The first chunk holds one whole frame and the start of a second frame that the next
        // chunk completes.
        receive(io, "{\"m\":\"pub\",\"t\":\"u/rd\",\"d\":{\"exr_t\":215}}|{\"m\":\"pub\",\"d\":{\"dn");
        receive(io, "ame\":\"Hall\"}}||");

        // Numbers arrive as doubles, hence 215.0, and the empty frame between the two final zero
        // bytes adds nothing.
        assertEquals("[begin, exr_t=215.0, end, begin, dname='Hall', end]", rec.calls.toString());
    }

    @Test
    public void replyGoesToTheCallWithItsId() {
        Recorder rec = new Recorder();
        final List<String> first = new ArrayList<>();
        final List<String> second = new ArrayList<>();
        MagnaIO io = new MagnaIO(rec);
        io.configRead("netmode", (id, jo, status) -> first.add(status.toString()));
        io.configRead("lanid", (id, jo, status) -> second.add(status + (jo != null ? " " + jo.optString("r") : "")));

        // The reply with id 2 answers the lanid call only.
        receive(io, "{\"i\":2,\"r\":\"home\"}|");

        // The listener sees Ack with the reply object, then OK with no object.
        assertEquals("[Ack home, OK]", second.toString());
        assertEquals("[]", first.toString());
        assertEquals("[Ack 2, OK 2]", rec.calls.toString());
    }

    @Test
    public void unansweredCallTimesOutAfter15Seconds() throws Exception {
        Recorder rec = new Recorder();
        final List<String> result = new ArrayList<>();
        MagnaIO io = new MagnaIO(rec);
        io.configRead("netmode", (id, jo, status) -> result.add(status.toString()));
        io.configRead("lanid", null);

        // Moves call 1's timestamp 15001 ms into the past, one millisecond beyond 15 seconds.
        calls(io).get(1).ts_ -= 15001;
        io.processTimedOutCalls();
        // A reply arriving after the timeout adds nothing further.
        receive(io, "{\"i\":1,\"r\":\"4\"}|");

        assertEquals("[Timeout]", result.toString());
        assertEquals("[Timeout 1]", rec.calls.toString());
        // Call 2 is still outstanding.
        assertEquals(true, io.isCallActive());
    }

    @Test
    public void listenerMayRetryATimedOutCall() throws Exception {
        Recorder rec = new Recorder();
        MagnaIO io = new MagnaIO(rec);
        io.configRead("netmode", (id, jo, status) -> io.configRead("netmode", null));

        calls(io).get(1).ts_ -= 15001;
        io.processTimedOutCalls();

        // The timed-out call 1 is gone, while the retry made inside its listener, with id 2,
        // stays.
        assertEquals("[2]", calls(io).keySet().toString());
        assertEquals("[Timeout 1]", rec.calls.toString());
    }

    @Test
    public void messageThatIsNoObjectIsReportedAsAnError() {
        Recorder rec = new Recorder();
        MagnaIO io = new MagnaIO(rec);

        // Both are valid JSON but not objects, and each yields one error.
        receive(io, "[1]|");
        receive(io, "null|");

        assertEquals("[error, error]", rec.calls.toString());
    }
}
