// Stand-in for the DevTest VSE Manager client's ConsoleLogger (not available outside DevTest): the HTTP log of the
// client, handed to an adapter while logging is enabled.
package com.ca.devtest.vse.manager.client;

import okhttp3.logging.HttpLoggingInterceptor;

public class ConsoleLogger implements HttpLoggingInterceptor.Logger {

    /** Writes the log lines somewhere, such as a console. */
    public interface LoggingAdapter {
        void log(String message);
    }

    private static final ConsoleLogger INSTANCE = new ConsoleLogger();

    private volatile LoggingAdapter loggingAdapter;

    private volatile boolean loggingEnabled;

    public static ConsoleLogger getInstance() {
        return INSTANCE;
    }

    public void setLoggingAdapter(LoggingAdapter loggingAdapter) {
        this.loggingAdapter = loggingAdapter;
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    @Override
    public void log(String message) {
        LoggingAdapter adapter = loggingAdapter;
        if (loggingEnabled && adapter != null) {
            adapter.log(message);
        }
    }
}
