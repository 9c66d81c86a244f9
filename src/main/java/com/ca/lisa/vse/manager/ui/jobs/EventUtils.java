package com.ca.lisa.vse.manager.ui.jobs;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.ui.PlatformUI;

/**
 * Posts and sends events through the workbench's event broker.
 */
public class EventUtils {

	public static final String UPDATE_SERVICES_TOPIC = "com/ca/lisa/vse/manager/updateServices";

	private EventUtils() {
	}

	public static void post(String topic, Object data) {
		getEventBroker().post(topic, data);
	}

	public static void send(String topic, Object data) {
		getEventBroker().send(topic, data);
	}

	/**
	 * Asks the VSE Manager view to read the VSE list again.
	 */
	public static void requestUpdateServices(boolean manualRefresh) {
		post(UPDATE_SERVICES_TOPIC, manualRefresh ? "manualRefresh" : "automaticRefresh");
	}

	private static IEventBroker getEventBroker() {
		return PlatformUI.getWorkbench().getService(IEventBroker.class);
	}
}
