package com.ca.lisa.vse.manager.ui.preferences;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Simple logger that collects HTTP log messages in a StringBuilder so they can be gathered in bulk and
 * reviewed afterwards.
 */
public class StringBuilderLogger implements HttpLoggingInterceptor.Logger {

    private StringBuilder builder = new StringBuilder();

    public String getLogMessages() {
        return builder.toString();
    }

    @Override
    public void log(String message) {
        // Every message ends with a newline, so getLogMessages gives one line per call, or an
        // empty string if nothing was logged.
        builder.append(message).append('\n');
    }
}
