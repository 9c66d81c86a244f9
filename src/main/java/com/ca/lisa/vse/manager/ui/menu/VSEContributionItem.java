/*
 * Builds a dynamic menu listing the VSE servers known to the active workbench window's current VSE
 * manager client, with one push item per server. Choosing an item deploys every workspace file in
 * the active page's structured selection to that server, scheduling one DeployMARJob per file.
 * When the list cannot be fetched, or is empty, a single disabled item says so. With no workbench,
 * window, client service, client or list, the menu gets no items.
 */
package com.ca.lisa.vse.manager.ui.menu;

import com.ca.devtest.vse.manager.client.VSEManagerClient;
import com.ca.lisa.vse.manager.services.IVSEManagerClientService;
import com.ca.lisa.vse.manager.ui.Messages;
import com.ca.lisa.vse.manager.ui.internal.VSEManagerUIPlugin;
import com.ca.lisa.vse.manager.ui.jobs.DeployMARJob;
import com.itko.lisa.invoke.api.coordinator.ResponseLink;
import com.itko.lisa.invoke.api.coordinator.VseList;
import com.itko.lisa.invoke.api.coordinator.VseResponse;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class VSEContributionItem extends ContributionItem {

	/**
	 * Seconds fill waits for the VSE list before giving up and showing the error item.
	 */
	private static final int DEFAULT_ASYNC_TIMEOUT = 5;
	/**
	 * The rel of the link whose href carries the server address used for deploys.
	 */
	private static final String DEPLOY_MAR_LINK_NAME = "start";
	/**
	 * Key under which each menu item keeps its own deploy target; the selection listener reads it
	 * back from the event source.
	 */
	private static final String VSE_TARGET = "vseTarget";

	public VSEContributionItem() {
		super();
	}

	public VSEContributionItem(String id) {
		super(id);
	}

	public void fill(Menu menu, int index) {
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench != null) {
			final IWorkbenchWindow window = workbench
					.getActiveWorkbenchWindow();
			if (window != null) {
				IEclipseContext context = window
						.getService(IEclipseContext.class);
				IVSEManagerClientService clientService = (IVSEManagerClientService) context
						.get(IVSEManagerClientService.class.getName());
				if (clientService != null) {
					final VSEManagerClient client = clientService
							.getCurrentClient();
					if (client != null) {
						Future<VseList> vseListAsync = client
								.getVseListAsync();
						try {
							// Blocks the calling thread until the list arrives or the timeout
							// passes. A timeout, an interrupt or a failed fetch all end in the
							// catch below.
							VseList vseList = vseListAsync.get(
									DEFAULT_ASYNC_TIMEOUT, TimeUnit.SECONDS);
							if (vseList != null) {
								buildVSEMenuEntries(menu, window, client,
										vseList);
							}
						} catch (InterruptedException | ExecutionException
								| TimeoutException e) {
							MenuItem item = new MenuItem(menu, SWT.PUSH);
							item.setText(Messages.VSEContributionItem_errorNoVSEsAvailableException);
							item.setEnabled(false);
							String msg = Messages.VSEContributionItem_errorExceptionEncountered;
							IStatus status = new Status(IStatus.ERROR,
									"com.ca.lisa.vse.manager.ui", msg, e);
							VSEManagerUIPlugin.getDefault().getLog().log(status);
						}
					}
				}
			}
		}
	}

	private void buildVSEMenuEntries(Menu menu,
			final IWorkbenchWindow window, final VSEManagerClient client,
			VseList vseList) {
		Collection<VseResponse> vseResponses = vseList.getVseList();
		// A null or empty collection yields the single disabled no-VSE item instead.
		if (vseResponses != null && vseResponses.size() > 0) {
			for (VseResponse response : vseResponses) {
				MenuItem item = new MenuItem(menu, SWT.PUSH);
				item.setText(response.getName());
				// Null when the server lists no "start" link; that value is passed to
				// getVseServerName as it is.
				String webTarget = getWebTarget(response, DEPLOY_MAR_LINK_NAME);
				// extract base URL from LISA link
				webTarget = VSEManagerClient.getVseServerName(webTarget);
				item.setData(VSE_TARGET, webTarget);
				item.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						MenuItem item = (MenuItem) e.getSource();
						String webTarget = (String) item.getData(VSE_TARGET);
						ISelection currentSelection = window.getActivePage()
								.getSelection();
						if (currentSelection != null
								&& currentSelection instanceof StructuredSelection) {
							StructuredSelection selection = (StructuredSelection) currentSelection;
							Iterator<?> i = selection.iterator();
							while (i.hasNext()) {
								Object object = i.next();
								// Entries that are not files, such as folders or projects, are
								// skipped. Each file gets its own job, so the deploys run
								// independently.
								if (object instanceof IFile) {
									File file = ((IFile) object).getLocation()
											.toFile();
									Job job = new DeployMARJob(client,
											webTarget, file);
									job.schedule();
								}
							}
						}
					}
				});
			}
		} else {
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText(Messages.VSEContributionItem_noVSEAvailable);
			item.setEnabled(false);
		}
	}

	/**
	 * Returns the href of the first link whose rel equals action, or null when none matches. The
	 * response's link collection must not be null, since the loop iterates it directly.
	 */
	public String getWebTarget(VseResponse response, String action) {
		String webTarget = null;
		for (ResponseLink link : response.getLinks()) {
			if (action.equals(link.getRel())) {
				webTarget = link.getHref();
				break;
			}
		}
		return webTarget;
	}

	/**
	 * True makes the menu manager call fill each time the menu is shown, so the list is fetched
	 * anew on every opening.
	 */
	public boolean isDynamic() {
		return true;
	}

}
