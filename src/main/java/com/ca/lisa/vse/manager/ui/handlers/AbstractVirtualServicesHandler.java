/*
 * Gathers the virtual services picked in the selection of a command event so that subclass
 * handlers can act on them as one set.
 */
package com.ca.lisa.vse.manager.ui.handlers;

import com.itko.lisa.invoke.api.coordinator.VseVirtualServiceResponse;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

public abstract class AbstractVirtualServicesHandler extends AbstractHandler {
/**
 * Builds a new HashSet on each call and never returns null: a selection that is not a
 * StructuredSelection, or an empty one, gives an empty set. Elements of other types are skipped,
 * and equal responses collapse into one entry.
 */
protected Set<VseVirtualServiceResponse> getServiceSet(ExecutionEvent event) {
		Set<VseVirtualServiceResponse> serviceSet = new HashSet<VseVirtualServiceResponse>();
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		if (selection instanceof StructuredSelection) {
			StructuredSelection structuredSelection = (StructuredSelection)selection;
			if (!structuredSelection.isEmpty()) {
				Iterator<?> i = structuredSelection.iterator();
				while (i.hasNext()) {
					Object object = i.next();
					if (object instanceof VseVirtualServiceResponse) {
						VseVirtualServiceResponse response = (VseVirtualServiceResponse)object;
						serviceSet.add(response);
					}
				}
			} else {
				return serviceSet;
			}
		}
		
		return serviceSet;
	}
}
