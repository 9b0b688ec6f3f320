/*
 * Sends errors to Firebase Crashlytics for both the logger and reporter roles, logging the message
 * before recording the throwable as a non-fatal report.
 */
package brarora;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import logging.ErrorLogger;
import reporting.ErrorReporter;

public class CrashReporter implements ErrorLogger, ErrorReporter {
    @Override
    public void reportError(final Throwable e, final String message) {
        final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log(message);
        crashlytics.recordException(e);
    }
}
