// Stand-in for the Firebase Analytics service, which no registry serves here: it has only the
// members MainActivity calls, and logEvent writes the event to the log instead of sending it.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    fun logEvent(name: String, params: Bundle?) {
        Log.d("FirebaseAnalytics", "logEvent $name $params")
    }

    object Param {
        const val CONTENT_TYPE = "content_type"
    }

    object Event {
        const val SELECT_CONTENT = "select_content"
    }

    companion object {
        /**
         * Returns a new instance on every call, unlike Firebase's shared singleton.
         */
        fun getInstance(context: Context) = FirebaseAnalytics()
    }
}
