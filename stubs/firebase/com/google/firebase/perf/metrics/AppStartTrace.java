package com.google.firebase.perf.metrics;

/**
 * Stand-in for Firebase Performance's app start trace, which no registry serves here. The app
 * marks its screens' lifecycle times; with no performance back-end there is nothing to report them
 * to, so the marks are dropped.
 */
public class AppStartTrace {
    public static void setLauncherActivityOnCreateTime(String activity) {
    }

    public static void setLauncherActivityOnStartTime(String activity) {
    }

    public static void setLauncherActivityOnResumeTime(String activity) {
    }
}
