/*
 * Invokes one action on one virtual service in a job: the client call's response goes to
 * getStatusAndRefresh, and an I/O failure becomes a logged ERROR status naming the action and the
 * service.
 */
package com.ca.lisa.vse.manager.ui.jobs;

import java.io.IOException;

import com.ca.devtest.vse.manager.client.VSEManagerClient;
import com.ca.lisa.vse.manager.ui.Messages;
import com.ca.lisa.vse.manager.ui.internal.VSEManagerUIPlugin;
import com.ca.lisa.vse.manager.ui.utils.ClientUtils;
import com.itko.lisa.invoke.api.coordinator.VseVirtualServiceResponse;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Invokes an action (start, stop, resetCounts) on one virtual service.
 */
public class InvokeVirtualServiceActionJob extends VSEManagerJob {

	private VSEManagerClient client;
	private String action;
	private VseVirtualServiceResponse virtualService;

	public InvokeVirtualServiceActionJob(VSEManagerClient client, String action, VseVirtualServiceResponse virtualService) {
		super(Messages.InvokeVirtualServiceActionJob_jobName);
		this.client = client;
		this.action = action;
		this.virtualService = virtualService;
	}

	protected IStatus doRun(IProgressMonitor monitor) {
		// A single request has no measurable steps, so the total work is UNKNOWN.
		monitor.beginTask(String.format(Messages.InvokeVirtualServiceActionJob_taskName, action, virtualService.getName()),
				IProgressMonitor.UNKNOWN);
		try {
			return getStatusAndRefresh(client.invokeAction(ClientUtils.getWebTarget(virtualService), action));
		} catch (IOException e) {
			String msg = String.format(Messages.InvokeVirtualServiceActionJob_errorInvokingAction, action,
					virtualService.getName());
			IStatus status = new Status(IStatus.ERROR, "com.ca.lisa.vse.manager.ui", msg, e);
			VSEManagerUIPlugin.getDefault().getLog().log(status);
			return status;
		} finally {
			// Runs after the return value is computed, so the task ends on success, on I/O failure
			// and on any runtime exception.
			monitor.done();
		}
	}
}
