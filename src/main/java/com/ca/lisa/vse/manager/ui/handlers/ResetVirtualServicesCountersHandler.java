/*
 * Wraps the selected virtual services in a "resetCounts" action request and posts it through
 * EventUtils. The counters are reset by whatever listens on the actions topic.
 */
package com.ca.lisa.vse.manager.ui.handlers;

import com.ca.lisa.vse.manager.ui.jobs.EventUtils;
import com.itko.lisa.invoke.api.coordinator.VseVirtualServiceResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * This handler will reset the counters of all targeted Virtual Services.
 * 
 */
public class ResetVirtualServicesCountersHandler extends AbstractVirtualServicesHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Set<VseVirtualServiceResponse> serviceSet = this.getServiceSet(event);
		// An empty selection posts nothing. Listeners read the map keys "action" and
		// "servicesSet". Unlike start and stop, this request always uses the single-service topic,
		// whatever the set size.
		if (!serviceSet.isEmpty()) {
			Map<String, Object> props = new HashMap<String, Object>();
			props.put("action", "resetCounts");
			props.put("servicesSet", serviceSet);
			EventUtils.post("com/ca/lisa/vse/manager/services/actions", props);
		}
		
		return null;
	}

}
