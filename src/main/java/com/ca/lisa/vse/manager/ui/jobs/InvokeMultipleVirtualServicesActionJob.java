/*
 * Runs one action on every virtual service of a set inside a single job, calling the client once
 * per service and counting one unit of progress for each. Failed answers and I/O errors become
 * children of one MultiStatus, so one bad service does not stop the rest. After the loop it posts
 * an automatic refresh of the VSE list, then logs and returns the MultiStatus only when something
 * failed.
 */
package com.ca.lisa.vse.manager.ui.jobs;

import java.io.IOException;
import java.util.Set;

import com.ca.devtest.vse.manager.client.VSEManagerClient;
import com.ca.lisa.vse.manager.ui.Messages;
import com.ca.lisa.vse.manager.ui.internal.VSEManagerUIPlugin;
import com.ca.lisa.vse.manager.ui.utils.ClientUtils;
import com.itko.lisa.invoke.api.coordinator.VseVirtualServiceResponse;

import okhttp3.ResponseBody;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

import retrofit2.Response;

/**
 * Invokes an action (start, stop) on several virtual services in one job.
 */
public class InvokeMultipleVirtualServicesActionJob extends VSEManagerJob {

	private VSEManagerClient client;
	private String action;
	private Set<VseVirtualServiceResponse> virtualServices;

	public InvokeMultipleVirtualServicesActionJob(VSEManagerClient client, String action,
			Set<VseVirtualServiceResponse> virtualServices) {
		super(Messages.InvokeVirtualServiceActionJob_jobName);
		this.client = client;
		this.action = action;
		this.virtualServices = virtualServices;
	}

	protected IStatus doRun(IProgressMonitor monitor) {
		// With an empty set the total is 0, the loop is skipped, the refresh is still posted and
		// OK_STATUS is returned.
		monitor.beginTask(Messages.InvokeVirtualServiceActionJob_jobName, virtualServices.size());
		String msg = String.format(Messages.InvokeVirtualServiceActionJob_errorInvokingMultipleVSAction, action);
		MultiStatus result = new MultiStatus("com.ca.lisa.vse.manager.ui", 0, msg, null);
		try {
			for (VseVirtualServiceResponse virtualService : virtualServices) {
				monitor.subTask(String.format(Messages.InvokeVirtualServiceActionJob_taskName, action,
						virtualService.getName()));
				try {
					Response<ResponseBody> clientResponse = client.invokeAction(
							ClientUtils.getWebTarget(virtualService), action);
					checkAuthorization(clientResponse);
					IStatus status = getStatus(clientResponse);
					// Only the shared OK_STATUS instance counts as success here; any other status
					// object is added to the result.
					if (status != Status.OK_STATUS) {
						result.add(status);
					}
				} catch (IOException e) {
					result.add(new Status(IStatus.ERROR, "com.ca.lisa.vse.manager.ui", e.getMessage(), e));
				}
				monitor.worked(1);
			}
		} finally {
			monitor.done();
		}
		// refresh the full VSE list
		EventUtils.requestUpdateServices(false);
		if (result.isOK()) {
			return Status.OK_STATUS;
		}
		VSEManagerUIPlugin.getDefault().getLog().log(result);
		return result;
	}
}
