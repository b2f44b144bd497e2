/*
 * Stand-in for the Sentry error-report client, which is not served by any package registry here.
 * It only writes the captured event to the log instead of sending it to a Sentry server.
 */
package com.joshdholtz.sentry;

import android.util.Log;

public class Sentry {

    public static void captureEvent(SentryEventBuilder builder) {
        Log.w("Sentry", builder.level + ": " + builder.throwable, builder.throwable);
    }

    public static class SentryEventBuilder {
        private final Throwable throwable;
        private final SentryEventLevel level;

        public SentryEventBuilder(Throwable throwable, SentryEventLevel level) {
            this.throwable = throwable;
            this.level = level;
        }

        public enum SentryEventLevel {
            FATAL, ERROR, WARNING, INFO, DEBUG
        }
    }
}
