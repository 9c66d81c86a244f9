/*
 * Requests a refresh of the service list by posting a "manualRefresh" payload on the update topic
 * through EventUtils, whatever is selected.
 */
package com.ca.lisa.vse.manager.ui.handlers;

import com.ca.lisa.vse.manager.ui.jobs.EventUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class UpdateServicesHandler extends AbstractHandler {

    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        EventUtils.post("com/ca/lisa/vse/manager/updateServices", "manualRefresh");
        return null;
    }

}
