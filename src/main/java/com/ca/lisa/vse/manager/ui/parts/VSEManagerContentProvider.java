package com.ca.lisa.vse.manager.ui.parts;

import java.util.Map;
import java.util.WeakHashMap;

import com.itko.lisa.invoke.api.coordinator.VseList;
import com.itko.lisa.invoke.api.coordinator.VseResponse;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The tree of the VSE Manager view: the VSEs of a {@link VseList}, and under each VSE its virtual services.
 */
public class VSEManagerContentProvider implements ITreeContentProvider {

    /** The VSE of each virtual service handed out, kept across inputs so that a former selection finds its VSE. */
    private final Map<Object, VseResponse> parents = new WeakHashMap<Object, VseResponse>();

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
            Object[] children = ((VseResponse) parentElement).getVirtualServiceList().getVirtualServiceList().toArray();
            for (Object child : children) {
                parents.put(child, (VseResponse) parentElement);
            }
            return children;
        }
        return new Object[0];
    }

    /**
     * The parent of a virtual service is the VSE that lists it; a VSE has none.
     */
    @Override
    public Object getParent(Object element) {
        if (!parents.containsKey(element) && vseList != null) {
            for (VseResponse response : vseList.getVseList()) {
                getChildren(response);
            }
        }
        return parents.get(element);
    }

    @Override
    public boolean hasChildren(Object element) {
        return element instanceof VseResponse
                && !((VseResponse) element).getVirtualServiceList().getVirtualServiceList().isEmpty();
    }
}
