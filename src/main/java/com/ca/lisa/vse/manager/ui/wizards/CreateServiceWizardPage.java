/*
 * Builds a three-column wizard page that gathers the inputs for creating a virtual service: a
 * target VSE chosen from a list fetched through the manager client, a directory or single file, a
 * model name, an optional port and an SSL flag. The selectionType string switches the labels,
 * tooltips, browse dialog and page message between file mode ("file") and directory mode. When the
 * chosen location holds serviceProperties.xml, the model name is read from it, and the field is
 * disabled if that file cannot be read or written. Field decorations and the page error message
 * share state: isPageComplete depends only on the error message, and helpers use getModelNameError
 * to restore an unreadable-file error after other fields clear theirs. createControl must run
 * before loadCurrentVSEs or the getters, since they use the widgets it creates.
 */
package com.ca.lisa.vse.manager.ui.wizards;

import com.ca.devtest.vse.manager.client.VSEManagerClient;
import com.ca.lisa.platform.ui.dialogs.ExceptionDetailsDialog;
import com.ca.lisa.vse.manager.ui.Messages;
import com.ca.lisa.vse.manager.ui.internal.VSEManagerUIPlugin;
import com.ca.lisa.vse.manager.ui.utils.CreateServiceWizardFieldValidator;
import com.itko.lisa.invoke.api.coordinator.ResponseLink;
import com.itko.lisa.invoke.api.coordinator.VseList;
import com.itko.lisa.invoke.api.coordinator.VseResponse;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * This holds the wizard page for creating a virtual service.
 */
public class CreateServiceWizardPage extends WizardPage {

    private static final String CREATE_VIRTUAL_SERVICE_TITLE = Messages.CreateServiceWizardPage_title;

    private static final String CREATE_VIRTUAL_SERVICE_MSG = Messages.CreateServiceWizardPage_description;
    
    private static final String CREATE_VIRTUAL_SERVICE_SWAGGER_MSG = Messages.CreateServiceWizardPage_swagger_description;

    /**
     * Prefix for the data keys stored on the VSE combo, one per VSE name; a VSE named "A" is
     * stored under this prefix followed by "A", holding its server name.
     */
    private static final String VSE_MANAGER_WEB_TARGET_PREFIX = "com.ca.lisa.vse.manager.webTarget.";

    private static final String NAME_ELEMENT = "name";

    /**
     * Maps each VSE display name to the server name derived from its web target. It is replaced as
     * a whole on each non-empty load in a background thread, then read on the UI thread by the
     * posted runnable and by getWebTarget().
     */
    private Map<String, String> vseNameMap;

    private VSEManagerClient client;

    private Combo vseCombo;

    private Text modelText;

    /**
     * Set by the constructor and by the browse button, and used as the parent when looking for
     * serviceProperties.xml. In file mode it holds the chosen file's path, and a null value makes
     * that lookup resolve relative to the working directory.
     */
    private File directory;
    
    /**
     * Compared with "file" to choose file mode; any other value gives directory mode.
     */
    private String selectionType;

    private Text directoryText;
    
    private ControlDecoration vseDecoration;

    private ControlDecoration modelNameDecoration;

    private ControlDecoration portDecoration;

    /**
     * Cached decoration images; createControl widens a field's indent by an image's width only if
     * that image is already set when the field is laid out.
     */
    private Image vseDecoratorImage;

    private Image modelNameDecoratorImage;

    private Image portDecoratorImage;

    private Text portText;

    private Button useSSLCheckbox;

    private CreateServiceWizardFieldValidator validator;

    /**
     * Creates the page.
     */
    public CreateServiceWizardPage(String pageName, VSEManagerClient client, File directory, String selectionType) {
        super(pageName);
        this.client = client;
        this.directory = directory;
        this.selectionType = selectionType;
        setTitle(CREATE_VIRTUAL_SERVICE_TITLE);
        // The message depends on selectionType, so selectionType must be non-null here and in
        // every later check.
        setMessageBasedOnSelectionType();
        validator = new CreateServiceWizardFieldValidator();
    }

