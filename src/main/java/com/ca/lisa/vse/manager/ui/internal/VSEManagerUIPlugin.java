package com.ca.lisa.vse.manager.ui.internal;

import java.util.Hashtable;

import com.ca.lisa.vse.manager.services.IVSEManagerClientService;
import com.ca.lisa.vse.manager.services.VSEManagerClientService;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

/**
 * The activator of the VSE Manager plug-in. It registers the client service as an OSGi service under the name of
 * {@link IVSEManagerClientService}, which makes it visible to the e4 contexts, and as the handler of the update
 * client event.
 */
public class VSEManagerUIPlugin extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "com.ca.lisa.vse.manager.ui";

    private static VSEManagerUIPlugin plugin;

    private ServiceRegistration<?> clientServiceRegistration;

    public VSEManagerUIPlugin() {
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
        Hashtable<String, Object> properties = new Hashtable<String, Object>();
        properties.put(EventConstants.EVENT_TOPIC, VSEManagerClientService.UPDATE_CLIENT_TOPIC);
        clientServiceRegistration = context.registerService(
                new String[] { IVSEManagerClientService.class.getName(), EventHandler.class.getName() },
                new VSEManagerClientService(), properties);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        clientServiceRegistration.unregister();
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance.
     */
    public static VSEManagerUIPlugin getDefault() {
        return plugin;
    }
}
