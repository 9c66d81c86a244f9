/*
 * Edits a service's think scale through the shared integer editor, turning the int into a String
 * for display and parsing the edited text back.
 */
package com.ca.lisa.vse.manager.ui.editors;

import com.itko.lisa.invoke.api.coordinator.VseVirtualServiceResponse;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IViewPart;

public class ThinkScaleEditingSupport extends IntegerEditingSupport {

    public ThinkScaleEditingSupport(TreeViewer viewer, IViewPart viewPart) {
        super(viewer, viewPart);
    }

    @Override
    protected Object getValue(Object element) {
        return String.valueOf(((VseVirtualServiceResponse) element).getThinkScale());
    }

    @Override
    protected void setValue(VseVirtualServiceResponse service, Object value) {
        // For example, the text "150" becomes 150. The parse uses the same Integer.parseInt rule
        // as the base validator.
        int thinkScale = Integer.parseInt(value.toString());

        service.setThinkScale(thinkScale);
    }

}
