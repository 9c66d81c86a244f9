/*
 * Checks refreshing, the Columns menu, the saved column layout and the selectService event against
 * one shared view and registry. Several tests close and reopen the view, then assign the fresh
 * viewer back to TestSupport.viewer, because the other tests read the tree through that field.
 * Changes are made straight on the registry over HTTP, so only a refresh can bring them into the
 * view. Periodic refresh is a preference; each test that switches it on switches it off again, and
 * close() makes sure it ends off.
 */
package com.ca.lisa.vse.manager.ui.tests;

import static com.ca.lisa.vse.manager.ui.tests.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.ca.lisa.vse.manager.ui.Messages;
import com.ca.lisa.vse.manager.ui.internal.VSEManagerUIPlugin;
import com.ca.lisa.vse.manager.ui.jobs.EventUtils;
import com.ca.lisa.vse.manager.ui.jobs.UpdateServicesJob;
import com.ca.lisa.vse.manager.ui.menu.ColumnsContributionItem;
import com.itko.lisa.invoke.api.coordinator.VseResponse;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.RegistryStandIn;

/** Refreshing, the columns and their saved state, and bringing the view forward. */
public class ViewStateTest {

    @BeforeClass
    public static void open() throws Exception {
        openView();
    }

    @AfterClass
    public static void close() {
        // Switches periodic refresh off before the view closes, so its timer does not keep running
        // into later test classes.
        VSEManagerUIPlugin.getDefault().getPreferenceStore().setValue("updateServicesPeriodically", false);
        closeView();
    }

    private static void execute(String command) throws Exception {
        // The view is activated first, so the command reaches the view's handler; unlike run, no
        // selection is set.
        page().activate(page().findView(VIEW_ID));
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("com.ca.lisa.vse.manager.ui." + command, null);
    }

    /** Refresh shows a change made meanwhile and keeps the selection and the expanded VSEs. */
    @Test
    public void refreshShowsChangesAndKeepsSelectionAndExpansion() throws Exception {
        viewer.setSelection(new StructuredSelection(item("orders").getData()));
        // Collapses VSE; orders sits under VSE2, which stays expanded.
        viewer.setExpandedState(viewer.getTree().getItem(0).getData(), false);
        // Changes orders on the registry directly, so the view only learns of it through the
        // refresh.
        assertEquals(200, call("PUT", "VSE2/orders", "{\"capacity\":77,\"thinkScale\":75,\"autoRestartEnabled\":true}"));
        execute("refresh");
        waitFor(() -> "77".equals(item("orders").getText(4)));
        Object selected = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
        assertEquals(item("orders").getData(), selected);
        TreePath[] expanded = viewer.getExpandedTreePaths();
        // Only VSE2 must still be expanded after the refresh.
        assertEquals(1, expanded.length);
        assertEquals("VSE2", ((VseResponse) expanded[0].getFirstSegment()).getName());
        // Expands both VSEs again, the state the other tests start from.
        viewer.expandAll();
    }

    /** With the preference on, the list is read again by itself. */
    @Test
    public void refreshesPeriodicallyWhenThePreferenceIsOn() throws Exception {
        VSEManagerUIPlugin.getDefault().getPreferenceStore().setValue("updateServicesPeriodically", true);
        assertEquals(200, call("PUT", "VSE/forex", "{\"capacity\":3,\"thinkScale\":60,\"autoRestartEnabled\":false}"));
        // The first change must show up soon after the preference is switched on.
        waitFor(() -> "60".equals(item("forex").getText(5)), 3000);
        assertEquals(200, call("PUT", "VSE/forex", "{\"capacity\":3,\"thinkScale\":61,\"autoRestartEnabled\":false}"));
        // 61 can only appear through a later automatic read, so the wait is longer.
        waitFor(() -> "61".equals(item("forex").getText(5)), 12000);
        VSEManagerUIPlugin.getDefault().getPreferenceStore().setValue("updateServicesPeriodically", false);
    }

    /** Closing the view ends its periodic refresh, opening it again starts one. */
    @Test
    public void closingTheViewEndsThePeriodicRefresh() throws Exception {
        long before = timers();
        VSEManagerUIPlugin.getDefault().getPreferenceStore().setValue("updateServicesPeriodically", true);
        // Switching the preference on adds exactly one timer thread, counted relative to before
        // since other timers may exist.
        waitFor(() -> timers() == before + 1);
        page().hideView(page().findView(VIEW_ID));
        waitFor(() -> timers() == before);
        // The old tree was disposed with the view, so the shared viewer field must point to the
        // new one.
        viewer = viewer(showView());
        waitFor(() -> viewer.getTree().getItemCount() == 2);
        viewer.expandAll();
        assertEquals(before + 1, timers());
        VSEManagerUIPlugin.getDefault().getPreferenceStore().setValue("updateServicesPeriodically", false);
    }

