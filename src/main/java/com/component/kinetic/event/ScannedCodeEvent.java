/*
 * Carries a scanned code string from whoever creates the event to whoever reads it through
 * getScannedCode.
 */
package com.component.kinetic.event;

public class ScannedCodeEvent {

    private String mScannedCode;

    public ScannedCodeEvent(String scannedCode) {
        mScannedCode = scannedCode;
    }

    public String getScannedCode() {
        return mScannedCode;
    }
}
