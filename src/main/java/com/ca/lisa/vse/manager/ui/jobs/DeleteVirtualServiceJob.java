/*
 * Deletes a virtual service on its VSE as an Eclipse job. ClientUtils derives the web target from
 * the service, and the client's delete response goes to getStatusAndRefresh, whose status is the
 * job's result. An IOException instead yields an error status naming the service, which is logged
 * and returned.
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
 * Undeploys (deletes) a virtual service from its VSE.
 */
public class DeleteVirtualServiceJob extends VSEManagerJob {

	private VSEManagerClient client;
	private VseVirtualServiceResponse virtualService;

	public DeleteVirtualServiceJob(VSEManagerClient client, VseVirtualServiceResponse virtualService) {
		super(Messages.DeleteVirtualServiceJob_jobName);
		this.client = client;
		this.virtualService = virtualService;
	}

	protected IStatus doRun(IProgressMonitor monitor) {
		monitor.beginTask(String.format(Messages.DeleteVirtualServiceJob_taskName, virtualService.getName()),
				IProgressMonitor.UNKNOWN);
		try {
			// Unlike the create job, this returns the status from getStatusAndRefresh as it is,
			// without rewrapping it.
			return getStatusAndRefresh(client.delete(ClientUtils.getWebTarget(virtualService)));
		} catch (IOException e) {
			String msg = String.format(Messages.DeleteVirtualServiceJob_errorDeletingService, virtualService.getName());
			IStatus status = new Status(IStatus.ERROR, "com.ca.lisa.vse.manager.ui", msg, e);
			VSEManagerUIPlugin.getDefault().getLog().log(status);
			return status;
		} finally {
			// Closes the monitor on the success path and the failure path alike.
			monitor.done();
		}
	}
}
