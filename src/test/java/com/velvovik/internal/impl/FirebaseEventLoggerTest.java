/*
 * Checks that an event sent through CASAnalytics, with a FirebaseEventLogger set as its static
 * handler, reaches the log under the FirebaseAnalytics tag as the event name followed by key=value
 * pairs from its bundle.
 */
package com.velvovik.internal.impl;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.velvovik.sdk.base.CASAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirebaseEventLoggerTest {

    @Test
    public void sdkEventReachesFirebaseWithItsBundle() {
        CASAnalytics.handler = new FirebaseEventLogger(RuntimeEnvironment.getApplication());
        try {
            Bundle content = new Bundle();
            content.putString("format", "banner");
            CASAnalytics.logEvent("ad_impression", content);
        } finally {
            // The handler is static and shared, so it is cleared in finally even if logging
            // throws, and later tests do not reach this logger.
            CASAnalytics.handler = null;
        }
        assertEquals("ad_impression format=banner",
                ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
    }
}
