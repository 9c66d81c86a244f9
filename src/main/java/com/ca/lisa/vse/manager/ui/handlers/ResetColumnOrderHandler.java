/*
 * Asks subscribers to restore the default column order by posting a "reset" event on the workbench
 * event broker. The handler itself changes no table.
 */
package com.ca.lisa.vse.manager.ui.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.ui.PlatformUI;

public class ResetColumnOrderHandler extends AbstractHandler {
	private static final String RESET_CMD = "reset"; //$NON-NLS-1$

	@Override
	public Object execute(ExecutionEvent executionEvent) throws ExecutionException {
		IEventBroker eventBroker = PlatformUI.getWorkbench().getService(IEventBroker.class);
		if (eventBroker != null) {
			// post delivers the event asynchronously to subscribers of this topic. Without a
			// broker service the command does nothing.
			eventBroker.post("com/ca/lisa/vse/manager/resetColumnOrder", RESET_CMD);
		}
		return null;
	}
}
