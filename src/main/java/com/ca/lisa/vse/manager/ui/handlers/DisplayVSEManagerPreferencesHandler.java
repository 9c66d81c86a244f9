/*
 * Opens a standalone preference dialog under the active shell. The dialog holds only the VSE
 * manager preference page, in a private PreferenceManager that contains that single node.
 */
package com.ca.lisa.vse.manager.ui.handlers;

import com.ca.lisa.vse.manager.ui.Messages;
import com.ca.lisa.vse.manager.ui.preferences.VSEManagerPreferencePage;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class DisplayVSEManagerPreferencesHandler extends AbstractHandler {
	/**
	 * Id of the only node in the private manager, so it only has to be unique within that manager.
	 */
	private static final String VSE_MANAGER_NODE_NAME = "vseManager"; //$NON-NLS-1$

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IPreferencePage preferencePage = new VSEManagerPreferencePage();
		preferencePage.setTitle(Messages.DisplayVSEManagerPreferencesHandler_pageTitle);
		PreferenceManager preferenceManager = new  PreferenceManager();
		IPreferenceNode preferenceNode = new PreferenceNode(VSE_MANAGER_NODE_NAME, preferencePage);
		preferenceManager.addToRoot(preferenceNode);
		Shell shell = HandlerUtil.getActiveShell(event);
		PreferenceDialog preferenceDialog = new PreferenceDialog(shell, preferenceManager);
		// create() builds the dialog's controls before setMessage runs, so the message lands in an
		// existing title area. It repeats the page title set above.
		preferenceDialog.create();
		preferenceDialog.setMessage(preferencePage.getTitle());
		preferenceDialog.open();
		return null;
	}

}