    @Override
    /**
     * {@inheritDoc}
     */
    public void createControl(Composite parent) {
        Composite container = createDefaultComposite(parent);
        // The container is registered as the page control before its children are added.
        setControl(container);

        //VSE drop-down:
        Label vseLabel = new Label(container, SWT.NONE);
        vseLabel.setText(Messages.CreateServiceWizardPage_targetVSEText);
        GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        vseLabel.setLayoutData(gd);
        
        // Read-only, so the combo text is either empty or one of the loaded names, which lets
        // getWebTarget() look it up in vseNameMap. It stays empty until the load button is
        // pressed.
        vseCombo = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
        gd = new GridData(GridData.FILL, SWT.CENTER, true, false);
        vseCombo.setLayoutData(gd);
        // Anchored at the top leading corner; it stays hidden until updateVSEDecoration shows it.
        vseDecoration = new ControlDecoration(vseCombo, SWT.TOP | SWT.LEAD);

        if(vseDecoratorImage != null)
            gd.horizontalIndent = vseDecoratorImage.getBounds().width;

        //Load button
        Button loadButton = new Button(container, SWT.PUSH);
        loadButton.setText(Messages.CreateServiceWizardPage_loadVSEText);
        loadButton.setToolTipText(Messages.CreateServiceWizardPage_loadVSEToolTip);
        gd = new GridData(GridData.FILL, SWT.CENTER, false, false);
        loadButton.setLayoutData(gd);
        
        loadButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // VSEs are fetched only on demand; the combo is not filled when the page is
                // created.
                loadCurrentVSEs();
            }
        });

        //Directory or file selection
        Label directoryLabel = new Label(container, SWT.NONE);
        // File mode changes only the label here, but the browse button also opens a file dialog
        // instead of a directory dialog.
        if(selectionType.equals("file")) {
        	directoryLabel.setText(Messages.CreateServiceWizardPage_swagger_directoryText);
        } else {
        	directoryLabel.setText(Messages.CreateServiceWizardPage_directoryText);
        }
        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        directoryLabel.setLayoutData(gd);

        directoryText = new Text(container, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.FILL, SWT.CENTER, true, false);
        directoryText.setLayoutData(gd);
        // Prefills the path when a directory was passed to the constructor.
        if(directory != null) directoryText.setText(directory.getAbsolutePath());

        Button browseButton = new Button(container, SWT.PUSH);
        browseButton.setText(Messages.CreateServiceWizardPage_browseText);
        if(selectionType.equals("file")) {
        	browseButton.setToolTipText(Messages.CreateServiceWizardPage_swagger_browseToolTip);
        } else {
        	browseButton.setToolTipText(Messages.CreateServiceWizardPage_browseToolTip);
        }
        gd = new GridData(GridData.FILL, SWT.CENTER, false, false);
        browseButton.setLayoutData(gd);

        browseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                String directoryPath;
                if(selectionType.equals("file")) {
                	FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
                	// One filter entry lists three patterns separated by semicolons, so .yaml,
                	// .json and .yml files appear together.
                	dialog.setFilterExtensions(new String [] {"*.yaml;*.json;*.yml"} );
                	dialog.setFilterPath(directoryText.getText());
                	directoryPath = dialog.open();
                } else {
                	DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.OPEN);
	                dialog.setFilterPath(directoryText.getText());
	                directoryPath = dialog.open();
                }
                // The dialog returns null on cancel, which leaves the text and the directory field
                // unchanged. Only browsing updates the directory field and re-checks the
                // properties file; typing in the text field changes what getDirectory returns but
                // neither of these.
                if (directoryPath != null) {
                    directoryText.setText(directoryPath);
                    directory = new File(directoryPath);
                    // Re-checks serviceProperties.xml at the new location, which may fill, disable
                    // or re-enable the model name field.
                    updateModelNameDecoration(modelNameDecoration);
                }
            }
        });

        //Model name
        Label modelNameLabel = new Label(container, SWT.NONE);
        modelNameLabel.setText(Messages.CreateServiceWizardPage_modelNameText);
        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        modelNameLabel.setLayoutData(gd);

        modelText = new Text(container, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.FILL, SWT.CENTER, true, false);
        modelNameDecoration =new ControlDecoration(modelText, SWT.TOP | SWT.LEAD);
        // Runs before the indent check below, so an error or warning found at creation sets the
        // image whose width indents the text field.
        updateModelNameDecoration(modelNameDecoration);

        if(modelNameDecoratorImage != null)
            gd.horizontalIndent = modelNameDecoratorImage.getBounds().width;
        modelText.setLayoutData(gd);
        modelText.setMessage(Messages.CreateServiceWizardPage_modelNameHintText);
        
        //Empty label to align port and ssl checkbox
        Label emptyLabelbeforePort =new Label(container, SWT.NONE);
        // Fills the third cell of the model-name row, so the port label starts a new row in the
        // three-column grid.
        emptyLabelbeforePort.setText("");
        emptyLabelbeforePort.setCapture(false);
        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        emptyLabelbeforePort.setLayoutData(gd);

        //Port
        Label portLabel = new Label(container, SWT.NONE);
        portLabel.setText(Messages.CreateServiceWizardPage_portText);
        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        portLabel.setLayoutData(gd);

        portText = new Text(container, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        portText.setLayoutData(gd);
        portText.setToolTipText(Messages.CreateServiceWizardPage_portToolTip);
        // Re-validates on every edit, so the decoration and message follow each keystroke.
        portText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                updatePortDecoration(portDecoration);

            }
        });
        // Created after the listener is added; the listener only fires on later edits, by which
        // time portDecoration is assigned.
        portDecoration = new ControlDecoration(portText, SWT.TOP | SWT.LEAD);

        if(portDecoratorImage != null)
            gd.horizontalIndent = portDecoratorImage.getBounds().width;

        //Empty label to align port and ssl checkbox
        Label emptyLabelbeforeSSL =new Label(container, SWT.NONE);
        // Fills the third cell of the port row, so the SSL label starts a new row.
        emptyLabelbeforeSSL.setText("");
        emptyLabelbeforeSSL.setCapture(false);
        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        emptyLabelbeforeSSL.setLayoutData(gd);
        
        //Use SSL
        Label useSSLLabel = new Label(container, SWT.NONE);
        useSSLLabel.setText(Messages.CreateServiceWizardPage_useSSLText);
        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        useSSLLabel.setLayoutData(gd);

        useSSLCheckbox = new Button(container, SWT.CHECK);
        useSSLCheckbox.setToolTipText(Messages.CreateServiceWizardPage_useSSLToolTip);
        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        useSSLCheckbox.setLayoutData(gd);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    public boolean isPageComplete() {
        // Only the error message counts here. Messages set with setMessage, including those of
        // ERROR type set by the port and VSE checks, leave getErrorMessage unchanged and so do not
        // block completion.
        if(getErrorMessage() == null)
        {
            return true;
        }        
        return false;
    }

    /**
     * Updates the model name decoration
     */
    private void updateModelNameDecoration(ControlDecoration decoration) {
        // Checks four cases in order: the file is missing, unreadable, read-only, or readable and
        // writable. A read-only file, for example, gets a warning decoration and has its name
        // loaded into a disabled field, and the page shows a warning rather than an error.
        File servicePropertiesFile = new File(directory, "serviceProperties.xml");
        if(!servicePropertiesFile.exists()) {
            modelText.setEnabled(true);
            decoration.hide();
            decoration.setDescriptionText(null);
            setErrorMessage(null);
            setMessageBasedOnSelectionType();
        } else if (!servicePropertiesFile.canRead()) {
            // The unreadable case is the only one that sets an error message. Its exact text is
            // stored in the decoration so getModelNameError can detect it later.
            modelNameDecoratorImage =
                            FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR)
                                            .getImage();
            decoration.setImage(modelNameDecoratorImage);
            String text = Messages.CreateServiceWizardPage_errorReadingServicePropertiesFile;
            decoration.setDescriptionText(text);
            decoration.show();
            // The text is cleared because the name cannot be loaded, and the field is disabled so
            // nothing can be typed in its place.
            modelText.setText(""); //$NON-NLS-1$
            modelText.setEnabled(false);
            setErrorMessage(text);
        }
        else if (!servicePropertiesFile.canWrite()) {
            modelNameDecoratorImage =
            FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_WARNING)
                            .getImage();
            decoration.setImage(modelNameDecoratorImage);
            String text = Messages.CreateServiceWizardPage_errorWritingServicePropertiesFile;
            decoration.setDescriptionText(text);
            decoration.show();
            //render read-only
            modelText.setEnabled(false);
            // The field is disabled, but the existing name is still loaded so getModelName returns
            // it.
            updateModelName(servicePropertiesFile);
            setErrorMessage(null);
            setMessage(text, IMessageProvider.WARNING);
        }        
        else {
            modelText.setEnabled(true);
            decoration.setDescriptionText(null);
            decoration.hide();
            updateModelName(servicePropertiesFile);
            setErrorMessage(null);
            setMessageBasedOnSelectionType();
        }
    }
    
    /**
     * Updates the port decoration.
     */
    private void updatePortDecoration(ControlDecoration decoration)
    {

        // An empty port counts as acceptable, so clearing the field hides the decoration.
        if(!isPortEmptyORValid())
        {
            portDecoratorImage = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage();
            decoration.setImage(portDecoratorImage);
            decoration.setDescriptionText(validator.getInvalidPortMsg());
            decoration.show();
            // Shown through setMessage with ERROR type; the page error message is left as it was.
            setMessage(validator.getInvalidPortMsg(), IMessageProvider.ERROR);
        }
        else
        {
            decoration.hide();
            decoration.setDescriptionText(null);
            // Clearing the port error must not drop an unreadable-file error, so that error is
            // restored if the model decoration still holds it, and null is set otherwise.
            setErrorMessage(getModelNameError());
            setMessageBasedOnSelectionType();
        }
    }

    /**
     * Updates the VSE decoration
     * 
     * @param decoration
     *  The decoration that handles the error message
     * @param isNoVSE
     *  If no VSE is selected.
     */
    private void updateVSEDecoration(ControlDecoration decoration, Boolean isNoVSE) {
        // Unboxed, so a null argument would fail here. The error branch sets no page message;
        // getWebTarget() sets it after this call.
        if(isNoVSE)
        {
        	vseDecoratorImage = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage();
            decoration.setImage(vseDecoratorImage);
        	String errText = Messages.CreateServiceWizard_errorNoVSE;
            decoration.setDescriptionText(errText);
            decoration.show();
        }
        else
        {
            decoration.hide();
            decoration.setDescriptionText(null);
            // As with the port, any unreadable-file error is restored rather than cleared.
            setErrorMessage(getModelNameError());
            setMessageBasedOnSelectionType();
        }
    }

    /**
     * @return the error of an unreadable service properties file, which other fields do not clear, or null
     */
    private String getModelNameError() {
        String text = Messages.CreateServiceWizardPage_errorReadingServicePropertiesFile;
        // Compares the decoration's description text, because only the unreadable branch stores
        // this exact text; the other branches store null or the write warning.
        return text.equals(modelNameDecoration.getDescriptionText()) ? text : null;
    }

    /**
     * Updates the model name from service properties file
     */
    private void updateModelName(File servicePropertiesFile) {
        String modelName = loadModelName(servicePropertiesFile);
        if(modelName != null){
            modelText.setText(modelName);
        }        
    }

    /**
     * Loads the model name from the service properties file.
     * 
     * @return String, the model name
     */
    private String loadModelName(File servicePropertiesFile) {
        // Returns null when the root has no direct child named "name" or when parsing fails. For
        // example, a root element holding a name element with text Orders yields "Orders".
        String modelName = null;
        Document document = null;
        try {            
            SAXBuilder builder = new SAXBuilder();  
            // Do not resolve external entities or DTDs
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // Builds the document from the file itself.
            document = builder.build(servicePropertiesFile);
            Element rootNode = document.getRootElement();
            Element name = rootNode.getChild(NAME_ELEMENT);
            if(name != null) {
                modelName = name.getText();
            }
        }
        catch (JDOMException | IOException e) {
            String title = Messages.CreateServiceWizardPage_errorParsingDialogTitle;
            String msg = Messages.CreateServiceWizardPage_errorParsingServicePropertiesFile;
            IStatus status =
                            new Status(IStatus.ERROR, "com.ca.lisa.vse.manager.ui", msg, e);
            VSEManagerUIPlugin.getDefault().getLog().log(status);
            ExceptionDetailsDialog dialog =
                            new ExceptionDetailsDialog(getShell(), title, null, msg, e, VSEManagerUIPlugin.getDefault()
                                            .getBundle());
            dialog.open();
        }
        return modelName;
    }

    /**
     * Creates the default composite.
     * 
     * @return Composite
     *  The composite that is created
     */
    private Composite createDefaultComposite(Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        // Three columns: a label, an input that grabs extra width, and a button or filler label.
        layout.numColumns = 3;
        container.setLayout(layout);

        GridData data = new GridData();
        data.verticalAlignment = GridData.FILL;
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        container.setLayoutData(data);

        return container;
    }

    /**
     * Loads the current available VSE  servers through a Call to the VSE Manager.
     */
    public void loadCurrentVSEs() {

        try {
            // Clears any earlier no-VSE decoration and resets the page messages before fetching.
            updateVSEDecoration(vseDecoration, false);
            // With fork set to true the runnable runs off the UI thread, so every widget change
            // inside it is posted with asyncExec. Cancel is enabled, but the runnable never checks
            // the monitor.
            getWizard().getContainer().run(true, true, new IRunnableWithProgress() {

                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    monitor.beginTask(Messages.CreateServiceWizardPage_loadingVSETaskName, IProgressMonitor.UNKNOWN);
                    try {
                        // Network call to the manager, made on the background thread.
                        VseList vseList = client.getVseList();

                        Collection<VseResponse> vseResponses = vseList.getVseList();
                        // A null or empty list takes the error branch, and the previous vseNameMap
                        // is then left in place.
                        if (vseResponses != null && vseResponses.size() > 0) {

                            vseNameMap = new HashMap<String, String>();
                            for (VseResponse response : vseResponses) {
                                String name = response.getName();
                                String webTarget = getWebTarget(response);
                                // Converts the web target from the "down" link into the server
                                // name kept in the map.
                                webTarget = VSEManagerClient.getVseServerName(webTarget);
                                // Duplicate names overwrite earlier entries, so the combo shows
                                // one item per distinct name.
                                vseNameMap.put(name, webTarget);
                            }

                            Display.getDefault().asyncExec(new Runnable() {
                                @Override
                                public void run() {
                                    // Key order follows the HashMap, not the server's response
                                    // order, so the preselected VSE is whichever key comes first
                                    // there.
                                    String[] vseNames = vseNameMap.keySet().toArray(new String[vseNameMap.size()]);
                                    // Load the names..
                                    vseCombo.setItems(vseNames);
                                    // Safe to index because the non-empty branch always adds at
                                    // least one map entry.
                                    vseCombo.setText(vseNames[0]); //select the first one
                                    for(Map.Entry<String,String> entry : vseNameMap.entrySet()) {
                                        // Stores each server name on the combo under its prefixed
                                        // key, alongside the map.
                                        vseCombo.setData(VSE_MANAGER_WEB_TARGET_PREFIX + entry.getKey(), entry.getValue());
                                    }
                                }
                            });
                        } else    {
                            final String errorText =  Messages.CreateServiceWizardPage_errorNoVSEAvailable;
                            Display.getDefault().asyncExec(new Runnable() {
                                @Override
                                public void run() {
                                    // Empties the combo so getWebTarget() finds no selection, and
                                    // the error message blocks page completion.
                                    vseCombo.setItems(new String[0]);
                                    setErrorMessage(errorText);
                                }
                            });
                        }
                    }
                    catch (IOException e) {
                        // The page can only be updated on the UI thread
                        Display.getDefault().asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                // e is effectively final, so the anonymous runnable can capture
                                // it.
                                displayErrorMessage(e);
                            }
                        });
                    } finally {
                        // Always ends the task, even when the fetch fails.
                        monitor.done();
                    }
                }
            });
        }
        catch (Exception e) {
            // Catches the InvocationTargetException or InterruptedException thrown by run, and
            // anything thrown before it starts.
            displayErrorMessage(e);
        }
    }

    /**
     * Logs the error and shows it at the top of the page.
     */
    private void displayErrorMessage(Exception e) {
        IStatus status =
                        new Status(IStatus.ERROR, "com.ca.lisa.vse.manager.ui",
                                        Messages.CreateServiceWizardPage_errorLoadingVSEs, e);
        VSEManagerUIPlugin.getDefault().getLog().log(status);
        // Prefers the cause, so a wrapped exception shows its inner message. For example, an
        // InvocationTargetException wrapping an IOException with message "Connection refused"
        // shows "Connection refused" followed by the view-log text.
        Throwable t = e.getCause();
        Throwable cause = t == null ? e : t;
        String msg = cause.getLocalizedMessage();
        msg += Messages.CreateServiceWizardPage_viewErrorLogForMoreInfo;
        setErrorMessage(msg);        
    }

    /**
     * Gets the web target from the Vse Response.
     */
    protected String getWebTarget(VseResponse response) {
        String webTarget = null;
        // Takes the first link whose rel is "down" and appends "/createService" to its href, so an
        // href H becomes H followed by "/createService". Returns null if no such link exists.
        for (ResponseLink link : response.getLinks()) {
            if ("down".equals(link.getRel())) {
                webTarget = link.getHref() + "/createService";
                break;
            }
        }
        return webTarget;
    }

    /**
     * @return String
     *  The web target of the VSE selected in the combo box, or null if none is selected
     */
    public String getWebTarget() {
        String result = null;
        String name = vseCombo.getText();
        // An empty name means nothing has been loaded. This case shows the no-VSE decoration and
        // an ERROR-type message, and returns null.
        if(!"".equals(name)) { //$NON-NLS-1$
            // Returns the server name from the map, not the full web target.
            result = vseNameMap.get(name);
        }
        else {
            updateVSEDecoration(vseDecoration, true);
            setMessage(Messages.CreateServiceWizard_errorNoVSE, IMessageProvider.ERROR);
            result = null;
        }
        return result;
    }

    /**
     * Obtains the model name.
     *
     * @return String
     *  The Model name that is going to be used for creating the Model
     */
    public String getModelName() {
        return modelText.getText();
    }

    /**
     * @return File
     *  The directory in which the Virtual Service needs to be created.
     */
    public File getDirectory() {
        // Built from the text field, so a typed path counts here even though it never updated the
        // directory field.
        return new File(directoryText.getText());
    }

    /**
     * @return String
     * The port number that is to be used for the Virtual Service
     */
    public String getPort() {
        String port = portText.getText();
        // Returns the text only when the validator accepts it. Otherwise it refreshes the
        // decoration and returns null; an empty port also leads here when the validator rejects
        // it, but then the decoration stays hidden.
        if(validator.isValidPort(port)){
            return port;
        }
        updatePortDecoration(portDecoration);
        return null;
    }

    /**
     * Checks if the port number is empty or valid.
     *
     * @return boolean
     */
    public boolean isPortEmptyORValid()
    {
        String port = portText.getText();
        if(port.isEmpty()){
            return true;
        }
        // A non-empty port is judged entirely by the shared validator.
        return validator.isValidPort(port);
    }

    /**
     * Checks if the use ssl checkbox is  ticked off or not.
     *
     * @return boolean
     */
    public boolean isUseSSLChecked()
    {
        return useSSLCheckbox.getSelection();
    }

    /**
     * Returns the field validator used.
     * 
     * @return CreateServiceWizardFieldValidator
     */
    public CreateServiceWizardFieldValidator getValidator()
    {
        return validator;
    }

    /**
     * Sets message based on the type selected in the parent wizard.
     */
    private void setMessageBasedOnSelectionType() {
        // Resets the description to the mode-specific text. It is called after errors are cleared,
        // and it replaces any warning message.
        if (selectionType.equals("file") ) {
            setMessage(CREATE_VIRTUAL_SERVICE_SWAGGER_MSG);
        } else {
            setMessage(CREATE_VIRTUAL_SERVICE_MSG);
        } 
    }
}
