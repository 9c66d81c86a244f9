/*
 * Shows the standard Properties view on the active page. If the view is already open it is hidden
 * first and then shown again. The static method lets other code trigger the same refresh with any
 * command event.
 */
package com.ca.lisa.vse.manager.ui.handlers;

import com.ca.lisa.vse.manager.ui.internal.VSEManagerUIPlugin;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * This handler will display the "Properties View" for Virtual Service Selected.
 * 
 */
public class OpenVirtualServicePropertiesHandler extends AbstractHandler {

    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        OpenVirtualServicePropertiesHandler.refreshPropertiesView(event);
        return null;
    }

    public static void refreshPropertiesView(final ExecutionEvent event) {
        // Id of the platform Properties view, used both to find an open instance and to show it
        // again.
        final String propsId = "org.eclipse.ui.views.PropertySheet";
        final IViewPart findView = HandlerUtil.getActiveWorkbenchWindow(event).getActivePage()
                .findView(propsId);
        try {
            // showView only activates a view that already exists. Hiding it first makes showView
            // create a new instance.
            if (findView != null) {
                HandlerUtil.getActiveWorkbenchWindow(event).getActivePage().hideView(findView);
            }
            HandlerUtil.getActiveWorkbenchWindow(event).getActivePage().showView(propsId);
        } catch (final PartInitException e) {
            VSEManagerUIPlugin.getDefault().getLog().log(e.getStatus());
            ErrorDialog.openError(HandlerUtil.getActiveShell(event), null, null, e.getStatus());
        }
    }
}
