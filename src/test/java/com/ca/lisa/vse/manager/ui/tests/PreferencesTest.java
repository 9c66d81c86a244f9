/*
 * Tests the preference page and what its settings drive: loading and saving settings, Test
 * Settings, Validate SSL Config, keystore checks, an HTTPS registry and console logging of HTTP
 * traffic. Two keystores, JKS and PKCS12, are made once with the JDK's keytool. Each test opens
 * the modal preference dialog through the view's preferences command and acts on it from a display
 * timer, which fires inside the dialog's event loop. Tests that change the registry, keystore or
 * logging settings set them back in finally blocks for the tests that follow.
 */
package com.ca.lisa.vse.manager.ui.tests;

import static com.ca.lisa.vse.manager.ui.tests.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import com.ca.lisa.platform.ui.dialogs.AbstractDetailsDialog;
import com.ca.lisa.vse.manager.ui.Messages;
import com.ca.lisa.vse.manager.ui.internal.VSEManagerUIPlugin;
import com.ca.lisa.vse.manager.ui.jobs.EventUtils;
import com.ca.lisa.vse.manager.ui.utils.widget.KeystoreDetailsGroup;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.RegistryStandIn;

/** The preference page, Test Settings, Validate SSL Config, HTTPS and console logging. */
public class PreferencesTest {

    private static File jks;

    private static File pkcs12;

    @BeforeClass
    public static void open() throws Exception {
        openView();
        jks = keystore("JKS");
        pkcs12 = keystore("PKCS12");
    }

    @AfterClass
    public static void close() {
        closeView();
    }

