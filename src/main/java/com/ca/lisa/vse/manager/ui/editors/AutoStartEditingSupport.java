/*
 * Lets a tree viewer cell edit a virtual service's auto-restart flag through a read-only combo,
 * then sends the change to the remote manager. getValue maps the flag to a combo index: enabled is
 * 0, disabled is 1. setValue maps the chosen index back, updates the model object and its row, and
 * schedules an UpdateServiceJob for the server resolved from the service's web target. Only
 * VseVirtualServiceResponse rows can be edited.
 */
package com.ca.lisa.vse.manager.ui.editors;

import com.ca.devtest.vse.manager.client.VSEManagerClient;
import com.ca.lisa.vse.manager.ui.Messages;
import com.ca.lisa.vse.manager.ui.jobs.UpdateServiceJob;
import com.ca.lisa.vse.manager.ui.utils.ClientUtils;
import com.itko.lisa.invoke.api.coordinator.VseVirtualServiceResponse;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IViewPart;

public class AutoStartEditingSupport extends EditingSupport {

    private static final String AUTO_START_NO = Messages.AutoStartEditingSupport_noAutoStartLabel;
    private static final String AUTO_START_YES = Messages.AutoStartEditingSupport_yesAutoStartLabel;
    /**
     * The order is significant. Index 0 is "yes" and index 1 is "no", matching getValue and
     * setValue, so swapping the entries would invert the stored flag.
     */
    private static final String[] AUTOSTART_ITEMS = new String[] { AUTO_START_YES, AUTO_START_NO };

    private IViewPart viewPart;

    private ComboBoxCellEditor comboBoxCellEditor;

    public AutoStartEditingSupport(TreeViewer viewer, IViewPart viewPart) {
        super(viewer);

        this.viewPart = viewPart;
        // One combo editor is shared by every row of this column. SWT.READ_ONLY stops users from
        // typing, so the editor's value is a list index and not free text.
        this.comboBoxCellEditor = new ComboBoxCellEditor(viewer.getTree(), AUTOSTART_ITEMS, SWT.READ_ONLY);
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return this.comboBoxCellEditor;
    }

    @Override
    protected boolean canEdit(Object element) {
        return element instanceof VseVirtualServiceResponse;
    }

    @Override
    protected Object getValue(Object element) {
        VseVirtualServiceResponse service = (VseVirtualServiceResponse) element;

        // For example, a service with auto-restart on yields 0, which selects the "yes" entry.
        return service.isAutoRestartEnabled() ? 0 : 1;
    }

    @Override
    protected void setValue(Object element, Object value) {
        if (element instanceof VseVirtualServiceResponse && (value instanceof Integer)) {
            VseVirtualServiceResponse service = (VseVirtualServiceResponse) element;

            // Only index 0 turns auto-restart on; any other integer turns it off.
            boolean autoRestartEnabled = (((Integer) value).intValue() == 0) ? true : false;
            service.setAutoRestartEnabled(autoRestartEnabled);

            // The model and the row change before the remote update is sent, so the table shows
            // the new value even if the job later fails.
            getViewer().update(element, null);

            VSEManagerClient client = ClientUtils.getVSEManagerClient(viewPart);

            String webTarget = ClientUtils.getWebTarget(service);
            webTarget = VSEManagerClient.getVseServerName(webTarget);

            // Send message to remote VSE Manager.
            UpdateServiceJob job = new UpdateServiceJob(client, webTarget, service);
            // The job runs in the background, so setValue returns without waiting for the server's
            // answer.
            job.schedule();
        }

    }

}
