/*
 * Opens the create-service wizard for a chosen directory, giving it the VSE manager client
 * currently held by the client service in the active window's Eclipse context. Any exception
 * thrown while building or running the wizard is shown to the user in an exception details dialog
 * rather than passed to the caller.
 */
package com.ca.lisa.vse.manager.ui.utils;

import com.ca.devtest.vse.manager.client.VSEManagerClient;
import com.ca.lisa.platform.ui.dialogs.ExceptionDetailsDialog;
import com.ca.lisa.vse.manager.services.IVSEManagerClientService;
import com.ca.lisa.vse.manager.ui.Messages;
import com.ca.lisa.vse.manager.ui.internal.VSEManagerUIPlugin;
import com.ca.lisa.vse.manager.ui.wizards.CreateServiceWizard;

import java.io.File;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * Helper class for creating a service wizard
 */
public class CreateServiceWizardHelper {

    /**
     * @param directory the directory of the selected item
     */
    public static void openWizard(File directory, String selectionType) {
        // Only the steps inside the try below are guarded, so a failure while looking up the
        // window, context or service here goes to the caller.
        final IWorkbenchWindow wbw = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        final IEclipseContext context = wbw.getService(IEclipseContext.class);
        final IVSEManagerClientService clientService = (IVSEManagerClientService) context.get("com.ca.lisa.vse.manager.services.IVSEManagerClientService"); //$NON-NLS-1$

        try {
            final VSEManagerClient client = clientService.getCurrentClient();
            final CreateServiceWizard serviceWiz = new CreateServiceWizard(client);
            serviceWiz.setDirectory(directory);
            serviceWiz.setSelectionType(selectionType);
            // The wizard gets an empty selection, so its starting point comes only from the
            // directory and selection type set just above.
            serviceWiz.init(wbw.getWorkbench(), new StructuredSelection());
            final WizardDialog dialog = new WizardDialog(wbw.getShell(), serviceWiz);
            // JFace dialogs block on open by default, so this returns only once the user finishes
            // or cancels the wizard.
            dialog.open();
        } catch (Exception ex) {
            final String msg = Messages.CreateVSEasyHandler_errorDialogTitle;
            final String errorMsg = Messages.CreateVSEasyHandler_errorDialogMessage;
            final ExceptionDetailsDialog dialog = new ExceptionDetailsDialog(wbw.getShell(), msg, null, errorMsg,
                    ex, VSEManagerUIPlugin.getDefault().getBundle());
            dialog.open();
        }
    }

}
