/*
 * Maps a tree element to its icon: a VSE response gets the VSE image and a virtual service
 * response gets the service image, each loaded from the plug-in's icons folder.
 */
package com.ca.lisa.vse.manager.ui.parts;

import com.ca.lisa.vse.manager.ui.internal.VSEManagerUIPlugin;
import com.itko.lisa.invoke.api.coordinator.VseResponse;
import com.itko.lisa.invoke.api.coordinator.VseVirtualServiceResponse;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Images of the VSE Manager view.
 */
public class UIHelper {

    private static final String VSE_ICON = "icons/vse.png";
    private static final String SERVICE_ICON = "icons/virtualService.png";

    private UIHelper() {
    }

    /**
     * The image of a VSE or a virtual service, null for anything else.
     */
    public static Image getImage(Object element) {
        String path = null;
        if (element instanceof VseResponse) {
            path = VSE_ICON;
        } else if (element instanceof VseVirtualServiceResponse) {
            path = SERVICE_ICON;
        }
        if (path == null) {
            return null;
        }
        ImageRegistry registry = VSEManagerUIPlugin.getDefault().getImageRegistry();
        // Registers each descriptor the first time its path is asked for. The registry then
        // creates the image once and hands out that same image, so callers must not dispose it.
        if (registry.getDescriptor(path) == null) {
            registry.put(path, AbstractUIPlugin.imageDescriptorFromPlugin(VSEManagerUIPlugin.PLUGIN_ID, path));
        }
        return registry.get(path);
    }
}
