package com.ca.lisa.vse.manager.ui.tests;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import com.ca.devtest.vse.manager.client.VSEManagerClient;
import com.ca.lisa.vse.manager.services.IVSEManagerClientService;
import com.ca.lisa.vse.manager.ui.Messages;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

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

    /** A stand-in registry started on a free port with the data of registry.json. */
    public static RegistryStandIn startRegistry() throws IOException {
        try (InputStream in = TestSupport.class.getResourceAsStream("/registry.json")) {
            RegistryStandIn registry = new RegistryStandIn(0, USER, PASSWORD,
                    new String(in.readAllBytes(), StandardCharsets.UTF_8));
            registry.start();
            return registry;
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
        VSEManagerClient before = clientService().getCurrentClient();
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null,
                "com.ca.lisa.vse.manager.ui.preferencePage", null, null);
        dialog.setBlockOnOpen(false);
        dialog.open();
        PreferencePage page = (PreferencePage) dialog.getSelectedPage();
        text(page.getControl(), Messages.VSEManagerPreferencePage_restAPIUrlFormat).setText(url);
        text(page.getControl(), Messages.VSEManagerPreferencePage_userNameACLHintMessage).setText(user);
        text(page.getControl(), Messages.VSEManagerPreferencePage_passwordACLHintMessage).setText(password);
        assertTrue(page.performOk());
        dialog.close();
        waitFor(() -> clientService().getCurrentClient() != before);
    }

    /** The text field showing the given hint. */
    public static Text text(Control control, String hint) {
        if (control instanceof Text && hint.equals(((Text) control).getMessage())) {
            return (Text) control;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                Text text = text(child, hint);
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    public static IViewPart showView() throws Exception {
        return page().showView(VIEW_ID);
    }

    public static TreeViewer viewer(IViewPart view) {
        return (TreeViewer) view.getSite().getSelectionProvider();
    }

    /** Runs the event loop until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        Display display = Display.getCurrent();
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (!display.readAndDispatch()) {
                display.timerExec(50, () -> { });
                display.sleep();
            }
        }
    }
}
