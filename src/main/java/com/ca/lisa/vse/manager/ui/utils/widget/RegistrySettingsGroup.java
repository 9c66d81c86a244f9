/*
 * Builds the registry connection section of the preferences UI and runs the connection test behind
 * its button. The section is a three-column grid holding URL, user name and masked password fields
 * plus a test button. validateSettings builds a REST client for the entered URL with an HTTP
 * logging interceptor attached. It sends one authenticate call on a background thread under a
 * cancelable progress dialog, then shows the outcome and the captured HTTP log in a DetailsDialog
 * on the UI thread. Exceptions on that path go to displayException, which writes them to the
 * plug-in log and shows their stack trace; the button's listener is attached by
 * VSEManagerComposite, not here.
 */
package com.ca.lisa.vse.manager.ui.utils.widget;

import com.ca.devtest.vse.manager.client.RegistrySSLConfig;
import com.ca.devtest.vse.manager.client.ServiceHelper;
import com.ca.devtest.vse.manager.client.VSEManagerClientDelegate;
import com.ca.lisa.vse.manager.ui.Messages;
import com.ca.lisa.vse.manager.ui.internal.VSEManagerUIPlugin;
import com.ca.lisa.vse.manager.ui.preferences.DetailsDialog;
import com.ca.lisa.vse.manager.ui.preferences.StringBuilderLogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 
 * Group that has the following controls:<br>
 * <ul>
 * <li>Registry URL text
 * <li>User name decorated text
 * <li>Password decorated text (with mask (*))
 * <li>Test settings button
 * </ul>
 * Uses {@link VSEManagerUIBuilder} to instantiate the controls.
 * Labels are left-aligned in the first column; the other controls span the remaining two of the 3 columns.
 *
 */
public class RegistrySettingsGroup extends Group {
    
    /**
     * Used as the grey hint text of the empty URL field, not as a default value; the field itself
     * starts empty.
     */
    private static final String REGISTRY_URL_FORMAT = Messages.VSEManagerPreferencePage_restAPIUrlFormat;

    // -----------------------------------------------------------------------
    // Fields
    // -----------------------------------------------------------------------

    private Text urlText;

    /**
     * Plain, unmasked field; its text at click time becomes the username argument of
     * validateSettings.
     */
    private Text usernameText;

    /**
     * Masked with '*' in the constructor; the echo char changes only what is displayed, and
     * getText() still returns the typed password.
     */
    private Text passwordText;

    /**
     * No listener is added to this button here; VSEManagerComposite attaches the selection
     * listener that calls validateSettings.
     */
    private Button testConnectionButton;


    // -----------------------------------------------------------------------
    // Constructors
    // -----------------------------------------------------------------------




