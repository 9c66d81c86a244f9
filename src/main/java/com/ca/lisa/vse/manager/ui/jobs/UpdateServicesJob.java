/*
 * Fetches the full VSE list from the current client and publishes it on the updateServices input
 * event topic for the UI to show. Automatic refreshes share an error flag with the VSEManagerPart,
 * so a server that stays unreachable is reported once rather than on every poll. Manual refreshes
 * always report.
 */
package com.ca.lisa.vse.manager.ui.jobs;

import com.ca.devtest.vse.manager.client.VSEManagerClient;
import com.ca.lisa.vse.manager.ui.Messages;
import com.ca.lisa.vse.manager.ui.internal.VSEManagerUIPlugin;
import com.ca.lisa.vse.manager.ui.parts.VSEManagerPart;
import com.itko.lisa.invoke.api.coordinator.VseList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class UpdateServicesJob extends VSEManagerJob {

	private VSEManagerClient client;
	private VSEManagerPart vseManagerPart;
	/**
	 * True when the user asked for the refresh; false for automatic refreshes, which go through
	 * the part's notify flag.
	 */
	private boolean manualRefresh;

	public UpdateServicesJob(VSEManagerClient client, VSEManagerPart vseManagerPart, boolean manualRefresh) {
		super(Messages.UpdateServicesJob_jobName);
		this.client = client;
		this.vseManagerPart = vseManagerPart;
		this.manualRefresh = manualRefresh;
	}

	protected IStatus doRun(IProgressMonitor monitor) {
		IStatus status = Status.CANCEL_STATUS;
		monitor.beginTask(Messages.UpdateServicesJob_retrievingTaskName, IProgressMonitor.UNKNOWN);
		VseList vseList = null;

		try {
			vseList = client.getVseList();
			EventUtils.send("com/ca/lisa/vse/manager/updateServices/input", vseList);
			// A successful automatic refresh re-arms reporting, so the next failure after it is
			// shown again.
			if (!manualRefresh) {
				vseManagerPart.setNotifyOnUpdateServicesError(true);
			}
			status = Status.OK_STATUS;
		} catch (Exception e) {
			// Example: two automatic failures in a row. The first sees the flag true, so it logs,
			// clears the flag and throws. The second sees it false and returns CANCEL_STATUS
			// silently.
			if (manualRefresh || vseManagerPart.getNotifyOnUpdateServicesError()) {
				status = new Status(
						IStatus.ERROR,
						"com.ca.lisa.vse.manager.ui",
						Messages.UpdateServicesJob_errorRetrievingServices, e);
				VSEManagerUIPlugin.getDefault().getLog().log(status);
				if (!manualRefresh) {
					vseManagerPart.setNotifyOnUpdateServicesError(false);
				}
				throw new RuntimeException(e);
			}
		} finally {
			monitor.done();
		}
		return status;
	}
}
