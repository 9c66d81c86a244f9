package com.ca.lisa.vse.manager.ui.utils;

import com.ca.devtest.vse.manager.client.VSEManagerClient;
import com.ca.lisa.vse.manager.services.IVSEManagerClientService;
import com.ca.lisa.vse.manager.ui.views.VSEManagerView;
import com.itko.lisa.invoke.api.coordinator.ResponseLink;
import com.itko.lisa.invoke.api.coordinator.VseVirtualServiceResponse;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Utility class
 *
 */
public class ClientUtils {

    private static final String SLASH_ACTIONS = "/actions"; //$NON-NLS-1$

    private static final String AUTO_GEN_NAME_PREFIX = "AutoGenService-"; //$NON-NLS-1$

    private ClientUtils() {

    }

    /**
     * Web target is the link with `actions` removed from the end
     * 
     */
    public static String getWebTarget(VseVirtualServiceResponse response) {
        // Stays null when no link ends in "/actions"; only the first matching link is used.
        String webTarget = null;
        for (ResponseLink link : response.getLinks()) {
            String href = link.getHref();
            if (href.endsWith(SLASH_ACTIONS)) {
                // Strips just the suffix, so "a/b/actions" becomes "a/b".
                int endIndex = href.length() - SLASH_ACTIONS.length();
                webTarget = href.substring(0, endIndex);
                break;
            }
        }
        return webTarget;
    }

    /**
     * Gets the vse manager client for a given view
     * 
     * @param workbenchPart the parent view
     * @return the vse mananger client
     */
    public static VSEManagerClient getVSEManagerClient(IWorkbenchPart workbenchPart) {
        // Null unless the part is a VSEManagerView whose adapter supplies an Eclipse context.
        VSEManagerClient client = null;
        if (workbenchPart instanceof VSEManagerView) {
            VSEManagerView view = (VSEManagerView) workbenchPart;
            IEclipseContext context = (IEclipseContext) view.getAdapter(IEclipseContext.class);
            if (context != null) {
                // The service is looked up with its fully qualified interface name as the context
                // key.
                final IVSEManagerClientService clientService = (IVSEManagerClientService) context
                        .get("com.ca.lisa.vse.manager.services.IVSEManagerClientService"); //$NON-NLS-1$
                client = clientService.getCurrentClient();
            }
        }
        return client;
    }

    /**
     * Gets a dynamic VS name for auto generation of a VS
     * 
     * @return the generated name
     */
    public static String getDynamicVsName() {
        // The prefix is followed by 32 upper-case hex digits from a time-based GUID.
        return AUTO_GEN_NAME_PREFIX + GUID.newGUIDHex();
    }

    /**
     * Checks if string is null or empty
     * 
     * @param s the string to check
     * @return true if string is null or empty
     */
    public static boolean isNullOrEmpty(String s) {
        // Whitespace-only strings count as empty.
        return (s == null || s.trim().isEmpty());
    }

    /**
     * Convert boolean to integer
     * 
     * @param b the boolean value
     * @return integer representation of boolean value
     */
    public static int toInteger(boolean b) {
        return (b) ? 1 : 0;
    }
}
