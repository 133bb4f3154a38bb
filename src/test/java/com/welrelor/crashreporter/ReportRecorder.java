/*
 * Lets tests inspect every throwable passed to the crash reporter; install swaps a new recorder
 * in.
 */
package com.welrelor.crashreporter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A crash reporter for tests: keeps what is reported, drops events. */
public class ReportRecorder implements CrashReporter.Reporter {
    /**
     * Copy-on-write, so reports from background threads can be added while a test reads the list.
     */
    public final List<Throwable> reported = new CopyOnWriteArrayList<>();

    public static ReportRecorder install() {
        ReportRecorder recorder = new ReportRecorder();
        CrashReporter.setReporter(recorder);
        return recorder;
    }

    @Override
    public void report(Throwable exc) {
        reported.add(exc);
    }

    @Override
    public void logEvent(String event, String... params) {
    }
}
