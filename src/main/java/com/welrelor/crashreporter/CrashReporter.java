/*
 * Forwards reports and events to a single static Reporter. Calls are dropped while no reporter is
 * set, and exceptions thrown by the reporter are contained.
 */
package com.welrelor.crashreporter;

public class CrashReporter {
    private final static String LOG_TAG = "CrashReporter";
    private static Reporter instance;

    public interface Reporter {
        void report(Throwable exc);
        void logEvent(String event, String... params);
    }

    public static void setReporter(Reporter reporter) {
        CrashReporter.instance = reporter;
    }

    public static void report(Throwable exc) {
        if (exc != null) {
            // Reading the field once means that a setReporter(null) running at the same time
            // cannot cause a null call between the check and the use.
            Reporter instance = CrashReporter.instance;
            if (instance != null) {
                try {
                    instance.report(exc);
                } catch (Exception ignore) {
                }
            }
        }
    }

    public static void logEvent(String event, String... params) {
        Reporter instance = CrashReporter.instance;
        if (instance != null) {
            try {
                instance.logEvent(event, params);
            } catch (Exception exc) {
                // A failure while logging is passed to report. Any failure inside report is
                // ignored, so this cannot recurse.
                report(exc);
            }
        }
    }
}
