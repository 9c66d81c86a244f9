/*
 * Holds the status texts of a virtual service as static constants. Each takes its value from
 * Messages when the class loads, so the texts come from the message bundle rather than being fixed
 * strings here.
 */
package com.ca.lisa.vse.manager.ui.parts;

import com.ca.lisa.vse.manager.ui.Messages;

/**
 * The status texts of a virtual service.
 */
public class VSEConstants {

    public static final String STATUS_LOADED = Messages.VSEConstants_loaded;
    public static final String STATUS_STARTING = Messages.VSEConstants_starting;
    public static final String STATUS_RUNNING = Messages.VSEConstants_running;
    public static final String STATUS_STOPPING = Messages.VSEConstants_stopping;
    public static final String STATUS_ENDED = Messages.VSEConstants_ended;
    public static final String STATUS_NOT_RUNNABLE = Messages.VSEConstants_dead;

    private VSEConstants() {
    }
}
