/*
 * Wizard that creates a service from a selected workspace folder or file. init records the
 * selection's filesystem location and whether it is a folder or a file. addPages passes these and
 * the client to the single page. performFinish then reads the page input and checks the client's
 * SSL settings. For a folder it writes the model name into serviceProperties.xml, and finally it
 * schedules a CreateVSEasyJob that runs in the background. init must run before addPages, because
 * the page is built from directory and selectionType.
 */
package com.ca.lisa.vse.manager.ui.wizards;

import com.ca.devtest.vse.manager.client.VSEManagerClient;
import com.ca.lisa.platform.ui.dialogs.ExceptionDetailsDialog;
import com.ca.lisa.vse.manager.ui.Messages;
import com.ca.lisa.vse.manager.ui.internal.VSEManagerUIPlugin;
import com.ca.lisa.vse.manager.ui.jobs.CreateVSEasyJob;
import com.ca.lisa.vse.manager.ui.preferences.DetailsDialog;
import com.ca.lisa.vse.manager.ui.utils.ClientUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class CreateServiceWizard extends Wizard implements INewWizard {
	/**
	 * Appended to the folder name to name the sibling archive file.
	 */
	private static final String ZIP_EXT = ".zip";
	private static final String CREATE_SERVICE_PAGE_NAME = "createServicePage";
	/**
	 * Element of serviceProperties.xml that holds the model name.
	 */
	private static final String NAME_ELEMENT = "name";

	private IWorkbench workbench;
	private IStructuredSelection selection;

	private CreateServiceWizardPage createServicePage;

	private VSEManagerClient client;

	/**
	 * Location of the selected folder or file, set in init. performFinish reads the page's
	 * getDirectory instead of this field.
	 */
	private File directory;

	/**
	 * Holds "folder" or "file" as set in init. It stays null when the first selected element is
	 * neither.
	 */
	private String selectionType;

	public CreateServiceWizard(VSEManagerClient client) {
		super();
		this.client = client;
	}

	@Override
	public void addPages() {
		// Built from the values recorded in init, so they must already be set here.
		createServicePage = new CreateServiceWizardPage(CREATE_SERVICE_PAGE_NAME, client, directory, selectionType);
		addPage(createServicePage);
	}

	@Override
	public boolean canFinish() {
		// Finish is enabled only when the page reports itself complete.
		return createServicePage.isPageComplete();
	}

	@Override
	public boolean performFinish() {
		boolean result = false;
		String modelName = createServicePage.getModelName();
		String webTarget = createServicePage.getWebTarget();
		// Returning false keeps the wizard open so the user can correct the input.
		if (webTarget == null) {
			return result;
		}
		if (!createServicePage.isPortEmptyORValid()) {
			return result;
		}
		String port = createServicePage.getPort();
		Boolean useSSL = createServicePage.isUseSSLChecked();

		File directory = createServicePage.getDirectory();

		// Create a zip file only when the selection is a folder.
		File zipFile = null;
		// The zip file is only named here, not created. For example, directory /ws/rec gives
		// /ws/rec.zip beside it.
		if (selectionType.equals("folder")) {
			zipFile = new File(directory.getParentFile(), directory.getName() + ZIP_EXT);
		}

		// Fall back to a dynamic name when no model name was entered
		if (modelName.trim().length() == 0) {
			modelName = ClientUtils.getDynamicVsName();
		}

		// Check that SSL Settings are not null if user wants to use SSL
		if (useSSL
				&& (client.getVsSSLConfig() == null || ClientUtils.isNullOrEmpty(client.getVsSSLConfig()
						.getKeystoreFile()) || ClientUtils.isNullOrEmpty(client.getVsSSLConfig().getKeystorePassword())
						|| ClientUtils.isNullOrEmpty(client.getVsSSLConfig().getAlias()) || ClientUtils
						.isNullOrEmpty(client.getVsSSLConfig().getAliasPassword()))) {
			// Reached when SSL is requested and the config is missing or any of the keystore file,
			// keystore password, alias or alias password is null or empty. The error is logged and
			// shown, and false keeps the wizard open.
			String msg = Messages.CreateServiceWizard_missingSSLSettings;
			IStatus status = new Status(IStatus.ERROR, "com.ca.lisa.vse.manager.ui", msg);
			VSEManagerUIPlugin.getDefault().getLog().log(status);
			DetailsDialog dialog = new DetailsDialog(getShell(),
					Messages.CreateServiceWizard_errorCreatingVSDialogTitle, getShell().getDisplay()
							.getSystemImage(SWT.ICON_ERROR),
					Messages.CreateServiceWizard_errorCreatingVSDialogMessage, msg);
			dialog.open();

			return false;
		}

		// write the model name into the recording's service properties before the folder is zipped
		if (zipFile != null) {
			// The file sits inside the selected folder. An existing file that cannot be written is
			// left as it is.
			File servicePropertiesFile = new File(directory, "serviceProperties.xml");
			if (!servicePropertiesFile.exists()) {
				generateServicePropertiesFile(servicePropertiesFile, modelName);
			} else if (servicePropertiesFile.canWrite()) {
				updateServicePropertiesFile(servicePropertiesFile, modelName);
			}
		}

		// zipFile is null for a file selection. Scheduling returns at once, so true means the job
		// was queued, not that it finished.
		CreateVSEasyJob job = new CreateVSEasyJob(client, webTarget, directory, zipFile, modelName, port, useSSL,
				"com/ca/lisa/vse/manager/createService");
		job.schedule();
		result = true;

		return result;
	}

	/**
	 * Parses the file and sets the text of the first direct "name" child, inserting that child if
	 * it is absent. It then rewrites the whole document pretty-printed in UTF-8. A parse or read
	 * failure is logged and shown, and nothing is written.
	 */
	protected void updateServicePropertiesFile(File servicePropertiesFile, String modelName) {
		Document document = null;
		try {
			SAXBuilder builder = new SAXBuilder();
			// Do not resolve external entities or DTDs
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			document = builder.build(servicePropertiesFile);
			Element rootNode = document.getRootElement();
			Element name = rootNode.getChild(NAME_ELEMENT);
			if (name == null) {
				name = new Element(NAME_ELEMENT);
				// Inserted as the first child, matching the layout that
				// generateServicePropertiesFile writes.
				rootNode.getChildren().add(0, name);
			}
			name.setText(modelName);
		} catch (JDOMException | IOException e) {
			String title = Messages.CreateServiceWizard_errorUpdatingDialogTitle;
			String msg = Messages.CreateServiceWizard_errorUpdatingDialogMessage;
			IStatus status = new Status(IStatus.ERROR, "com.ca.lisa.vse.manager.ui", msg, e);
			VSEManagerUIPlugin.getDefault().getLog().log(status);
			ExceptionDetailsDialog dialog = new ExceptionDetailsDialog(getShell(), title, null, msg, e,
					VSEManagerUIPlugin.getDefault().getBundle());
			dialog.open();
		}
		// The document is null only after a failed parse. Skipping the write avoids truncating the
		// existing file by opening a FileWriter on it.
		if (document != null) {
			try (FileWriter fw = new FileWriter(servicePropertiesFile, StandardCharsets.UTF_8)) {
				XMLOutputter xmlOutput = new XMLOutputter();
				xmlOutput.setFormat(Format.getPrettyFormat());
				xmlOutput.output(document, fw);
			} catch (IOException e) {
				String title = Messages.CreateServiceWizard_errorUpdatingDialogTitle;
				String msg = Messages.CreateServiceWizard_errorUpdatingDialogMessage;
				IStatus status = new Status(IStatus.ERROR, "com.ca.lisa.vse.manager.ui", msg, e);
				VSEManagerUIPlugin.getDefault().getLog().log(status);
				ExceptionDetailsDialog dialog = new ExceptionDetailsDialog(getShell(), title, null, msg, e,
						VSEManagerUIPlugin.getDefault().getBundle());
				dialog.open();
			}
		}

	}

	/**
	 * Asks the wizard dialog to reserve space for a progress monitor.
	 */
	public boolean needsProgressMonitor() {
		return true;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// The setting is static, so it turns off the help button for TrayDialogs opened
		// afterwards, not just this wizard.
		TrayDialog.setDialogHelpAvailable(false);

		this.workbench = workbench;
		this.selection = selection;
		setWindowTitle(Messages.CreateServiceWizard_title);
		setDefaultPageImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ca.lisa.vse.manager.ui",
				"/icons/vsbox-wizard-banner.png"));

		// Only the first selected element is considered. Any other type leaves directory and
		// selectionType unchanged.
		Object object = selection.getFirstElement();
		if (object instanceof IFolder) {
			IFolder folder = (IFolder) object;
			directory = folder.getLocation().toFile();
			selectionType = "folder";
		} else if (object instanceof IFile) {
			IFile file = (IFile) object;
			directory = file.getLocation().toFile();
			selectionType = "file";
		}
	}

	/**
	 * Writes a minimal recording document with the escaped model name and binary set to false. For
	 * example, "a&b" is stored as "a&amp;b". A write failure is logged and shown, but no result is
	 * returned, so performFinish still schedules the job.
	 */
	protected void generateServicePropertiesFile(File file, String modelName) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n\n");
		sb.append("<recording>\n");
		sb.append("    <name>").append(new XMLOutputter().escapeElementEntities(modelName)).append("</name>\n");
		sb.append("    <binary>").append(false).append("</binary>\n");
		sb.append("</recording>\n");
		String content = sb.toString();
		try (FileWriter fw = new FileWriter(file, StandardCharsets.UTF_8)) {
			fw.write(content);
		} catch (IOException e) {
			VSEManagerUIPlugin.getDefault().getLog()
					.log(new Status(IStatus.ERROR, "com.ca.lisa.vse.manager.ui",
							Messages.CreateServiceWizard_errorWithServicePropertiesFile, e));
			ExceptionDetailsDialog dialog = new ExceptionDetailsDialog(getShell(),
					Messages.CreateServiceWizard_errorUpdatingDialogTitle, null,
					Messages.CreateServiceWizard_errorWithServicePropertiesFile, e, VSEManagerUIPlugin.getDefault()
							.getBundle());
			dialog.open();
		}
	}

	/**
	 * Lets callers read or supply the directory without init. It must be set before addPages to
	 * reach the page.
	 */
	public File getDirectory() {
		return directory;
	}

	public void setDirectory(File directory) {
		this.directory = directory;
	}

	/**
	 * Should hold "folder" or "file", the values performFinish compares against, and must be set
	 * before addPages.
	 */
	public String getSelectionType() {
		return selectionType;
	}

	public void setSelectionType(String selectionType) {
		this.selectionType = selectionType;
	}
}
