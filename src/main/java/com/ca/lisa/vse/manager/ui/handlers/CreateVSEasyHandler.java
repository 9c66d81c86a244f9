/*
 * Opens the service creation wizard in a dialog on the active workbench window. The wizard gets
 * the current VSE manager client, looked up through the window's Eclipse context, and the current
 * selection as its starting selection. Any exception thrown while getting the client or building
 * or opening the wizard is shown in an exception details dialog instead of escaping the handler.
 */
package com.ca.lisa.vse.manager.ui.handlers;

import com.ca.devtest.vse.manager.client.VSEManagerClient;
import com.ca.lisa.platform.ui.dialogs.ExceptionDetailsDialog;
import com.ca.lisa.vse.manager.services.IVSEManagerClientService;
import com.ca.lisa.vse.manager.ui.Messages;
import com.ca.lisa.vse.manager.ui.internal.VSEManagerUIPlugin;
import com.ca.lisa.vse.manager.ui.wizards.CreateServiceWizard;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * This handler will display the wizard to create VS Easy Service object.
 * 
 */
public class CreateVSEasyHandler extends AbstractHandler {

    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        final IWorkbenchWindow activeWorkbenchWindow = HandlerUtil
                .getActiveWorkbenchWindow(event);
        final ISelection selection = HandlerUtil.getCurrentSelection(event);
        // With no active window or no selection nothing opens, and the handler still returns null.
        if (activeWorkbenchWindow != null && selection != null) {
            final IEclipseContext wwContext = activeWorkbenchWindow
                    .getService(IEclipseContext.class);
            // The service is stored in the context under its interface name. If no service is
            // registered this yields null, and the failure shows up as an exception in the catch
            // block below.
            final IVSEManagerClientService clientService = (IVSEManagerClientService) wwContext
                    .get(IVSEManagerClientService.class.getName());
            // A selection that is not structured is replaced by an empty one, so the wizard always
            // receives an IStructuredSelection.
            final IStructuredSelection structuredSelection = selection instanceof IStructuredSelection ? (IStructuredSelection) selection
                    : StructuredSelection.EMPTY;
            try {
                final VSEManagerClient client = clientService.getCurrentClient();
                final CreateServiceWizard wizard = new CreateServiceWizard(client);
                wizard.init(activeWorkbenchWindow.getWorkbench(), structuredSelection);
                final WizardDialog dialog = new WizardDialog(activeWorkbenchWindow.getShell(),
                        wizard);
                dialog.open();
            } catch (final Exception e) {
                final String errorDialogTitle = Messages.CreateVSEasyHandler_errorDialogTitle;
                final String errorDialogMessage = Messages.CreateVSEasyHandler_errorDialogMessage;
                final ExceptionDetailsDialog detailsDialog = new ExceptionDetailsDialog(
                        activeWorkbenchWindow.getShell(), errorDialogTitle, null,
                        errorDialogMessage, e, VSEManagerUIPlugin.getDefault().getBundle());
                detailsDialog.open();
            }
        }
        return null;
    }
}
