package com.component.kinetic.magnasdk;

import org.json.JSONObject;

/**
 * One outstanding call of MagnaIO, kept in its CallMap by call id. ts_ is the creation time that
 * processTimedOutCalls measures the 15 s timeout from.
 */
class CallData {
    String m_ ;
    MagnaVar.Topic topic_ ;
    JSONObject obj_ ;
    int flags_ ;
    MagnaCallResultListener result_listener_ ;
    long ts_ = System.currentTimeMillis() ;
}
