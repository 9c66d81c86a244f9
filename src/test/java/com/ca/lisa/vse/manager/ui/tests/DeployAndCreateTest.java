/*
 * Tests deploying MAR files and creating virtual services against the shared view and registry.
 * Setup builds a workspace project with two MAR archives of identical content, an OpenAPI file, a
 * text file, a recording folder with serviceProperties.xml and a folder without one. The tests
 * drive the deploy menu, drops on the view's tree, the Create Virtual Service wizard and the
 * create and update events, then wait until the registry data and the tree show the result. Some
 * tests write into the project, such as the renamed model and recording.zip, and the project with
 * all it holds is deleted after the class.
 */
package com.ca.lisa.vse.manager.ui.tests;

import static com.ca.lisa.vse.manager.ui.tests.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.ca.lisa.vse.manager.ui.Messages;
import com.ca.lisa.vse.manager.ui.jobs.EventUtils;
import com.ca.lisa.vse.manager.ui.menu.VSEContributionItem;
import com.ca.lisa.vse.manager.ui.utils.GUID;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.RegistryStandIn;

/** Deploying MAR files and creating virtual services. */
public class DeployAndCreateTest {

    private static IProject project;

    /**
     * The project must exist and be open before any file or folder can be created in it.
     */
    @BeforeClass
    public static void open() throws Exception {
        openView();
        project = ResourcesPlugin.getWorkspace().getRoot().getProject("demo");
        project.create(null);
        project.open(null);
        ByteArrayOutputStream mar = new ByteArrayOutputStream();
        // Closing the zip stream at the end of the try block writes the archive's end records
        // before toByteArray reads the bytes.
        try (ZipOutputStream zip = new ZipOutputStream(mar)) {
            // Both MARs hold only this entry, and the tests expect a service named kioskMar after
            // deploying either one.
            zip.putNextEntry(new ZipEntry("kioskMar.vsm"));
            zip.write("<vsm/>".getBytes(StandardCharsets.UTF_8));
        }
        create("kiosk.mar", mar.toByteArray());
        create("other.mar", mar.toByteArray());
        create("petstore.json", "{\"openapi\":\"3.0.0\"}".getBytes(StandardCharsets.UTF_8));
        // A text file is a kind the drop listener refuses.
        create("notes.txt", "notes".getBytes(StandardCharsets.UTF_8));
        project.getFolder("recording").create(true, true, null);
        // The name recorded here is what the event test looks for; the wizard test rewrites it to
        // recordedV2.
        create("recording/serviceProperties.xml",
                "<recording><name>recorded</name><binary>false</binary></recording>".getBytes(StandardCharsets.UTF_8));
        project.getFolder("bare").create(true, true, null);
        // Holds no serviceProperties.xml, so the wizard has to generate one.
        create("bare/request.txt", "GET /".getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void close() throws Exception {
        // Force deletion removes the project and every file the tests wrote into it.
        project.delete(true, null);
        closeView();
    }

    private static void create(String path, byte[] content) throws Exception {
        project.getFile(path).create(new ByteArrayInputStream(content), true, null);
    }

    /** Selects the resource in the Project Explorer, as a right-click does. */
    private static void select(IResource resource) throws Exception {
        IViewPart explorer = page().showView("org.eclipse.ui.navigator.ProjectExplorer");
        ((ISetSelectionTarget) explorer).selectReveal(new StructuredSelection(resource));
        // Activating the explorer makes its selection the one the menu and the command read.
        page().activate(explorer);
    }

    private static Menu deployMenu() {
        Menu menu = new Menu(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.POP_UP);
        // The menu is filled from the current selection; each caller disposes it.
        new VSEContributionItem().fill(menu, 0);
        return menu;
    }

    /** Deploy to VSE lists the VSEs; choosing one uploads the MAR and the view shows its service. */
    @Test
    public void deploysMarFromTheProjectExplorerMenu() throws Exception {
        select(project.getFile("kiosk.mar"));
        Menu menu = deployMenu();
        // The shared registry data yields two items, the first labelled VSE.
        assertEquals(2, menu.getItemCount());
        assertEquals("VSE", menu.getItem(0).getText());
        // A Selection event on the item runs its handler as a click does; the result shows up
        // later, so the test waits on both the tree and the registry.
        menu.getItem(0).notifyListeners(SWT.Selection, new Event());
        menu.dispose();
        waitFor(() -> item("kioskMar") != null && service("kioskMar") != null);
    }

    /** With no VSE, or no registry within 5 s, the menu holds one disabled item saying so. */
    @Test
    public void deployMenuSaysWhenThereIsNoVse() throws Exception {
        // A second registry with the same credentials and an empty VSE list.
        RegistryStandIn empty = new RegistryStandIn(0, USER, PASSWORD, "{\"vses\":[]}");
        empty.start();
        select(project.getFile("kiosk.mar"));
        try {
            configure("http://127.0.0.1:" + empty.getPort(), USER, PASSWORD);
            Menu menu = deployMenu();
            assertEquals(Messages.VSEContributionItem_noVSEAvailable, menu.getItem(0).getText());
            assertFalse(menu.getItem(0).getEnabled());
            menu.dispose();
            // With this server stopped the next fill cannot reach any registry and shows the error
            // text, again disabled.
            empty.stop();
            menu = deployMenu();
            assertEquals(Messages.VSEContributionItem_errorNoVSEsAvailableException, menu.getItem(0).getText());
            assertFalse(menu.getItem(0).getEnabled());
            menu.dispose();
        } finally {
            empty.stop();
            // Settings go back to the shared registry so later tests find it.
            configure(url(), USER, PASSWORD);
        }
    }

    /** Drops files on a row of the view through its drop listener, as a drag from the desktop does. */
    private static void drop(TreeItem target, File... files) throws Exception {
        // SWT's DropTarget stores itself in the control's data under DROP_TARGET_KEY.
        DropTarget dropTarget = (DropTarget) viewer.getTree().getData(DND.DROP_TARGET_KEY);
        // DNDEvent is not public, so it is built through reflection; DropTargetEvent's public
        // constructor then copies its fields, including the target row in item.
        Class<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent");
        Constructor<?> constructor = dndEvent.getDeclaredConstructor();
        constructor.setAccessible(true);
        Event dnd = (Event) constructor.newInstance();
        dnd.widget = dropTarget;
        dnd.item = target;
        DropTargetEvent event = DropTargetEvent.class.getConstructor(dndEvent).newInstance(dnd);
        // The first FileTransfer type with a String array of absolute paths is the form in which a
        // drop of files arrives.
        event.currentDataType = FileTransfer.getInstance().getSupportedTypes()[0];
        event.detail = DND.DROP_COPY;
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        event.data = paths;
        // Each listener gets enter, over and drop in that order, so anything it sets while
        // entering is in place at the drop.
        for (DropTargetListener listener : dropTarget.getDropListeners()) {
            listener.dragEnter(event);
            listener.dragOver(event);
            listener.drop(event);
        }
    }

    private static File file(String path) {
        // The absolute file system path of a project resource, as a desktop drag would supply it.
        return project.getFile(path).getLocation().toFile();
    }

    /** A MAR dropped on a service's row is deployed to that service's VSE. */
    @Test
    public void deploysMarDroppedOnTheView() throws Exception {
        // The orders row lies under the second VSE of the registry data, so the MAR must land
        // among that VSE's services.
        drop(item("orders"), file("other.mar"));
        waitFor(() -> service("kioskMar") != null && registry.getVses().get(1).getAsJsonObject()
                .getAsJsonArray("services").toString().contains("kioskMar"));
    }

    /** A folder dropped opens the wizard on it; a file of another kind is refused with a dialog. */
    @Test
    public void dropOpensWizardOrRefuses() throws Exception {
        // The callbacks run while the dialogs are open and report back through this array.
        String[] seen = new String[2];
        onShell(Messages.CreateServiceWizard_title,
                shell -> seen[0] = find(shell, Text.class, t -> t.getText().endsWith("recording")).getText());
        // The wizard is expected to show the dropped folder's path in a text field ending with
        // recording.
        drop(item("orders"), file("recording"));
        assertNotNull(seen[0]);
        // Armed before the second drop so the refusal dialog is caught when it opens.
        onShell(Messages.ViewerDropListener_errorDialogValidationTitle, shell -> seen[1] = shell.getText());
        drop(item("orders"), file("notes.txt"));
        assertNotNull(seen[1]);
    }

    /** Runs Create Virtual Service on the resource and fills the wizard: Load, the first VSE, name, port, SSL. */
    private static void createService(IResource resource, String name, String port, boolean ssl, Consumer<Shell> finished)
            throws Exception {
        // The command works on the selection, so it is set first.
        select(resource);
        // The wizard callback is armed before the command opens the wizard.
        onShell(Messages.CreateServiceWizard_title, shell -> {
            press(shell, Messages.CreateServiceWizardPage_loadVSEText);
            Combo combo = find(shell, Combo.class, c -> true);
            // Load fills the combo in the background, so the test waits for its two entries.
            waitFor(() -> combo.getItemCount() == 2);
            combo.select(combo.indexOf("VSE"));
            // The fields carry no ids, so they are found by hint message and tool tip.
            find(shell, Text.class, t -> Messages.CreateServiceWizardPage_modelNameHintText.equals(t.getMessage())).setText(name);
            find(shell, Text.class, t -> Messages.CreateServiceWizardPage_portToolTip.equals(t.getToolTipText())).setText(port);
            Button useSSL = find(shell, Button.class,
                    b -> Messages.CreateServiceWizardPage_useSSLToolTip.equals(b.getToolTipText()));
            useSSL.setSelection(ssl);
            // The finished callback reads the dialog after Finish; the bad-port test takes the
            // page message from it.
            press(shell, IDialogConstants.FINISH_LABEL);
            finished.accept(shell);
        });
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(
                "com.ca.lisa.vse.manager.ui.createService", null);
    }

    /** A recording folder is zipped with the model name written into it and created with its port. */
    @Test
    public void createsServiceFromRecordingFolder() throws Exception {
        createService(project.getFolder("recording"), "recordedV2", "8100", false, shell -> { });
        waitFor(() -> service("recordedV2") != null && item("recordedV2") != null);
        // The typed port 8100 reaches the registry unchanged.
        assertEquals(8100, service("recordedV2").get("port").getAsInt());
        String properties = new String(Files.readAllBytes(file("recording/serviceProperties.xml").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(properties.contains("<name>recordedV2</name>"));
        // The zip is written beside the folder.
        assertTrue(file("recording.zip").isFile());
    }

    /** A Swagger file is uploaded as it is; an empty model name becomes a generated one. */
    @Test
    public void createsServiceFromSwaggerFileWithGeneratedName() throws Exception {
        createService(project.getFile("petstore.json"), "", "8200", false, shell -> { });
        waitFor(() -> registry.getVses().get(0).toString().contains("AutoGenService-"));
        // a generated id keeps its leading zeros: always 32 hex digits
        for (int i = 0; i < 200; i++) {
            // Repeated 200 times so that ids beginning with zero are very likely among those
            // checked.
            assertEquals(32, new GUID(GUID.Type.RANDOM).toString().length());
        }
    }

    /** A folder without serviceProperties.xml gets one with the model name. */
    @Test
    public void generatesServicePropertiesForAFolderWithout() throws Exception {
        // An empty port is accepted for this folder.
        createService(project.getFolder("bare"), "bareService", "", false, shell -> { });
        waitFor(() -> service("bareService") != null);
        assertTrue(file("bare/serviceProperties.xml").isFile());
    }

    /** A port out of range, or Use SSL without the VS SSL settings, is refused and nothing is created. */
    @Test
    public void refusesBadPortAndSslWithoutSettings() throws Exception {
        String[] message = new String[2];
        // 70000 is above the highest TCP port, 65535, so the page refuses it and shows
        // invalidPort.
        createService(project.getFolder("recording"), "badPort", "70000", false,
                shell -> message[0] = ((DialogPage) ((WizardDialog) shell.getData()).getCurrentPage()).getMessage());
        assertEquals(Messages.CreateServiceWizardPage_invalidPort, message[0]);
        // Armed for the error dialog that Use SSL without the VS SSL settings brings.
        onShell(Messages.CreateServiceWizard_errorCreatingVSDialogTitle, shell -> message[1] = shell.getText());
        createService(project.getFolder("recording"), "sslService", "8300", true, shell -> { });
        assertNotNull(message[1]);
        // Neither attempt may leave a service behind.
        assertEquals(null, service("badPort"));
        assertEquals(null, service("sslService"));
    }

    /** Other plug-ins create and update services with events, with and without apiVersion /api/v3. */
    @Test
    public void createsAndUpdatesServicesForOtherPlugins() throws Exception {
        // The target names VSE2 by its URL under the shared registry.
        String vse = url() + "/api/Dcm/VSEs/VSE2";
        Map<String, Object> props = new HashMap<>();
        props.put("webTarget", vse);
        props.put("zipDirectory", file("recording"));
        props.put("zipFile", new File(file("recording").getParentFile(), "event.zip"));
        EventUtils.post("com/ca/lisa/vse/manager/createService", props);
        // The prefix matches both recorded and recordedV2, so it holds whether or not the wizard
        // test renamed the model first.
        waitFor(() -> registry.getVses().get(1).toString().contains("\"name\":\"recorded"));
        // The update names orders, sends the OpenAPI file instead of a folder and no zipFile, and
        // expects orders' port to read 0 afterwards.
        props.put("apiVersion", "/api/v3");
        props.put("virtualServiceName", "orders");
        props.put("zipDirectory", file("petstore.json"));
        props.remove("zipFile");
        EventUtils.post("com/ca/lisa/vse/manager/updateService", props);
        waitFor(() -> service("orders") != null && service("orders").get("port").getAsInt() == 0);
        // The same properties sent as a create give a service with a generated name.
        EventUtils.post("com/ca/lisa/vse/manager/createService", props);
        waitFor(() -> registry.getVses().get(1).toString().contains("AutoGenService-"));
    }
}
