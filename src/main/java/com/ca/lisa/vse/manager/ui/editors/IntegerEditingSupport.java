/*
 * Shared base for tree columns that edit one integer field of a virtual service. It provides one
 * text cell editor with an integer validator, and a setValue that applies the value, refreshes the
 * row and schedules an UpdateServiceJob. Subclasses supply getValue, which returns the number as a
 * String because TextCellEditor works with strings. They also supply the typed setValue overload,
 * which parses the text and stores it on the service.
 */
package com.ca.lisa.vse.manager.ui.editors;

import com.ca.devtest.vse.manager.client.VSEManagerClient;
import com.ca.lisa.vse.manager.ui.jobs.UpdateServiceJob;
import com.ca.lisa.vse.manager.ui.utils.ClientUtils;
import com.itko.lisa.invoke.api.coordinator.VseVirtualServiceResponse;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IViewPart;

public abstract class IntegerEditingSupport extends EditingSupport {

    private IViewPart viewPart;

    private TextCellEditor cellEditor;

    public IntegerEditingSupport(TreeViewer viewer, IViewPart viewPart) {
        super(viewer);

        this.viewPart = viewPart;
        this.cellEditor = new TextCellEditor(viewer.getTree());
        // Returns null for valid input and a message otherwise. For example, "25" passes, while
        // "2.5" and the empty string fail because parseInt rejects them. Values that are not
        // Strings pass unchecked.
        this.cellEditor.setValidator(new ICellEditorValidator() {
            @Override
            public String isValid(Object value) {
                String result = null;

                if (value instanceof String) {
                    try {
                        Integer.parseInt((String) value);
                    } catch (NumberFormatException e) {
                        result = "Invalid integer number.";
                    }
                }

                return result;
            }
        });
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return this.cellEditor;
    }

    @Override
    protected boolean canEdit(Object element) {
        return element instanceof VseVirtualServiceResponse;
    }

    @Override
    protected void setValue(Object element, Object value) {
        if (element instanceof VseVirtualServiceResponse) {
            VseVirtualServiceResponse service = (VseVirtualServiceResponse) element;
            // service is declared as VseVirtualServiceResponse, so this call goes to the
            // subclass's abstract overload and not back into this method.
            setValue(service, value);

            // The row refreshes before the remote update, so the table shows the edited number
            // even while the job is still pending.
            getViewer().update(element, null);

            VSEManagerClient client = ClientUtils.getVSEManagerClient(viewPart);

            String webTarget = ClientUtils.getWebTarget(service);
            webTarget = VSEManagerClient.getVseServerName(webTarget);

            // Send message to remote VSE Manager.
            UpdateServiceJob job = new UpdateServiceJob(client, webTarget, service);
            // Scheduling returns at once. The update reaches the server in the background, and
            // this method does not wait for the result.
            job.schedule();
        }

    }

    protected abstract void setValue(VseVirtualServiceResponse service, Object value);
}
