/*
 * Drives the service commands through the workbench as a user would, then checks both the tree
 * rows and the registry's own records. All tests share one view and one registry opened in open(),
 * so a change one test makes stays for the others: a stopped service, an undeployed one, a new
 * capacity. Commands finish asynchronously, so each test pumps the event loop with waitFor until
 * the row and the record agree. The refused-login test sets a wrong password and restores the
 * right one in its finally block.
 */
package com.ca.lisa.vse.manager.ui.tests;

import static com.ca.lisa.vse.manager.ui.tests.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ca.lisa.vse.manager.ui.Messages;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.views.properties.PropertySheet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The context menu commands, the table editors, the Properties view and a refused login. */
public class ServiceActionsTest {
    @BeforeClass
    public static void open() throws Exception {
        // Starts the registry on a free port, enters its settings in the preferences and opens the
        // view with both VSE rows expanded.
        openView();
    }

    @AfterClass
    public static void close() {
        // Hides the view and stops the registry, so the next test class can start its own on a new
        // port.
        closeView();
    }

    @Test
    public void startsOneServiceThenStopsTwo() throws Exception {
        run("start", "forex");
        // Column 2 is the status text; waitFor fails the test if it is not "Running" within 10 s.
        waitFor(() -> "Running".equals(item("forex").getText(2)));
        // The registry record has to change as well as the row, so the row alone cannot pass the
        // test.
        assertEquals("2", service("forex").get("status").getAsString());
        // Both names go into one selection, so a single command acts on two services.
        run("stop", "forex", "orders");
        waitFor(() -> "Ended".equals(item("forex").getText(2)) && "4".equals(service("orders").get("status").getAsString()));
    }

    @Test
    public void resetsCounters() throws Exception {
        run("resetCounters", "orders");
        // Columns 6 and 7 must both read "0" before the registry's transactionCount is checked.
        waitFor(() -> "0".equals(item("orders").getText(6)) && "0".equals(item("orders").getText(7)));
        assertEquals(0, service("orders").get("transactionCount").getAsInt());
    }

    @Test
    public void undeploysService() throws Exception {
        run("undeploy", "kioskV6");
        // item returns null once no service row has that name, so this waits for the row to be
        // removed.
        waitFor(() -> item("kioskV6") == null);
        // service returns null when no VSE in the registry lists the name.
        assertNull(service("kioskV6"));
    }
    /** A key on the Capacity cell opens its editor; a non-integer is refused, an integer is sent. */
    @Test
    public void editsCapacityFromTheKeyboard() throws Exception {
        // wide enough to show the Capacity column
        page().activate(page().findView(VIEW_ID));
        // Maximizing gives the tree enough width for the Capacity column (4), so its cell has
        // bounds that can be clicked.
        page().setPartState(page().getReference(page().findView(VIEW_ID)), IWorkbenchPage.STATE_MAXIMIZED);
        waitFor(() -> viewer.getTree().getClientArea().width > 700);
        // "abc" is not an integer; capacity must stay 2 both in the registry and in the row.
        typeIntoCell("forex", 4, "abc");
        assertEquals(2, service("forex").get("capacity").getAsInt());
        assertEquals("2", item("forex").getText(4));
        typeIntoCell("forex", 4, "42");
        // "42" is accepted and sent; the test waits until the registry and the row both show it.
        waitFor(() -> service("forex").get("capacity").getAsInt() == 42 && "42".equals(item("forex").getText(4)));
        page().setPartState(page().getReference(page().findView(VIEW_ID)), IWorkbenchPage.STATE_RESTORED);
    }

