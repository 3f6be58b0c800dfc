/*
 * Writes a queue of named config values to a Magna device one at a time, starting each write from
 * the previous write's callback. An empty queue sets finished and runs onSuccess. A failed write
 * without ignoreFail, or a disconnect, sets finished and runs onError. Both callbacks are run
 * without null checks, so they must be set before connecting.
 */
package com.component.kinetic.api;

import com.component.kinetic.magnasdk.MagnaEnum;

import java.util.ArrayDeque;
import java.util.Deque;

class WriteMagnaConfigClient extends MagnaSdkClient {
    static class Param {
        private final String name;
        private final String value;
        /**
         * When true, a failed write counts as a success and the queue carries on.
         */
        private final boolean ignoreFail;
        private Param(String name, String value, boolean ignoreFail) {
            this.name = name;
            this.value = value;
            this.ignoreFail = ignoreFail;
        }
        private Param(String name, String value) {
            this(name, value, false);
        }
    }

    private final Deque<Param> params = new ArrayDeque<>();
    private Runnable onSuccess;
    private Runnable onError;
    private boolean finished;

    void setOnSuccess(Runnable onSuccess) {
        this.onSuccess = onSuccess;
    }

    void setOnError(Runnable onError) {
        this.onError = onError;
    }

    void addParam(String name, String value) {
        params.add(new Param(name, value));
    }

    void addParam(String name, String value, boolean ignoreFail) {
        params.add(new Param(name, value, ignoreFail));
    }

    @Override
    void onConnected() {
        writeNextParam();
    }

    private void writeNextParam() {
        Param param = params.pollFirst();
        if (param == null) {
            finished = true;
            onSuccess.run();
            return;
        }
        getMagnaDevice().configWrite(param.name, param.value, (callId, opResponse, callStatus) -> {
            synchronized (this) {
                // A write callback arriving after finished is set, for example after a disconnect,
                // is ignored, so no second outcome is reported.
                if (!finished) {
                    if (callStatus == MagnaEnum.CallStatus.OK || param.ignoreFail) {
                        writeNextParam();
                    } else {
                        finished = true;
                        onError.run();
                    }
                }
            }
        });
    }

    @Override
    void onDisconnected() {
        synchronized (this) {
            if (!finished) {
                finished = true;
                onError.run();
            }
        }
    }

    @Override
    public void magnaUpdateBoostDisplay() {

    }
}
