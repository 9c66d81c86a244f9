/*
 * Acts on files dropped onto the VSE Manager tree. validateDrop accepts any file transfer whatever
 * the target, and performDrop sorts each dropped path. A MAR file is posted as a deploy event for
 * the VSE under the drop, and a folder or a JSON or YAML file opens the create wizard. Anything
 * else shows an error dialog.
 */
package com.ca.lisa.vse.manager.ui.parts;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import com.ca.devtest.vse.manager.client.VSEManagerClient;
import com.ca.lisa.vse.manager.ui.Messages;
import com.ca.lisa.vse.manager.ui.jobs.EventUtils;
import com.ca.lisa.vse.manager.ui.menu.VSEContributionItem;
import com.ca.lisa.vse.manager.ui.utils.CreateServiceWizardHelper;
import com.itko.lisa.invoke.api.coordinator.VseResponse;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Handles files dropped on the VSE Manager tree: a MAR file is deployed to the VSE under the drop, a recording
 * folder or a Swagger file opens the Create Virtual Service wizard; anything else is refused with a dialog.
 */
public class ViewerDropListener extends ViewerDropAdapter {

    private final TreeViewer viewer;

    public ViewerDropListener(TreeViewer viewer) {
        super(viewer);
        this.viewer = viewer;
    }

    @Override
    public boolean validateDrop(Object target, int operation, TransferData transferType) {
        return FileTransfer.getInstance().isSupportedType(transferType);
    }

    @Override
    public boolean performDrop(Object data) {
        Object target = getCurrentTarget();
        // A drop on a virtual service moves to the VSE that lists it, found through the content
        // provider; a drop outside any row leaves the target null.
        if (!(target instanceof VseResponse) && target != null) {
            target = ((VSEManagerContentProvider) viewer.getContentProvider()).getParent(target);
        }
        boolean dropped = false;
        // FileTransfer delivers the dropped paths as a String array. Each path is handled on its
        // own, so one rejected file shows a dialog while the others still go through.
        for (String path : (String[]) data) {
            File file = new File(path);
            // Lower-cased so that extensions match in any case; for example, "Service.MAR" counts
            // as a MAR file.
            String name = file.getName().toLowerCase();
            // With no VSE under the drop, a MAR file fails this test and the JSON/YAML test too,
            // so it ends in the error dialog.
            if (file.isFile() && name.endsWith(".mar") && target != null) {
                String webTarget = new VSEContributionItem().getWebTarget((VseResponse) target, "start");
                Map<String, Object> props = new HashMap<String, Object>();
                props.put("webTarget", VSEManagerClient.getVseServerName(webTarget));
                props.put("marFile", file);
                EventUtils.post("com/ca/lisa/vse/manager/deployMar", props);
                dropped = true;
            } else if (file.isDirectory()) {
                CreateServiceWizardHelper.openWizard(file, "folder");
                dropped = true;
            } else if (file.isFile() && (name.endsWith(".json") || name.endsWith(".yaml") || name.endsWith(".yml"))) {
                CreateServiceWizardHelper.openWizard(file, "file");
                dropped = true;
            } else {
                MessageDialog.openError(viewer.getControl().getShell(),
                        Messages.ViewerDropListener_errorDialogValidationTitle,
                        Messages.ViewerDropListener_errorDialogValidationMessage);
            }
        }
        return dropped;
    }
}