    /**
     * Only the first character is sent as a key, and that key opens the editor; the full value
     * then goes in through setText and applyEditorValue commits it. If no editor opens, find
     * returns null and setText throws.
     */
    private static void typeIntoCell(String service, int column, String value) {
        // select the row and click the cell, as a user does
        viewer.setSelection(new StructuredSelection(item(service).getData()));
        Event select = new Event();
        select.item = item(service);
        // setSelection alone sends no SWT.Selection event, so the event is fired by hand for
        // listeners that track the clicked row.
        viewer.getTree().notifyListeners(SWT.Selection, select);
        Rectangle cell = item(service).getBounds(column);
        Event click = new Event();
        // The point is 2 px inside the cell's top-left corner, so it hits the cell and not its
        // border.
        click.x = cell.x + 2;
        click.y = cell.y + 2;
        click.button = 1;
        viewer.getTree().notifyListeners(SWT.MouseDown, click);
        Event key = new Event();
        key.character = value.charAt(0);
        key.keyCode = value.charAt(0);
        viewer.getTree().notifyListeners(SWT.KeyDown, key);
        // The first visible Text under the tree is taken to be the editor that the key opened.
        Text editor = find(viewer.getTree(), Text.class, Control::getVisible);
        editor.setText(value);
        viewer.applyEditorValue();
    }

    /** Properties shows the General tab of the service; Update sends a change, Reset shows the values again. */
    @Test
    public void updatesCapacityInThePropertiesView() throws Exception {
        run("properties", "orders");
        PropertySheet sheet = (PropertySheet) page().findView("org.eclipse.ui.views.PropertySheet");
        // labelled returns null until the General tab is built, so the null check comes before the
        // text is read.
        waitFor(() -> labelled(sheet, Messages.GeneralServicesPropertySection_modelNameText) != null
                && "orders".equals(labelled(sheet, Messages.GeneralServicesPropertySection_modelNameText).getText()));
        assertEquals("9001", labelled(sheet, Messages.GeneralServicesPropertySection_portText).getText());
        assertEquals("EFFICIENT", labelled(sheet, Messages.GeneralServicesPropertySection_executionModeText).getText());
        Text capacity = labelled(sheet, Messages.GeneralServicesPropertySection_capacityText);
        // The Update button is found before any editing, so its enabled state can be checked after
        // Reset.
        Button update = find(sheet.getCurrentPage().getControl(), Button.class,
                b -> Messages.GeneralServicesPropertySection_updateText.equals(b.getText()));
        // 1234 is typed but never sent: Reset brings back the stored 5 and leaves Update disabled.
        capacity.setText("1234");
        press(sheet.getCurrentPage().getControl(), Messages.GeneralServicesPropertySection_resetText);
        assertEquals("5", capacity.getText());
        assertEquals(false, update.isEnabled());
        capacity.setText("9");
        press(sheet.getCurrentPage().getControl(), Messages.GeneralServicesPropertySection_updateText);
        // Only Update sends; the test waits for 9 in the registry and in the Capacity column.
        waitFor(() -> service("orders").get("capacity").getAsInt() == 9 && "9".equals(item("orders").getText(4)));
        page().hideView(sheet);
    }

    /** The text field after the label with the given text in the Properties view. */
    private static Text labelled(PropertySheet sheet, String label) {
        // The field is the sibling right after the label. The cast assumes that sibling is a Text,
        // and the label must not be the last child.
        CLabel found = find(sheet.getCurrentPage().getControl(), CLabel.class, l -> label.equals(l.getText()));
        if (found == null) {
            return null;
        }
        Control[] siblings = found.getParent().getChildren();
        return (Text) siblings[java.util.Arrays.asList(siblings).indexOf(found) + 1];
    }

    /** A call answered 401 ends in the not-authorized dialog. */
    @Test
    public void refusedLoginShowsNotAuthorizedDialog() throws Exception {
        configure(url(), USER, "wrong");
        try {
            // A one-element array lets the lambda set the flag.
            boolean[] shown = new boolean[1];
            // The watcher is registered before the command runs, because the dialog's event loop
            // may block the code that opens it.
            onShell(Messages.VSEManagerJob_errorNotAuthorizedDialogTitle, shell -> shown[0] = true);
            run("resetCounters", "orders");
            waitFor(() -> shown[0]);
        } finally {
            // The right password is restored even when the test fails, so later tests can still
            // log in.
            configure(url(), USER, PASSWORD);
        }
    }
}
