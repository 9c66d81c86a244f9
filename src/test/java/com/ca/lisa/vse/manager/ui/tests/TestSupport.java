package com.ca.lisa.vse.manager.ui.tests;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import com.ca.devtest.vse.manager.client.VSEManagerClient;
import com.ca.lisa.vse.manager.services.IVSEManagerClientService;
import com.ca.lisa.vse.manager.ui.Messages;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.IHandlerService;

import standin.RegistryStandIn;

/**
 * What the tests share: the registry stand-in, the preference page as a user fills it, the view, waiting.
 */
public final class TestSupport {

    public static final String VIEW_ID = "com.ca.lisa.vse.manager.ui.VSEManager";

    public static final String USER = "tester";

    public static final String PASSWORD = "secret";

    private TestSupport() {
    }

    /**
     * Set by openView. A test that closes and reopens the view must assign viewer again.
     */
    public static RegistryStandIn registry;

    public static TreeViewer viewer;

    /** Starts a stand-in, types its settings into the preferences and opens the view with the VSEs expanded. */
    public static void openView() throws Exception {
        registry = TestSupport.startRegistry();
        configure(url(), USER, PASSWORD);
        IViewPart view = showView();
        viewer = viewer(view);
        // Two top-level rows means both VSEs of registry.json have loaded. expandAll lets item()
        // reach the services.
        waitFor(() -> viewer.getTree().getItemCount() == 2);
        viewer.expandAll();
    }

    public static void closeView() {
        page().hideView(page().findView(VIEW_ID));
        registry.stop();
    }

    public static String url() {
        return "http://127.0.0.1:" + registry.getPort();
    }

    /** Selects the named services and runs the command as the context menu does. */
    public static void run(String command, String... names) throws Exception {
        Object[] services = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            // An unknown name gives a null row and fails here with a NullPointerException.
            services[i] = item(names[i]).getData();
        }
        viewer.setSelection(new StructuredSelection(services));
        // The view is made active so that the command's handler sees it and its selection.
        page().activate(page().findView(VIEW_ID));
        // The command id is the plugin prefix followed by the short name, e.g. "start".
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("com.ca.lisa.vse.manager.ui." + command, null);
    }

    public static JsonObject service(String name) {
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
    public static TreeItem item(String name) {
        // Only the second level is searched, matching on column 0. It returns null if the service
        // is absent or its VSE is collapsed.
        for (TreeItem vse : viewer.getTree().getItems()) {
            for (TreeItem service : vse.getItems()) {
                if (name.equals(service.getText(0))) {
                    return service;
                }
            }
        }
        return null;
    }

    /** A stand-in registry started on a free port with the data of registry.json. */
    public static RegistryStandIn startRegistry() throws IOException {
        // Port 0 asks for a free port; getPort() then gives the one actually bound.
        RegistryStandIn registry = new RegistryStandIn(0, USER, PASSWORD, registryData());
        registry.start();
        return registry;
    }

    public static String registryData() throws IOException {
        // A missing resource gives a null stream and fails here.
        try (InputStream in = TestSupport.class.getResourceAsStream("/registry.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    public static IVSEManagerClientService clientService() {
        IEclipseContext context = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(IEclipseContext.class);
        return (IVSEManagerClientService) context.get(IVSEManagerClientService.class.getName());
    }

    /** Types the registry settings into Window > Preferences > VSE Manager and presses OK. */
    public static void configure(String url, String user, String password) {
        // The current client is captured first. A different instance afterwards shows that OK took
        // effect.
        VSEManagerClient before = clientService().getCurrentClient();
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null,
                "com.ca.lisa.vse.manager.ui.preferencePage", null, null);
        // Without this, open() would block until the dialog closed.
        dialog.setBlockOnOpen(false);
        dialog.open();
        PreferencePage page = (PreferencePage) dialog.getSelectedPage();
        // Fields are found by their hint text, the way a user tells them apart.
        text(page.getControl(), Messages.VSEManagerPreferencePage_restAPIUrlFormat).setText(url);
        text(page.getControl(), Messages.VSEManagerPreferencePage_userNameACLHintMessage).setText(user);
        text(page.getControl(), Messages.VSEManagerPreferencePage_passwordACLHintMessage).setText(password);
        // performOk returning false means the page refused the values.
        assertTrue(page.performOk());
        dialog.close();
        waitFor(() -> clientService().getCurrentClient() != before);
    }

    /** The text field showing the given hint. */
    public static Text text(Control control, String hint) {
        return find(control, Text.class, t -> hint.equals(t.getMessage()));
    }

    public static IViewPart showView() throws Exception {
        return page().showView(VIEW_ID);
    }

    public static TreeViewer viewer(IViewPart view) {
        return (TreeViewer) view.getSite().getSelectionProvider();
    }

    /** The first control of the type under the root that passes the test. */
    public static <T extends Control> T find(Control root, Class<T> type, java.util.function.Predicate<T> test) {
        // Depth-first, with the root itself tested first; the first match in child order wins.
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof Composite) {
            for (Control child : ((Composite) root).getChildren()) {
                T found = find(child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses the button with the given text. */
    public static void press(Control root, String text) {
        Button button = find(root, Button.class, b -> text.equals(b.getText()));
        // Sends Selection straight to the listeners. A missing button fails with a
        // NullPointerException.
        button.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Runs the action in the event loop of the next shell with the title that opens, even when the code that opens it
     * blocks in it; closes the shell afterwards if the action left it open.
     */
    public static void onShell(String title, Consumer<Shell> action) {
        // Must be called on the UI thread; Display.getCurrent() is null elsewhere.
        Display display = Display.getCurrent();
        // Polls every 100 ms from the event loop, so it also runs while a modal dialog blocks the
        // caller.
        display.timerExec(100, new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (shell.isVisible() && title.equals(shell.getText())) {
                        action.accept(shell);
                        if (!shell.isDisposed()) {
                            shell.close();
                        }
                        return;
                    }
                }
                // No matching visible shell yet: checks again in 100 ms, with no limit.
                display.timerExec(100, this);
            }
        });
    }

    /** Runs the action and returns the result of the first job of the class that it runs. */
    public static IStatus jobResult(Class<? extends Job> jobClass, Runnable action) {
        IStatus[] result = new IStatus[1];
        IJobChangeListener listener = new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                // Only the first finished job of the class is kept; later ones are ignored.
                if (jobClass.isInstance(event.getJob()) && result[0] == null) {
                    result[0] = event.getResult();
                }
            }
        };
        Job.getJobManager().addJobChangeListener(listener);
        try {
            action.run();
            waitFor(() -> result[0] != null);
        } finally {
            // The listener is removed even when the wait times out.
            Job.getJobManager().removeJobChangeListener(listener);
        }
        return result[0];
    }

    /** Changes the stand-in behind the view's back, as another registry client would; returns the HTTP code. */
    public static int call(String method, String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url() + "/api/Dcm/VSEs/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder().encodeToString((USER + ":" + PASSWORD).getBytes()));
        if (json != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Only the status code is read; the response body is left unread.
        return connection.getResponseCode();
    }

    /** Runs the event loop until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 10000);
    }

    /** Runs the event loop until the condition holds; fails after the given time. */
    public static void waitFor(BooleanSupplier condition, long millis) {
        Display display = Display.getCurrent();
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // The deadline is checked before every dispatch. With the default it is 10000 ms after
            // the call.
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (!display.readAndDispatch()) {
                // The timer wakes sleep() within 50 ms, so the condition and deadline are checked
                // again even when no events arrive.
                display.timerExec(50, () -> { });
                display.sleep();
            }
        }
    }
}
