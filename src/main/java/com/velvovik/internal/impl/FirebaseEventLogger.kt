/*
 * Routes CASAnalytics events to Firebase Analytics: construction resolves the Firebase instance
 * and its logEvent(String, Bundle) method by reflection, and each log call invokes that method.
 */
package com.velvovik.internal.impl

import android.content.Context
import android.os.Bundle
import com.velvovik.sdk.base.CASAnalytics
import com.google.firebase.analytics.FirebaseAnalytics
import java.lang.reflect.Method

// Forwards analytics events to Firebase Analytics through reflection.
class FirebaseEventLogger(context: Context) : CASAnalytics.Handler {

    /**
     * getInstance is static, so invoke takes a null receiver; the !! makes construction fail if it
     * returns null.
     */
    private val firebaseInstance: Any = FirebaseAnalytics::class.java
        .getMethod("getInstance", Context::class.java).invoke(null, context)!!

    /**
     * Resolved once here so each log call skips the lookup.
     */
    private val logEventMethod: Method = FirebaseAnalytics::class.java.getMethod(
        "logEvent",
        String::class.java,
        Bundle::class.java
    )

    override fun log(eventName: String, content: Bundle) {
        logEventMethod.invoke(firebaseInstance, eventName, content)
    }
}
