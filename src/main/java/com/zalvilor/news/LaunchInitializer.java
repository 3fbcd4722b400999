/*
 * A static hook with an empty body: initialize takes nothing, keeps no state and can be called any
 * number of times.
 */
package com.zalvilor.news;

/**
 * One-time start-up hook called by LauncherActivity. NewsApplication.onCreate already starts
 * JPush, ACRA and CoreService, and LauncherActivity tries the cached login itself, so nothing is
 * left to do here.
 */
public class LaunchInitializer {

    public static void initialize() {
    }
}
