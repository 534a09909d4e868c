// Stand-in for the ad SDK's analytics hook (CAS, com.velvovik.sdk.base), which no registry
// serves here: the app sets a handler, and each event the SDK logs is handed to it.
package com.velvovik.sdk.base;

import android.os.Bundle;

public final class CASAnalytics {

    public interface Handler {
        void log(String eventName, Bundle content);
    }

    /** Set by the app; while null, events are dropped. */
    public static volatile Handler handler;

    private CASAnalytics() {
    }

    public static void logEvent(String name, Bundle content) {
        Handler h = handler;
        if (h != null) {
            h.log(name, content);
        }
    }
}
