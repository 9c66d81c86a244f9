package com.ca.lisa.vse.manager.ui.parts;

import com.itko.lisa.invoke.api.coordinator.VseList;
import com.itko.lisa.invoke.api.coordinator.VseResponse;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The tree of the VSE Manager view: the VSEs of a {@link VseList}, and under each VSE its virtual services.
 */
public class VSEManagerContentProvider implements ITreeContentProvider {

    private VseList vseList;

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        vseList = (newInput instanceof VseList) ? (VseList) newInput : null;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof VseList) {
            return ((VseList) inputElement).getVseList().toArray();
        }
        return new Object[0];
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof VseResponse) {
            return ((VseResponse) parentElement).getVirtualServiceList().getVirtualServiceList().toArray();
        }
        return new Object[0];
    }

    /**
     * The parent of a virtual service is the VSE that lists it; a VSE has none.
     */
    @Override
    public Object getParent(Object element) {
        if (vseList != null) {
            for (VseResponse response : vseList.getVseList()) {
                if (response.getVirtualServiceList().getVirtualServiceList().contains(element)) {
                    return response;
                }
            }
        }
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return getChildren(element).length > 0;
    }
}
