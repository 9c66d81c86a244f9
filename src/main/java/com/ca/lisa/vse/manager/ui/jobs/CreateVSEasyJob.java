/*
 * Uploads a virtual service source to a VSE as an Eclipse job. doRun zips a folder into the given
 * zip file when one is named. It then passes the folder, the zip or the single file to the
 * client's createService, with the name, port and SSL flag held by the job. The response goes
 * through getStatusAndRefresh, and a non-OK status or an IOException is reported as an error.
 */
package com.ca.lisa.vse.manager.ui.jobs;

import java.io.File;
import java.io.IOException;

import com.ca.devtest.vse.manager.client.VSEManagerClient;
import com.ca.lisa.vse.manager.ui.Messages;
import com.ca.lisa.vse.manager.ui.internal.VSEManagerUIPlugin;
import com.ca.lisa.vse.manager.ui.utils.ZipUtil;

import okhttp3.ResponseBody;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import retrofit2.Response;

/**
 * Creates (or updates) a virtual service on a VSE from a recording folder, zipped first, or from a Swagger file.
 */
public class CreateVSEasyJob extends VSEManagerJob {

	private static final String UPDATE_SERVICE_TOPIC = "com/ca/lisa/vse/manager/updateService";

	private VSEManagerClient client;
	private String webTarget;
	private File directory;
	private File zipFile;
	private String virtualServiceName;
	private String port;
	private Boolean useSSL;
	private String topic;

	public CreateVSEasyJob(VSEManagerClient client, String webTarget, File directory, File zipFile) {
		// Name, port and SSL stay null and the topic is the create topic, so the last
		// createService argument is false.
		this(client, webTarget, directory, zipFile, null, null, null, "com/ca/lisa/vse/manager/createService");
	}

	public CreateVSEasyJob(VSEManagerClient client, String webTarget, File directory, File zipFile,
			String virtualServiceName, String port, Boolean useSSL, String topic) {
		super(Messages.CreateVSEasyJob_jobName);
		this.client = client;
		this.webTarget = webTarget;
		this.directory = directory;
		this.zipFile = zipFile;
		this.virtualServiceName = virtualServiceName;
		this.port = port;
		this.useSSL = useSSL;
		this.topic = topic;
	}

	protected IStatus doRun(IProgressMonitor monitor) {
		monitor.beginTask(String.format(Messages.CreateVSEasyJob_taskName, directory.getName()), IProgressMonitor.UNKNOWN);
		try {
			// a folder is zipped beside itself, a file (Swagger) is uploaded as it is
			File upload = directory;
			if (directory.isDirectory() && zipFile != null) {
				monitor.subTask(String.format(Messages.CreateVSEasyJob_zippingTaskName, directory.getName()));
				new ZipUtil().zip(directory, zipFile, true, monitor);
				upload = zipFile;
			}
			monitor.subTask(String.format(Messages.CreateVSEasyJob_uploadingTaskName, upload.getName()));
			// The last argument is true only when the constructor's topic equals
			// UPDATE_SERVICE_TOPIC; null or the create topic give false.
			Response<ResponseBody> clientResponse = client.createService(webTarget, upload, virtualServiceName, port,
					useSSL, UPDATE_SERVICE_TOPIC.equals(topic));
			IStatus status = getStatusAndRefresh(clientResponse);
			// Compares by identity, so only the shared OK_STATUS instance passes; any other status
			// is rewrapped as an error whose text embeds its message.
			if (status != Status.OK_STATUS) {
				status = new Status(IStatus.ERROR, "com.ca.lisa.vse.manager.ui",
						String.format(Messages.CreateVSEasyJob_errorCondition, status.getMessage()));
			}
			return status;
		} catch (IOException e) {
			String msg = String.format(Messages.CreateVSEasyJob_errorDeployingResource, directory.getName());
			IStatus status = new Status(IStatus.ERROR, "com.ca.lisa.vse.manager.ui", msg, e);
			// An IOException thrown while zipping or uploading is written to the plug-in log and
			// also returned as the job's result.
			VSEManagerUIPlugin.getDefault().getLog().log(status);
			return status;
		} finally {
			monitor.done();
		}
	}
}
