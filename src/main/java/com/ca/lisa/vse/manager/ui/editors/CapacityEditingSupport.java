/*
 * Edits a service's capacity through the shared integer editor. It converts between the int field
 * and the String that the text cell editor shows and returns.
 */
package com.ca.lisa.vse.manager.ui.editors;

import com.itko.lisa.invoke.api.coordinator.VseVirtualServiceResponse;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IViewPart;

public class CapacityEditingSupport extends IntegerEditingSupport {

    public CapacityEditingSupport(TreeViewer viewer, IViewPart viewPart) {
        super(viewer, viewPart);
    }

    @Override
    protected Object getValue(Object element) {
        return String.valueOf(((VseVirtualServiceResponse) element).getCapacity());
    }

    @Override
    protected void setValue(VseVirtualServiceResponse service, Object value) {
        // Parses with the same Integer.parseInt test the base validator uses, so the text "12"
        // sets the capacity to 12.
        int capacity = Integer.parseInt(value.toString());

        service.setCapacity(capacity);
    }

}
