/*
 * Base for the VSE manager jobs. Its run method calls the subclass's doRun and catches a refused
 * login, whether thrown directly or wrapped in a RuntimeException, then shows it in a dialog on
 * the UI thread instead of failing the job. Subclasses pass each response to checkAuthorization,
 * which turns a 401 into a NotAuthorizedException, and then to getStatus, which maps the HTTP code
 * and error body to an IStatus. getStatusAndRefresh chains the two and requests a list refresh on
 * success.
 */
package com.ca.lisa.vse.manager.ui.jobs;

import com.ca.devtest.vse.manager.client.NotAuthorizedException;
import com.ca.lisa.platform.ui.dialogs.ExceptionDetailsDialog;
import com.ca.lisa.vse.manager.ui.Messages;
import com.ca.lisa.vse.manager.ui.internal.VSEManagerUIPlugin;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.StringReader;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

import retrofit2.Response;

public abstract class VSEManagerJob extends Job {

	private static final String CONTENT_TYPE = "Content-Type";
	/**
	 * Compared for exact equality with the response's Content-Type. A header carrying extra
	 * parameters, such as a charset, matches neither constant and falls through to the raw-body
	 * error.
	 */
	private static final String ACCEPT_VIRTUAL_SERVICE_JSON = "application/vnd.ca.lisaInvoke.virtualService+json";
	private static final String ACCEPT_VIRTUAL_SERVICE_XML = "application/vnd.ca.lisaInvoke.virtualService+xml";
	private static final String MESSAGE = "message";

	public VSEManagerJob(String name) {
		super(name);
	}

	protected IStatus run(IProgressMonitor monitor) {
		// Stays CANCEL_STATUS when a login error was handled, so the job ends as cancelled rather
		// than failed.
		IStatus status = Status.CANCEL_STATUS;
		try {
			status = doRun(monitor);
		} catch (NotAuthorizedException e) {
			displayAuthorizationErrorDialog(e);
		} catch (RuntimeException e) {
			// the jobs wrap what they catch, a refused login among it
			if (!(e.getCause() instanceof NotAuthorizedException)) {
				// Any other runtime failure still propagates to the job framework.
				throw e;
			}
			displayAuthorizationErrorDialog((NotAuthorizedException) e.getCause());
		}
		return status;
	}

	private void displayAuthorizationErrorDialog(final NotAuthorizedException e) {
		// syncExec runs the logging and the dialog on the display thread and blocks the job thread
		// until the runnable finishes.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				String msg = Messages.VSEManagerJob_errorNotAuthorizedMessage;
				IStatus status = new Status(IStatus.ERROR,
						"com.ca.lisa.vse.manager.ui", msg, e);
				VSEManagerUIPlugin.getDefault().getLog().log(status);
				Shell shell = Display.getDefault().getActiveShell();
				ExceptionDetailsDialog dialog = new ExceptionDetailsDialog(
						shell,
						Messages.VSEManagerJob_errorNotAuthorizedDialogTitle,
						null, msg, status, VSEManagerUIPlugin.getDefault().getBundle());
				dialog.open();
			}
		});
	}

	protected abstract IStatus doRun(IProgressMonitor monitor);

	protected void checkAuthorization(Response<?> response) {
		if (response != null && response.code() == 401) {
			throw new NotAuthorizedException(Messages.VSEManagerJob_errorNotAuthorizedExceptionMessage, response);
		}
	}

	/**
	 * Returns null when response is null. Otherwise it returns OK_STATUS for any 2xx code, or the
	 * server's own message for codes 400 to 500 inclusive when the body is of the JSON or XML
	 * virtual-service type and parses. Anything else, for example a 302 or a 503, gets an error
	 * holding the raw error body.
	 */
	protected IStatus getStatus(Response<?> response) throws IOException {
		IStatus status = null;
		String errorText = null;
		if (response != null) {
			int result = response.code();
			if (result >= 200 && result < 300) {
				status = Status.OK_STATUS;
			} else if (result >= 400 && result <= 500) {
				Headers headers = response.headers();
				String contentType = headers.get(CONTENT_TYPE);
				ResponseBody errorBody = response.errorBody();
				if (ACCEPT_VIRTUAL_SERVICE_JSON.equals(contentType)) {
					String errorJson = errorText = errorBody.string();
					JsonParser parser = new JsonParser();
					JsonElement element = parser.parse(errorJson);
					if (element.isJsonObject()) {
						JsonObject errorJsonObject = (JsonObject) element;
						String message = errorJsonObject.get(MESSAGE)
								.getAsString();
						status = new Status(IStatus.ERROR,
								"com.ca.lisa.vse.manager.ui", message);
						VSEManagerUIPlugin.getDefault().getLog().log(status);
					}
				} else if (ACCEPT_VIRTUAL_SERVICE_XML.equals(contentType)) {
					String error = errorText = errorBody.string();
					SAXBuilder builder = new SAXBuilder();
					// reject DTDs so the server response cannot pull in external entities
					builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					try {
						Document document = builder.build(new StringReader(error));
						Element rootElement = document.getRootElement();
						String message = rootElement.getChildText("AdditionalInformation", rootElement.getNamespace());
						// Example: "com.x.FooException: name taken at com.x.Bar.run" becomes
						// "Exception: name taken ", because getMessage starts at the first
						// "Exception:".
						if (message != null && message.contains("Exception")){
							// Make exception nicer.
							message = getMessage(message);
						}
						status = new Status(IStatus.ERROR,
								"com.ca.lisa.vse.manager.ui", message);
					} catch (JDOMException e) {
						// A body that is not well-formed XML leaves status null, so the fallback
						// below reports the raw body instead.
						e.printStackTrace();
					}
				}
			}
			// Reached for codes outside both ranges, for unknown content types, for a JSON body
			// that is not an object, and for unparsable XML.
			if (status == null) {
				ResponseBody errorBody = response.errorBody();
				// the body can be read only once
				if (errorText == null) {
					errorText = errorBody.string();
				}
				status = new Status(
						IStatus.ERROR,
						"com.ca.lisa.vse.manager.ui",
						Messages.VSEManagerJob_errorEncountered + errorText);
				VSEManagerUIPlugin.getDefault().getLog().log(status);
			}
		}
		return status;
	}

	/**
	 * Checks the answer of a change, turns it into a status and refreshes the VSE list when the change succeeded.
	 */
	protected IStatus getStatusAndRefresh(Response<?> response) throws IOException {
		// A 401 throws here before the body is read, so getStatus never sees it.
		checkAuthorization(response);
		IStatus status = getStatus(response);
		if (status == Status.OK_STATUS) {
			// refresh the full VSE list
			EventUtils.requestUpdateServices(false);
		}
		return status;
	}

	// cuts the text from "Exception:" up to the start of the stack trace, when it has both
	private String getMessage(String message) {
		int start = message.indexOf("Exception:");
		int end = message.indexOf("at ", start);
		// Both indices must be found. When "Exception:" is missing, start is -1 and the original
		// text comes back unchanged.
		return start < 0 || end < 0 ? message : message.substring(start, end);
	}

}