    public RegistrySettingsGroup(Composite parent) {
        super(parent, SWT.NONE);
        setText(Messages.VSEManagerPreferencePage_registrySettings);
        // Fills and grabs horizontal space; an owner that applies its own layout data, as
        // VSEManagerComposite does, replaces this.
        GridData gridDataAllHorizontalSlots = new GridData(SWT.FILL, SWT.TOP, true, false);
        setLayoutData(gridDataAllHorizontalSlots);
        // Three columns: each row is a one-column label followed by a control spanning the other
        // two, e.g. the URL label in column 1 and the URL text in columns 2 and 3.
        GridLayout layout = new GridLayout(3, false);
        setLayout(layout);
        // create url label text
        new VSEManagerUIBuilder<Label>(VSEManagerComponentFactory.getLabel(this)).alignLeft().text(Messages.VSEManagerPreferencePage_registryURL);
        // create url text
        urlText = new VSEManagerUIBuilder<Text>(VSEManagerComponentFactory.getText(this, Messages.VSEManagerPreferencePage_registryToolTip, // tool-tip
                                                                                                                                                               REGISTRY_URL_FORMAT))// text-visible-when-no-value
                                                                                                                                                                                    .alignFillCombined(2)
                                                                                                                                                                                    .control();
        
        new VSEManagerUIBuilder<Label>(VSEManagerComponentFactory.getLabel(this)).alignLeft().text(Messages.VSEManagerPreferencePage_userName);
        // create user name
        usernameText = new VSEManagerUIBuilder<Text>(VSEManagerComponentFactory.getText(this,
                Messages.VSEManagerPreferencePage_userNameToolTip, // tool-tip
                Messages.VSEManagerPreferencePage_userNameACLHintMessage)).alignFillCombined(2).control(); // text-visible-when-no-value
        
        new VSEManagerUIBuilder<Label>(VSEManagerComponentFactory.getLabel(this)).alignLeft().text(Messages.VSEManagerPreferencePage_password);
        // create password
        passwordText = new VSEManagerUIBuilder<Text>(VSEManagerComponentFactory.getText(this,
                Messages.VSEManagerPreferencePage_passwordToolTop, // tool-tip
                Messages.VSEManagerPreferencePage_passwordACLHintMessage)).alignFillCombined(2).control(); // text-visible-when-no-value
        passwordText.setEchoChar('*');
        
        // create label for left occupation part
        Label labelForOccupation = new VSEManagerUIBuilder<Label>(VSEManagerComponentFactory.getLabel(this)).alignFillCombined(2).control();
        // A hidden control still takes its two cells in GridLayout, so the button lands in column
        // 3 under the text fields; without this label the button would move to column 1.
        labelForOccupation.setVisible(false);
        // create test connections
        testConnectionButton = new VSEManagerUIBuilder<Button>(VSEManagerComponentFactory.getButton(this)).alignLeft()
                                                                                    .text(Messages.VSEManagerPreferencePage_testSettingsButtonLabel).control();
        
    }



    // -----------------------------------------------------------------------
    // Public methods
    // -----------------------------------------------------------------------
    @Override
    protected void checkSubclass() {
        // allow subclassing
    }

    /**
     * Delegates straight to Group; no child control is enabled or disabled individually here.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @Override
    public void dispose() {

        super.dispose();
    }


    /**
     * Execute a test connection and display a dialog with the results.
     *
     * @param baseUrl The registry URL.
     *
     * @param username The username.
     *
     * @param password The password for the <code>username</code>.
     *
     * @param regSSLConfig The SSL configuration used for the connection.
     *
     * @param shell The shell that will be used for the modal progress dialog.
     */
    public void validateSettings(final String baseUrl, final String username, final String password, final RegistrySSLConfig regSSLConfig, final Shell shell) {

        // Receives the text the logging interceptor writes for the request and response; read
        // later as the details of the result dialog.
        final StringBuilderLogger logger = new StringBuilderLogger();

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logger);
        // BODY level logs request and response lines, headers and bodies, so the details show the
        // whole exchange.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        final Interceptor[] listeners = new Interceptor[] { loggingInterceptor };

