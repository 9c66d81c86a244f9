package com.ca.lisa.vse.manager.ui.jobs;

import java.io.IOException;

import com.ca.devtest.vse.manager.client.VSEManagerClient;
import com.ca.lisa.vse.manager.ui.Messages;
import com.ca.lisa.vse.manager.ui.internal.VSEManagerUIPlugin;
import com.ca.lisa.vse.manager.ui.utils.ClientUtils;
import com.itko.lisa.invoke.api.coordinator.VseVirtualServiceResponse;

import okhttp3.ResponseBody;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import retrofit2.Response;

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
		monitor.beginTask(String.format(Messages.InvokeVirtualServiceActionJob_taskName, action, virtualService.getName()),
				IProgressMonitor.UNKNOWN);
		try {
			Response<ResponseBody> clientResponse = client.invokeAction(ClientUtils.getWebTarget(virtualService),
					action);
			checkAuthorization(clientResponse);
			IStatus status = getStatus(clientResponse);
			if (status == Status.OK_STATUS) {
				// refresh the full VSE list
				EventUtils.requestUpdateServices(false);
			}
			return status;
		} catch (IOException e) {
			String msg = String.format(Messages.InvokeVirtualServiceActionJob_errorInvokingAction, action,
					virtualService.getName());
			IStatus status = new Status(IStatus.ERROR, "com.ca.lisa.vse.manager.ui", msg, e);
			VSEManagerUIPlugin.getDefault().getLog().log(status);
			return status;
		} finally {
			monitor.done();
		}
	}
}
