package com.ca.lisa.vse.manager.ui.tests;

import static com.ca.lisa.vse.manager.ui.tests.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.RegistryStandIn;

/** J3-J6: the context menu commands on the selected services. */
public class ServiceActionsTest {

    private static RegistryStandIn registry;

    private static TreeViewer viewer;

    @BeforeClass
    public static void openView() throws Exception {
        registry = TestSupport.startRegistry();
        configure(url(), USER, PASSWORD);
        IViewPart view = showView();
        viewer = viewer(view);
        waitFor(() -> viewer.getTree().getItemCount() == 2);
        viewer.expandAll();
    }

    @AfterClass
    public static void closeView() {
        page().hideView(page().findView(VIEW_ID));
        registry.stop();
    }

    private static String url() {
        return "http://127.0.0.1:" + registry.getPort();
    }

    /** Selects the named services and runs the command as the context menu does. */
    private void run(String command, String... names) throws Exception {
        Object[] services = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            services[i] = item(names[i]).getData();
        }
        viewer.setSelection(new StructuredSelection(services));
        page().activate(page().findView(VIEW_ID));
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("com.ca.lisa.vse.manager.ui." + command, null);
    }

    private static JsonObject service(String name) {
        for (JsonElement vse : registry.getVses()) {
            for (JsonElement service : vse.getAsJsonObject().getAsJsonArray("services")) {
                if (name.equals(service.getAsJsonObject().get("name").getAsString())) {
                    return service.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The row of the named service; the VSEs stay expanded across refreshes. */
    private static TreeItem item(String name) {
        for (TreeItem vse : viewer.getTree().getItems()) {
            for (TreeItem service : vse.getItems()) {
                if (name.equals(service.getText(0))) {
                    return service;
                }
            }
        }
        return null;
    }

    @Test
    public void startsOneServiceThenStopsTwo() throws Exception {
        run("start", "forex");
        waitFor(() -> "Running".equals(item("forex").getText(2)));
        assertEquals("2", service("forex").get("status").getAsString());
        run("stop", "forex", "orders");
        waitFor(() -> "Ended".equals(item("forex").getText(2)) && "4".equals(service("orders").get("status").getAsString()));
    }

    @Test
    public void resetsCounters() throws Exception {
        run("resetCounters", "orders");
        waitFor(() -> "0".equals(item("orders").getText(6)) && "0".equals(item("orders").getText(7)));
        assertEquals(0, service("orders").get("transactionCount").getAsInt());
    }

    @Test
    public void undeploysService() throws Exception {
        run("undeploy", "kioskV6");
        waitFor(() -> item("kioskV6") == null);
        assertNull(service("kioskV6"));
    }
}