        // Runs off the UI thread because dialog.run is forked, so widgets are not touched directly
        // here; the result goes back through Display.asyncExec.
        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                try {
                    String taskMessage = String.format(Messages.VSEManagerPreferencePage_authenticatingTaskMessage, baseUrl);
                    // UNKNOWN total work gives an indeterminate progress bar, since the length of
                    // the call cannot be measured in steps.
                    monitor.beginTask(taskMessage, IProgressMonitor.UNKNOWN);

                    // The client is bound to baseUrl and to regSSLConfig, which is null when the
                    // caller has no keystore values to pass.
                    VSEManagerClientDelegate service = (VSEManagerClientDelegate) ServiceHelper.createService(VSEManagerClientDelegate.class, baseUrl, regSSLConfig,
                            null, null, listeners);

                    // Only creates the Retrofit call object; no request is sent until execute()
                    // below.
                    Call<ResponseBody> authenticateCall = service.authenticate(username, password);

                    // if monitor has been cancelled we do nothing - call shouldn't have been made at this point but check again in case it has been
                    if (monitor.isCanceled()) {
                        return;
                    }

                    // this blocks
                    final Response<ResponseBody> authenticateResponse = authenticateCall.execute();

                    // if monitor has been cancelled we do nothing
                    if (monitor.isCanceled()) {
                        return;
                    }

                    // asyncExec queues the dialog on the UI thread and returns at once, so the
                    // worker reaches monitor.done() and the progress dialog can close while the
                    // result dialog opens.
                    Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {

                            String title = String.format(Messages.VSEManagerPreferencePage_authenticatingTaskTitle, baseUrl);

                            // isSuccessful is true only for HTTP codes 200 to 299; e.g. a 401 for
                            // wrong credentials shows the error icon and the unsuccessful message
                            // rather than going to displayException.
                            boolean successful = authenticateResponse.isSuccessful();

                            Image messageImage = shell.getDisplay().getSystemImage(successful ? SWT.ICON_INFORMATION : SWT.ICON_ERROR);

                            String msg = successful ? Messages.VSEManagerPreferencePage_connectionSuccessfulMessage : Messages.VSEManagerPreferencePage_connectionUnsuccessfulMessage;

                            // Read on the UI thread after execute() has returned, so it holds
                            // everything the interceptor logged for the exchange.
                            String details = logger.getLogMessages();

                            DetailsDialog dialog = new DetailsDialog(shell, title, messageImage, msg, details);

                            dialog.open();
                        }
                    });

                    monitor.done();
                } catch (Exception e) {
                    // I/O failures thrown by execute(), such as a refused connection or an SSL
                    // handshake error, land here on the worker thread, which is why
                    // displayException marshals its dialog to the UI thread.
                    displayException(baseUrl, shell, e);
                }
            }
        };

        ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
        try {
            // fork=true runs the runnable in a separate thread; cancelable=true shows a Cancel
            // button, which only sets the monitor flag checked before and after execute().
            dialog.run(true, true, runnable);
        } catch (InvocationTargetException e) {
            // These handlers run on the UI thread, where syncExec in displayException runs its
            // dialog immediately.
            displayException(baseUrl, shell, e);
        } catch (InterruptedException e) {
            displayException(baseUrl, shell, e);
        }
    }

    /**
     * Called from both the worker and the UI thread: syncExec blocks the caller until the dialog
     * has run, and on the UI thread it runs the Runnable at once.
     */
    private void displayException(final String baseUrl, final Shell shell, final Exception e) {
        final String errorMessage = Messages.VSEManagerPreferencePage_errorValidatingSettingsMessage;

        // log the exception
        IStatus status = new Status(IStatus.ERROR, "com.ca.lisa.vse.manager.ui", errorMessage, e);
        // Records the error together with its exception in the plug-in's log, so it outlasts the
        // dialog.
        VSEManagerUIPlugin.getDefault().getLog().log(status);

        // show an error message
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        // The full stack trace, not just the message, becomes the details text of the dialog.
        e.printStackTrace(pw);

        final String details = sw.toString();

        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {

                String title = String.format(Messages.VSEManagerPreferencePage_authenticatingTaskTitle, baseUrl);

                Image messageImage = shell.getDisplay().getSystemImage(SWT.ICON_ERROR);

                DetailsDialog dialog = new DetailsDialog(shell, title, messageImage, errorMessage, details);

                dialog.open();
            }
        });
    }

    public Text getUrlText() {
        return urlText;
    }

    /**
     * Replaces only the reference; the control built in the constructor stays in the group, but
     * VSEManagerComposite's listener reads whichever Text this field holds at click time.
     */
    public void setUrlText(Text urlText) {
        this.urlText = urlText;
    }

    public Text getUsernameText() {
        return usernameText;
    }

    public void setUsernameText(Text usernameText) {
        this.usernameText = usernameText;
    }

    public Text getPasswordText() {
        return passwordText;
    }

    public void setPasswordText(Text passwordText) {
        this.passwordText = passwordText;
    }

    public Button getTestConnectionButton() {
        return testConnectionButton;
    }

    /**
     * A replacement button does not receive the listener VSEManagerComposite attached to the
     * original one at construction.
     */
    public void setTestConnectionButton(Button testConnectionButton) {
        this.testConnectionButton = testConnectionButton;
    }
}