    /** The running threads of java.util.Timer. */
    private static long timers() {
        // java.util.Timer names its threads "Timer-" followed by a number.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** A failing manual refresh is reported every time, a failing automatic one once until one succeeds. */
    @Test
    public void refreshErrorsAreReportedAsTheRefreshKindSays() throws Exception {
        List<String> reports = new ArrayList<>();
        ILogListener listener = (status, plugin) -> {
            if (Messages.UpdateServicesJob_errorRetrievingServices.equals(status.getMessage())) {
                reports.add(status.getMessage());
            }
        };
        // The port is kept so the registry can be restarted where the preference URL still points.
        int port = registry.getPort();
        registry.stop();
        VSEManagerUIPlugin.getDefault().getLog().addLogListener(listener);
        try {
            jobResult(UpdateServicesJob.class, () -> EventUtils.requestUpdateServices(true));
            jobResult(UpdateServicesJob.class, () -> EventUtils.requestUpdateServices(true));
            // Two manual refreshes that fail give two reports.
            assertEquals(2, reports.size());
            jobResult(UpdateServicesJob.class, () -> EventUtils.requestUpdateServices(false));
            jobResult(UpdateServicesJob.class, () -> EventUtils.requestUpdateServices(false));
            // Two failing automatic refreshes add only one report, 2 becoming 3.
            assertEquals(3, reports.size());
        } finally {
            VSEManagerUIPlugin.getDefault().getLog().removeLogListener(listener);
            // Assigns TestSupport.registry, so closeView stops this new registry; it starts again
            // with the data of registry.json.
            registry = new RegistryStandIn(port, USER, PASSWORD, registryData());
            registry.start();
        }
        // A successful automatic refresh, after which the service rows return.
        jobResult(UpdateServicesJob.class, () -> EventUtils.requestUpdateServices(false));
        waitFor(() -> item("orders") != null);
    }

    /** The Columns menu hides and shows each column; Reset Column Order puts moved columns back. */
    @Test
    public void columnsMenuTogglesColumnsAndOrderIsReset() throws Exception {
        Tree tree = viewer.getTree();
        Menu menu = new Menu(tree.getShell(), SWT.POP_UP);
        page().activate(page().findView(VIEW_ID));
        // Fills the new pop-up menu with one check item per column.
        new ColumnsContributionItem().fill(menu, 0);
        assertEquals(11, menu.getItemCount());
        MenuItem status = menu.getItem(2);
        assertEquals(Messages.VSEManagerPart_columnStatus, status.getText());
        assertTrue(status.getSelection());
        status.notifyListeners(SWT.Selection, new Event());
        // A hidden column keeps its place with width 0; showing it again restores 90.
        assertEquals(0, tree.getColumn(2).getWidth());
        status.notifyListeners(SWT.Selection, new Event());
        assertEquals(90, tree.getColumn(2).getWidth());
        menu.dispose();
        // Swaps the first two columns so Reset Column Order has something to undo.
        tree.setColumnOrder(new int[] { 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10 });
        execute("resetColumnOrder");
        waitFor(() -> tree.getColumnOrder()[0] == 0);
        assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 }, tree.getColumnOrder());
    }

    /** The order and widths of the columns are saved when the view closes and restored when it opens. */
    @Test
    public void columnOrderAndWidthsSurviveClosingTheView() throws Exception {
        // Moves Status to the front and widens column 1, then closes the view so the layout is
        // saved.
        viewer.getTree().setColumnOrder(new int[] { 2, 0, 1, 3, 4, 5, 6, 7, 8, 9, 10 });
        viewer.getTree().getColumn(1).setWidth(123);
        page().hideView(page().findView(VIEW_ID));
        viewer = viewer(showView());
        waitFor(() -> viewer.getTree().getItemCount() == 2);
        viewer.expandAll();
        assertEquals(2, viewer.getTree().getColumnOrder()[0]);
        assertEquals(123, viewer.getTree().getColumn(1).getWidth());
        // The order is put back for the other tests; the width of 123 stays.
        viewer.getTree().setColumnOrder(new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 });
    }

    /** Posting selectService brings the view forward. */
    @Test
    public void selectServiceBringsTheViewForward() throws Exception {
        // Another view becomes active, so the view under test is no longer in front.
        page().showView("org.eclipse.ui.navigator.ProjectExplorer");
        assertFalse(page().getActivePart() == page().findView(VIEW_ID));
        // Posts the service name on the selectService topic; the view must become the active part.
        EventUtils.post("com/ca/lisa/vse/manager/selectService", "forex");
        waitFor(() -> page().getActivePart() == page().findView(VIEW_ID));
    }
}
