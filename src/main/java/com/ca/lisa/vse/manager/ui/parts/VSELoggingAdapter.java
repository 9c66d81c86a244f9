/*
 * Sends each client log message to one console named "VSE Manager". The first log finds that
 * console among the registered ones, or creates and registers it. It then opens a stream on the
 * console and keeps that stream for all later messages.
 */
package com.ca.lisa.vse.manager.ui.parts;

import com.ca.devtest.vse.manager.client.ConsoleLogger;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Writes the client's HTTP log to the "VSE Manager" console of the Console view.
 */
public class VSELoggingAdapter implements ConsoleLogger.LoggingAdapter {

    private static final String CONSOLE_NAME = "VSE Manager";

    private MessageConsoleStream stream;

    /**
     * Synchronized so that two threads logging at once cannot both see a null stream and open two.
     */
    @Override
    public synchronized void log(String message) {
        if (stream == null) {
            stream = findConsole().newMessageStream();
        }
        stream.println(message);
    }

    private static MessageConsole findConsole() {
        IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
        for (IConsole console : manager.getConsoles()) {
            if (CONSOLE_NAME.equals(console.getName())) {
                return (MessageConsole) console;
            }
        }
        MessageConsole console = new MessageConsole(CONSOLE_NAME, null);
        manager.addConsoles(new IConsole[] { console });
        return console;
    }
}
