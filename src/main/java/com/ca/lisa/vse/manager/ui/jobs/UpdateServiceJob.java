/*
 * Sends one virtual service's changed definition to a VSE server as a PUT and, when the server
 * accepts it, asks for the whole VSE list to be reloaded. Errors come back through the returned
 * status or a wrapped exception, and the base class unwraps a refused login.
 */
package com.ca.lisa.vse.manager.ui.jobs;

import com.ca.devtest.vse.manager.client.VSEManagerClient;
import com.ca.lisa.vse.manager.ui.Messages;
import com.ca.lisa.vse.manager.ui.internal.VSEManagerUIPlugin;
import com.itko.lisa.invoke.api.coordinator.VseVirtualService;

import okhttp3.ResponseBody;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import retrofit2.Response;

public class UpdateServiceJob extends VSEManagerJob {

	private VseVirtualService virtualService;
	private VSEManagerClient client;
	private String webTarget;

	public UpdateServiceJob(VSEManagerClient client, String webTarget, VseVirtualService virtualService) {
		super(Messages.UpdateServiceJob_jobName);
		this.client = client;
		this.webTarget = webTarget;
		this.virtualService = virtualService;
	}

	protected IStatus doRun(IProgressMonitor monitor) {
		IStatus status = Status.CANCEL_STATUS;
		String taskName = String.format(Messages.UpdateServiceJob_taskName, virtualService.getName());
		monitor.beginTask(taskName, IProgressMonitor.UNKNOWN);
		Response<ResponseBody> clientResponse = null;
		try {
			clientResponse = client.put(webTarget, virtualService.getName(), virtualService);
			checkAuthorization(clientResponse);
			status = getStatus(clientResponse);
			// The identity compare works because getStatus returns the shared Status.OK_STATUS
			// constant for any 2xx code; any other result leaves the list untouched.
			if (status == Status.OK_STATUS) {
				// refresh the full VSE list
				EventUtils.requestUpdateServices(false);
			}
		} catch (Exception e) {
			String msg = String.format(Messages.UpdateServiceJob_errorVirtualServiceMessage, virtualService.getName());
			status = new Status(IStatus.ERROR, "com.ca.lisa.vse.manager.ui", msg, e);
			VSEManagerUIPlugin.getDefault().getLog().log(status);
			// A 401 also lands here: it is first logged as a failed update, then rethrown wrapped
			// so the base run method can unwrap it and show the login dialog.
			throw new RuntimeException(e);
		} finally {
			monitor.done();
		}
		return status;
	}
}
