/*
 * Requests undeployment of the selected virtual services by posting them on the delete topic
 * through EventUtils. Subscribers do the removal.
 */
package com.ca.lisa.vse.manager.ui.handlers;

import com.ca.lisa.vse.manager.ui.jobs.EventUtils;
import com.itko.lisa.invoke.api.coordinator.VseVirtualServiceResponse;

import java.util.Set;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * This handler will undeploy all targeted Virtual Services.
 * 
 */
public class UndeployVirtualServicesHandler extends AbstractVirtualServicesHandler {

    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        final Set<VseVirtualServiceResponse> serviceSet = this.getServiceSet(event);
        if (!serviceSet.isEmpty()) {
            // The payload is the service set itself, not an action map, so listeners on this topic
            // must expect a Set. An empty selection posts nothing.
            EventUtils.post("com/ca/lisa/vse/manager/deleteService", serviceSet);
        }

        return null;
    }

}
