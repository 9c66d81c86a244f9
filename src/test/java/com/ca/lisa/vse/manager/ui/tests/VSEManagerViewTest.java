/*
 * Opens the view against a registry loaded from registry.json and checks its rows: two VSEs, the
 * services under the first, and every cell of one service row. The registry and the preferences
 * are set up once for the class, while the test opens the view itself, so @AfterClass hides it.
 */
package com.ca.lisa.vse.manager.ui.tests;

import static com.ca.lisa.vse.manager.ui.tests.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.RegistryStandIn;

public class VSEManagerViewTest {

    /**
     * Kept in this class, not in TestSupport.registry, so TestSupport.url() cannot be used here.
     */
    private static RegistryStandIn registry;

    @BeforeClass
    public static void startRegistry() throws Exception {
        registry = TestSupport.startRegistry();
        configure("http://127.0.0.1:" + registry.getPort(), USER, PASSWORD);
    }

    @AfterClass
    public static void stopRegistry() {
        page().hideView(page().findView(VIEW_ID));
        registry.stop();
    }

    /** The view lists the VSEs and their services with all 11 columns. */
    @Test
    public void listsVsesAndServices() throws Exception {
        TreeViewer viewer = viewer(showView());
        // The VSEs are read asynchronously; expandAll runs only after both top-level rows exist,
        // so the service rows are created.
        waitFor(() -> viewer.getTree().getItemCount() == 2);
        viewer.expandAll();
        TreeItem[] vses = viewer.getTree().getItems();
        assertEquals("VSE", vses[0].getText(0));
        assertEquals("VSE2", vses[1].getText(0));
        assertEquals(2, vses[0].getItemCount());
        TreeItem kiosk = vses[0].getItem(0);
        // There are 11 columns, from the name in column 0 to the last in column 10, as the
        // expected array lists them.
        String[] columns = new String[11];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = kiosk.getText(i);
        }
        assertArrayEquals(new String[] { "kioskV6", "8001:http:/kiosk", "Running", "Yes", "1", "100", "12", "1",
                "EFFICIENT", "0d 1h 12m", "retail" }, columns);
        // Column 2 is the status; the second service of VSE and the first of VSE2 are in other
        // states than kioskV6.
        assertEquals("Loaded", vses[0].getItem(1).getText(2));
        assertEquals("Ended", vses[1].getItem(0).getText(2));
    }
}
