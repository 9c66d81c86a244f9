/*
 * Deploys a MAR file to the VSE at the given web target as an Eclipse job. The client's deployMar
 * response goes through getStatusAndRefresh, whose status is the result. An IOException becomes an
 * error status naming the file, which is written to the plug-in log and returned.
 */
package com.ca.lisa.vse.manager.ui.jobs;

import java.io.File;
import java.io.IOException;

import com.ca.devtest.vse.manager.client.VSEManagerClient;
import com.ca.lisa.vse.manager.ui.Messages;
import com.ca.lisa.vse.manager.ui.internal.VSEManagerUIPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Uploads a MAR file to a VSE, which deploys the services it holds.
 */
public class DeployMARJob extends VSEManagerJob {

	private VSEManagerClient client;
	private String webTarget;
	private File marFile;

	public DeployMARJob(VSEManagerClient client, String webTarget, File marFile) {
		super(Messages.DeployMARJob_jobName);
		this.client = client;
		this.webTarget = webTarget;
		this.marFile = marFile;
	}

	protected IStatus doRun(IProgressMonitor monitor) {
		// The amount of work is unknown, so the monitor shows only the task name with the file's
		// name.
		monitor.beginTask(String.format(Messages.DeployMARJob_taskName, marFile.getName()), IProgressMonitor.UNKNOWN);
		try {
			return getStatusAndRefresh(client.deployMar(webTarget, marFile));
		} catch (IOException e) {
			String msg = String.format(Messages.DeployMARJob_errorDeployingServices, marFile.getName());
			IStatus status = new Status(IStatus.ERROR, "com.ca.lisa.vse.manager.ui", msg, e);
			VSEManagerUIPlugin.getDefault().getLog().log(status);
			return status;
		} finally {
			monitor.done();
		}
	}
}