    /** A keystore with the key "vse" for 127.0.0.1, made with keytool; store and key password "secret1". */
    private static File keystore(String type) throws Exception {
        // Only the unique name is kept; the file is deleted so keytool creates the store itself.
        File file = File.createTempFile("vse", "." + type.toLowerCase());
        file.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias",
                "vse", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-validity", "2", "-storetype", type, "-keystore", file.getPath(), "-storepass", "secret1", "-keypass",
                "secret1").inheritIO().start();
        // Exit code 0 means the store was written.
        assertEquals(0, keytool.waitFor());
        return file;
    }

    /** Opens the page with the view toolbar's Preferences button and runs the action on its dialog. */
    private static void onPreferencePage(Consumer<Shell> action) throws Exception {
        Shell workbench = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        // Shells open beforehand are ignored when looking for the dialog.
        List<Shell> before = Arrays.asList(workbench.getDisplay().getShells());
        page().activate(page().findView(VIEW_ID));
        boolean[] done = new boolean[1];
        // The timer polls every 100 ms; the assertion after executeCommand relies on the dialog
        // having been handled before the command returns.
        workbench.getDisplay().timerExec(100, new Runnable() {
            public void run() {
                for (Shell shell : workbench.getDisplay().getShells()) {
                    // The dialog is recognised by its REST URL field.
                    if (!before.contains(shell) && shell.isVisible()
                            && text(shell, Messages.VSEManagerPreferencePage_restAPIUrlFormat) != null) {
                        action.accept(shell);
                        done[0] = true;
                        // OK may already have closed the dialog, so it is closed only if still
                        // alive.
                        if (!shell.isDisposed()) {
                            shell.close();
                        }
                        return;
                    }
                }
                // Not found yet, so check again in 100 ms.
                workbench.getDisplay().timerExec(100, this);
            }
        });
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(
                "com.ca.lisa.vse.manager.ui.preferences", null);
        assertTrue(done[0]);
    }

    /** Types the settings into the page's fields. */
    private static void type(Shell shell, String url, String user, String password) {
        // Each field is looked up by its message constant.
        text(shell, Messages.VSEManagerPreferencePage_restAPIUrlFormat).setText(url);
        text(shell, Messages.VSEManagerPreferencePage_userNameACLHintMessage).setText(user);
        text(shell, Messages.VSEManagerPreferencePage_passwordACLHintMessage).setText(password);
    }

    /** Presses a button that opens a details dialog and returns the dialog's message and details. */
    private static String[] details(Shell shell, String button) {
        // Slot 0 gets the dialog message, slot 1 the title and details text, or an empty string
        // when the dialog has no details.
        String[] result = new String[2];
        Shell[] dialog = new Shell[1];
        List<Shell> before = Arrays.asList(shell.getDisplay().getShells());
        shell.getDisplay().timerExec(100, new Runnable() {
            public void run() {
                for (Shell candidate : shell.getDisplay().getShells()) {
                    if (!before.contains(candidate) && candidate.isVisible()
                            && candidate.getData() instanceof AbstractDetailsDialog) {
                        dialog[0] = candidate;
                        // The first label with text is taken as the message.
                        result[0] = find(candidate, Label.class, l -> !l.getText().isEmpty()).getText();
                        Text text = null;
                        // Details are read only when a Show Details button exists, after pressing
                        // it.
                        if (find(candidate, Button.class, b -> IDialogConstants.SHOW_DETAILS_LABEL.equals(b.getText())) != null) {
                            press(candidate, IDialogConstants.SHOW_DETAILS_LABEL);
                            text = find(candidate, Text.class, t -> true);
                        }
                        // For example, title T and details D give T, a line break and D.
                        result[1] = text == null ? "" : candidate.getText() + "\n" + text.getText();
                        candidate.close();
                        return;
                    }
                }
                shell.getDisplay().timerExec(100, this);
            }
        });
        press(shell, button);
        // Waits until the timer has seen and closed the dialog, in case the button does not block
        // while it is open.
        waitFor(() -> dialog[0] != null);
        return result;
    }

    /** The page loads the stored settings and defaults; OK rebuilds the client and the view follows. */
    @Test
    public void pageLoadsSettingsAndOkMakesTheViewFollowTheNewRegistry() throws Exception {
        // A second registry with its own credentials and one VSE named OTHER, to tell the two
        // apart in the view.
        RegistryStandIn other = new RegistryStandIn(0, "other", "pw", "{\"vses\":[{\"name\":\"OTHER\",\"services\":[]}]}");
        other.start();
        try {
            onPreferencePage(shell -> {
                assertEquals(url(), text(shell, Messages.VSEManagerPreferencePage_restAPIUrlFormat).getText());
                assertEquals(USER, text(shell, Messages.VSEManagerPreferencePage_userNameACLHintMessage).getText());
                Button save = find(shell, Button.class, b -> Messages.VSEManagerPreferencePage_saveColumnPositions.equals(b.getText()));
                // Save column positions is expected to be on by default.
                assertTrue(save.getSelection());
                type(shell, "http://127.0.0.1:" + other.getPort(), "other", "pw");
                // OK replaces the client, so the test waits until the service hands out a
                // different instance.
                Object before = clientService().getCurrentClient();
                shell.getDefaultButton().notifyListeners(SWT.Selection, null);
                waitFor(() -> clientService().getCurrentClient() != before);
            });
            // The view is refreshed by hand and must then show the single OTHER row.
            EventUtils.requestUpdateServices(true);
            waitFor(() -> viewer.getTree().getItemCount() == 1 && "OTHER".equals(viewer.getTree().getItem(0).getText(0)));
        } finally {
            other.stop();
            // Points back at the shared registry, refreshes and waits for its two VSEs, expanding
            // them again for the tests that follow.
            configure(url(), USER, PASSWORD);
            EventUtils.requestUpdateServices(true);
            waitFor(() -> viewer.getTree().getItemCount() == 2);
            viewer.expandAll();
        }
    }

    /** Test Settings tries the typed settings and shows the outcome with the HTTP log, or the error. */
    @Test
    public void testSettingsReportsSuccessFailureAndErrors() throws Exception {
        // Three tries in one dialog: right settings, a wrong password and a port with no registry,
        // expected to give 200, 401 and a ConnectException in the details.
        List<String[]> results = new ArrayList<>();
        onPreferencePage(shell -> {
            type(shell, url(), USER, PASSWORD);
            results.add(details(shell, Messages.VSEManagerPreferencePage_testSettingsButtonLabel));
            type(shell, url(), USER, "wrong");
            results.add(details(shell, Messages.VSEManagerPreferencePage_testSettingsButtonLabel));
            type(shell, "http://127.0.0.1:1", USER, PASSWORD);
            results.add(details(shell, Messages.VSEManagerPreferencePage_testSettingsButtonLabel));
        });
        assertEquals(Messages.VSEManagerPreferencePage_connectionSuccessfulMessage, results.get(0)[0]);
        assertTrue(results.get(0)[1].contains("200"));
        assertEquals(Messages.VSEManagerPreferencePage_connectionUnsuccessfulMessage, results.get(1)[0]);
        assertTrue(results.get(1)[1].contains("401"));
        assertEquals(Messages.VSEManagerPreferencePage_errorValidatingSettingsMessage, results.get(2)[0]);
        assertTrue(results.get(2)[1].contains("ConnectException"));
    }

    /** Validate SSL Config accepts the right alias of a JKS keystore for the registry key, the VS key and both. */
    @Test
    public void validateSslConfigForRegistryKeyVsKeyAndBoth() throws Exception {
        List<String[]> results = new ArrayList<>();
        onPreferencePage(shell -> {
            KeystoreDetailsGroup group = find(shell, KeystoreDetailsGroup.class, g -> true);
            group.getKeystoreFileText().setText(jks.getPath());
            group.getKeystorePasswordText().setText("secret1");
            group.getRegistrySSLKeyAliasText().setText("vse");
            group.getRegistrySSLKeyPasswordText().setText("secret1");
            // Registry key alias vse with the store's password is expected to pass.
            results.add(details(shell, Messages.VSEManagerPreferencePage_validateSSLConfigButtonLabel));
            // A VS alias absent from the store fails, and the details name the VS SSL section.
            group.getVsSSLKeyAliasText().setText("nokey");
            group.getVsSSLKeyPasswordText().setText("secret1");
            results.add(details(shell, Messages.VSEManagerPreferencePage_validateSSLConfigButtonLabel));
            // With the registry key fields empty and only the VS alias set to vse, validation
            // passes again.
            group.getRegistrySSLKeyAliasText().setText("");
            group.getRegistrySSLKeyPasswordText().setText("");
            group.getVsSSLKeyAliasText().setText("vse");
            results.add(details(shell, Messages.VSEManagerPreferencePage_validateSSLConfigButtonLabel));
        });
        assertEquals(Messages.VSEManagerPreferencePage_validationSuccessfulMessage, results.get(0)[0]);
        assertEquals(Messages.VSEManagerPreferencePage_validationUnsuccessfulMessage, results.get(1)[0]);
        assertTrue(results.get(1)[1].contains(Messages.VSEManagerPreferencePage_vsSSLDetails + " : "
                + Messages.VSEManagerPreferencePage_errorValidatingKeyAliasMessage));
        assertEquals(Messages.VSEManagerPreferencePage_validationSuccessfulMessage, results.get(2)[0]);
    }

    /** The keystore check of JKS and PKCS12 stores: right alias, wrong alias, missing file, empty fields. */
    @Test
    public void keystoreCheckRules() throws Exception {
        onPreferencePage(shell -> {
            KeystoreDetailsGroup group = find(shell, KeystoreDetailsGroup.class, g -> true);
            // The check returns a list: true alone on success, or false with the message.
            assertEquals(Arrays.asList(true), group.getValidateSSLConfigResult(pkcs12.getPath(), "secret1", "vse", "secret1"));
            assertEquals(Arrays.asList(false, Messages.VSEManagerPreferencePage_errorValidatingKeyAliasMessage),
                    group.getValidateSSLConfigResult(pkcs12.getPath(), "secret1", "other", "secret1"));
            // A missing file gives a message starting with keystoreFileDoesNotExists; only the
            // start is compared.
            assertTrue(group.getValidateSSLConfigResult("/no/such.jks", "secret1", "vse", "secret1").get(1).toString()
                    .startsWith(Messages.VSEManagerPreferencePage_keystoreFileDoesNotExists));
            // An empty store password counts as a missing detail.
            assertEquals(Arrays.asList(false, Messages.VSEManagerPreferencePage_missingKeystoreDetailToValidate),
                    group.getValidateSSLConfigResult(jks.getPath(), "", "vse", "secret1"));
        });
    }

    /** The registry over HTTPS: the client and Test Settings reach it with the keystore and the registry key. */
    @Test
    public void reachesRegistryOverHttpsWithTheKeystore() throws Exception {
        // This registry serves HTTPS with the key from the JKS store, so the same store and alias
        // must work on the client side.
        RegistryStandIn https = new RegistryStandIn(0, USER, PASSWORD, registryData(), jks.getPath(), "secret1");
        https.start();
        String httpsUrl = "https://127.0.0.1:" + https.getPort();
        try {
            String[][] result = new String[1][];
            onPreferencePage(shell -> {
                type(shell, httpsUrl, USER, PASSWORD);
                KeystoreDetailsGroup group = find(shell, KeystoreDetailsGroup.class, g -> true);
                group.getKeystoreFileText().setText(jks.getPath());
                group.getKeystorePasswordText().setText("secret1");
                group.getRegistrySSLKeyAliasText().setText("vse");
                group.getRegistrySSLKeyPasswordText().setText("secret1");
                // Test Settings runs on the typed values before OK saves them.
                result[0] = details(shell, Messages.VSEManagerPreferencePage_testSettingsButtonLabel);
                Object before = clientService().getCurrentClient();
                shell.getDefaultButton().notifyListeners(SWT.Selection, null);
                waitFor(() -> clientService().getCurrentClient() != before);
            });
            assertEquals(Messages.VSEManagerPreferencePage_connectionSuccessfulMessage, result[0][0]);
            // The rebuilt client reads the two VSEs of the registry data over HTTPS.
            assertEquals(2, clientService().getCurrentClient().getVseList().getVseList().size());
        } finally {
            https.stop();
            // Clears the four keystore fields and restores the plain HTTP settings through the
            // page, so later tests use no keystore.
            onPreferencePage(shell -> {
                KeystoreDetailsGroup group = find(shell, KeystoreDetailsGroup.class, g -> true);
                for (Text text : new Text[] { group.getKeystoreFileText(), group.getKeystorePasswordText(),
                        group.getRegistrySSLKeyAliasText(), group.getRegistrySSLKeyPasswordText() }) {
                    text.setText("");
                }
                type(shell, url(), USER, PASSWORD);
                Object before = clientService().getCurrentClient();
                shell.getDefaultButton().notifyListeners(SWT.Selection, null);
                waitFor(() -> clientService().getCurrentClient() != before);
            });
        }
    }

    /** With Log to console on, the HTTP traffic shows in the VSE Manager console; off, nothing is written. */
    @Test
    public void logsHttpTrafficToTheConsoleOnlyWhenOn() throws Exception {
        // Written straight to the plug-in's preference store under logToConsole.
        VSEManagerUIPlugin.getDefault().getPreferenceStore().setValue("logToConsole", true);
        try {
            jobResult(com.ca.lisa.vse.manager.ui.jobs.UpdateServicesJob.class, () -> EventUtils.requestUpdateServices(true));
            // The console may not exist yet, so it is checked for null before reading; the request
            // line and the end marker must both appear.
            waitFor(() -> console() != null && console().getDocument().get().contains("GET " + url())
                    && console().getDocument().get().contains("<-- END HTTP"));
        } finally {
            VSEManagerUIPlugin.getDefault().getPreferenceStore().setValue("logToConsole", false);
        }
        // A one-second pause lets late output of the first refresh reach the console before its
        // length is taken.
        long settle = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settle);
        int length = console().getDocument().getLength();
        jobResult(com.ca.lisa.vse.manager.ui.jobs.UpdateServicesJob.class, () -> EventUtils.requestUpdateServices(true));
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        // With logging off, a second refresh leaves the console length unchanged.
        assertEquals(length, console().getDocument().getLength());
    }

    private static TextConsole console() {
        // The console is found by its name VSE Manager; null is returned when none exists yet.
        for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
            if ("VSE Manager".equals(console.getName())) {
                return (TextConsole) console;
            }
        }
        return null;
    }
}
