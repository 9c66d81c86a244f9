/*
 * Builds the SSL section of a preferences page as an SWT group: a keystore file field with a
 * browse button, a masked keystore password field, two nested SSLDetailsGroup panels holding a key
 * alias and key password each, and a validate button. Clicking validate gathers the parent's
 * registry URL text and the six field values and hands them to validateSSLConfig. That method
 * queues work on the UI thread, decides which alias/password pairs to check, runs
 * getValidateSSLConfigResult for each and shows the outcome in a DetailsDialog. Any exception
 * thrown there is logged and shown with its stack trace by displayException.
 */
package com.ca.lisa.vse.manager.ui.utils.widget;

import com.ca.lisa.vse.manager.ui.Messages;
import com.ca.lisa.vse.manager.ui.internal.VSEManagerUIPlugin;
import com.ca.lisa.vse.manager.ui.preferences.DetailsDialog;
import com.ca.lisa.vse.manager.ui.utils.ClientUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.security.Key;
import java.security.KeyStore;
import java.util.ArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class KeystoreDetailsGroup extends Group
{

	/** Keystore File Text widget. */
	private Text keystoreFileText;

	/** Button used for clicking to open the File dialog. */
	private Button keystoreFileBrowseButton;

	/** Keystore Password Text widget. */
	private Text keystorePasswordText;

	/**
	 * Panel for the registry pair of key alias and key password; the registry alias and password
	 * getters read their Text widgets from it.
	 */
	private SSLDetailsGroup registrySSLDetailsGroup;

	/**
	 * Panel for the second pair; the vs alias and password getters delegate to it the same way.
	 */
	private SSLDetailsGroup vsSSLDetailsGroup;

	private Button validateSSLConfigButton;

	/**
	 * Widgets are created in grid order, so reordering these calls moves them to other cells of
	 * the three-column layout.
	 */
	public KeystoreDetailsGroup(final Composite parent)
	{
		super(parent, SWT.NONE);

		setText(Messages.VSEManagerPreferencePage_sslSettings);
		setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// Three columns: a label, a field that grabs horizontal space, and a third cell used by
		// the browse and validate buttons.
		setLayout(new GridLayout(3, false));

		new VSEManagerUIBuilder<Label>(VSEManagerComponentFactory.getLabel(this)).alignLeft().text(
				Messages.VSEManagerPreferencePage_keystoreFile);

		setKeystoreFileText(new VSEManagerUIBuilder<Text>(VSEManagerComponentFactory.getText(this,
				Messages.VSEManagerPreferencePage_keystoreFileToolTip,
				Messages.VSEManagerPreferencePage_keystoreFileHintMessage)).alignFillHorizontal().control());

		setKeystoreFileBrowseButton(new VSEManagerUIBuilder<Button>(VSEManagerComponentFactory.getButton(this))
				.alignLeft().text(Messages.VSEManagerPreferencePage_browsekeystoreFileButtonLabel).control());
		getKeystoreFileBrowseButton().addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				// A cancelled dialog leaves the file field as it was.
				openFileDialog(getShell(), getKeystoreFileText());
			}
		});

		new VSEManagerUIBuilder<Label>(VSEManagerComponentFactory.getLabel(this)).alignLeft().text(
				Messages.VSEManagerPreferencePage_keystorePassword);
		setKeystorePasswordText(new VSEManagerUIBuilder<Text>(VSEManagerComponentFactory.getText(this,
				Messages.VSEManagerPreferencePage_keystorePasswordToolTip,
				Messages.VSEManagerPreferencePage_keystorePasswordHintMessage)).alignFillHorizontal().control());
		// Masks the keystore password as typed.
		getKeystorePasswordText().setEchoChar('*');

		// Invisible filler that takes up grid cells so the SSL panels below start on a fresh row
		// instead of after the password field.
		Label sslDetailsGroupSpaceHolder = new VSEManagerUIBuilder<Label>(VSEManagerComponentFactory.getLabel(this))
				.alignFillCombined(3).control();
		sslDetailsGroupSpaceHolder.setVisible(false);

		createRegistrySSLDetailsGroup(this);
		createVsSSLDetailsGroup(this);

		// Invisible filler that pushes the validate button into the third column, under the browse
		// button.
		Label sslButtonSpaceHolder = new VSEManagerUIBuilder<Label>(VSEManagerComponentFactory.getLabel(this))
				.alignFillCombined(2).control();
		sslButtonSpaceHolder.setVisible(false);

		setValidateSSLConfigButton(new VSEManagerUIBuilder<Button>(VSEManagerComponentFactory.getButton(this))
				.alignLeft().text(Messages.VSEManagerPreferencePage_validateSSLConfigButtonLabel).control());

		getValidateSSLConfigButton().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				// The parent must be a VSEManagerComposite or this cast throws; the registry URL
				// read here is used only in dialog titles.
				validateSSLConfig(((VSEManagerComposite) getParent()).getRegistrySettingsGroup().getUrlText().getText(),
						getShell(), getKeystoreFileText().getText(), getKeystorePasswordText()
						.getText(), getRegistrySSLKeyAliasText().getText(), getRegistrySSLKeyPasswordText()
						.getText(), getVsSSLKeyAliasText().getText(), getVsSSLKeyPasswordText().getText());
			}
		});
	}

	private void createRegistrySSLDetailsGroup(final Composite parent)
	{
		registrySSLDetailsGroup = new SSLDetailsGroup(parent, Messages.VSEManagerPreferencePage_registrySSLDetails);
		// Each nested panel spans two of the three columns; the second cannot fit in the one
		// column left, so it wraps to its own row.
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1)
				.applyTo(registrySSLDetailsGroup);
	}

	private void createVsSSLDetailsGroup(final Composite parent)
	{
		vsSSLDetailsGroup = new SSLDetailsGroup(parent, Messages.VSEManagerPreferencePage_vsSSLDetails);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1)
				.applyTo(vsSSLDetailsGroup);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Composite#checkSubclass()
	 */
	@Override
	protected void checkSubclass()
	{
		// allow to extend the class
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Control#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(final boolean enabled)
	{
		super.setEnabled(enabled);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	@Override
	public void dispose()
	{
		super.dispose();
	}

	/**
	 * Returns at once; asyncExec runs the check later on the UI thread, so the keystore file is
	 * read there.
	 */
	public void validateSSLConfig(final String baseUrl, final Shell shell, final String keystoreFile,
			final String keystorePassword, final String regSSLKeyAlias, final String regSSLKeyPassword,
			final String vsSSLKeyAlias, final String vsSSLKeyPassword)
	{
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run()
			{
				try
				{
					String title = String.format(Messages.VSEManagerPreferencePage_validatingTaskTitle, baseUrl);
					String regSSLTitle = Messages.VSEManagerPreferencePage_registrySSLDetails;
					String vsSSLTitle = Messages.VSEManagerPreferencePage_vsSSLDetails;

					// Defaults for the case where no pair is validated below: error icon, failure
					// message and a missing-details text.
					Image messageImage = shell.getDisplay().getSystemImage(SWT.ICON_ERROR);
					String msg = Messages.VSEManagerPreferencePage_validationUnsuccessfulMessage;
					String details = Messages.VSEManagerPreferencePage_missingKeystoreDetailToValidate;

					// True when at least one alias/password pair is wholly empty; otherwise both
					// pairs are validated in the else branch.
					if ((ClientUtils.isNullOrEmpty(regSSLKeyAlias) && ClientUtils.isNullOrEmpty(regSSLKeyPassword))
							|| (ClientUtils.isNullOrEmpty(vsSSLKeyAlias) && ClientUtils
									.isNullOrEmpty(vsSSLKeyPassword)))
					{
						ArrayList result = null;
						boolean successful = false;
						// Since && binds tighter than ||, this matches a non-empty registry alias,
						// or a registry password with both vs fields empty. Example: all four
						// fields empty fails both branches and keeps the defaults.
						if (!ClientUtils.isNullOrEmpty(regSSLKeyAlias)
								|| !ClientUtils.isNullOrEmpty(regSSLKeyPassword)
								&& ClientUtils.isNullOrEmpty(vsSSLKeyAlias)
								&& ClientUtils.isNullOrEmpty(vsSSLKeyPassword))
						{
							title = String.format(Messages.VSEManagerPreferencePage_validatingTaskForWebServerTitle,
									baseUrl);

							result = getValidateSSLConfigResult(keystoreFile, keystorePassword, regSSLKeyAlias,
									regSSLKeyPassword);

							// Element 0 is always the Boolean added first by
							// getValidateSSLConfigResult; element 1 exists only on failure.
							successful = (Boolean) result.get(0);
							messageImage = shell.getDisplay().getSystemImage(successful ? SWT.ICON_INFORMATION : SWT.ICON_ERROR);
							msg = successful ? Messages.VSEManagerPreferencePage_validationSuccessfulMessage
									: Messages.VSEManagerPreferencePage_validationUnsuccessfulMessage;
							// Details get the panel title as a prefix, e.g. the registry title, "
							// : ", then the reason.
							details = successful ? null : String.format("%s : %s", regSSLTitle, result.get(1));
						}
						else if (!ClientUtils.isNullOrEmpty(vsSSLKeyAlias)
								|| !ClientUtils.isNullOrEmpty(vsSSLKeyPassword)
								&& ClientUtils.isNullOrEmpty(regSSLKeyAlias)
								&& ClientUtils.isNullOrEmpty(regSSLKeyPassword))
						{
							title = String.format(Messages.VSEManagerPreferencePage_validatingTaskForServiceTitle,
									baseUrl);

							result = getValidateSSLConfigResult(keystoreFile, keystorePassword, vsSSLKeyAlias,
									vsSSLKeyPassword);

							successful = (Boolean) result.get(0);
							messageImage = shell.getDisplay().getSystemImage(successful ? SWT.ICON_INFORMATION : SWT.ICON_ERROR);
							msg = successful ? Messages.VSEManagerPreferencePage_validationSuccessfulMessage
									: Messages.VSEManagerPreferencePage_validationUnsuccessfulMessage;
							details = successful ? null : String.format("%s : %s", vsSSLTitle, result.get(1));
						}
					}
					else
					{
						// Both pairs have some input, so each is checked on its own against the
						// same keystore.
						title = String.format(
								Messages.VSEManagerPreferencePage_validatingTaskForWebServerAndServiceTitle, baseUrl);

						ArrayList regSSLResult = getValidateSSLConfigResult(keystoreFile, keystorePassword,
								regSSLKeyAlias, regSSLKeyPassword);
						boolean isRegSuccessful = (Boolean) regSSLResult.get(0);

						ArrayList vsSSLResult = getValidateSSLConfigResult(keystoreFile, keystorePassword,
								vsSSLKeyAlias, vsSSLKeyPassword);
						boolean isVsSSLSuccessful = (Boolean) vsSSLResult.get(0);
						// The information icon appears only when both checks pass.
						messageImage = shell.getDisplay().getSystemImage( (isRegSuccessful ? (isVsSSLSuccessful ? SWT.ICON_INFORMATION : SWT.ICON_ERROR) : SWT.ICON_ERROR));
						msg = (isRegSuccessful ? (isVsSSLSuccessful ? Messages.VSEManagerPreferencePage_validationSuccessfulMessage
								: Messages.VSEManagerPreferencePage_validationUnsuccessfulMessage)
								: Messages.VSEManagerPreferencePage_validationUnsuccessfulMessage);
						// Details are null when both pass, one prefixed reason when one fails, and
						// both reasons joined by a newline when both fail.
						details = isRegSuccessful ? (isVsSSLSuccessful ? null : String.format("%s : %s", vsSSLTitle,
								vsSSLResult.get(1))) : (isVsSSLSuccessful ? String.format("%s : %s", regSSLTitle,
								regSSLResult.get(1)) : String.format("%s : %s \n %s : %s", regSSLTitle,
								regSSLResult.get(1), vsSSLTitle, vsSSLResult.get(1)));
					}

					DetailsDialog dialog = new DetailsDialog(shell, title, messageImage, msg, details);
					dialog.open();
				}
				catch (Exception e)
				{
					// Exceptions from the checks or the dialog end here instead of escaping the
					// runnable.
					displayException(baseUrl, shell, e);
				}
			}
		});
	}

	/**
	 * Returns a raw list: element 0 is a Boolean success flag, and element 1, present only when it
	 * is false, is a readable reason. Example: an empty alias gives [false, missing-details text]
	 * without opening the file.
	 */
	public ArrayList getValidateSSLConfigResult(final String keystoreFile, final String keystorePassword,
			final String keyAlias, final String keyPassword)
	{
		ArrayList validateResult = new ArrayList();
		boolean isValidSSL = false;

		// All four values are needed; any empty one stops before the file is touched.
		if (ClientUtils.isNullOrEmpty(keystoreFile) || ClientUtils.isNullOrEmpty(keystorePassword)
				|| ClientUtils.isNullOrEmpty(keyAlias) || ClientUtils.isNullOrEmpty(keyPassword))
		{
			validateResult.add(isValidSSL);
			validateResult.add(Messages.VSEManagerPreferencePage_missingKeystoreDetailToValidate);
			return validateResult;
		}

		String validateFailedDetail = null;

		try
		{
			// Types are tried in this order; the first that loads decides the result.
			String[] keystoreTypes = { "jks", "pkcs12" };

			// Read the file once so the stream can be reset for each keystore type
			byte[] keystoreBytes;
			// Missing or unreadable files throw here and are mapped to messages by the outer
			// catches.
			keystoreBytes = Files.readAllBytes(Paths.get(keystoreFile));
			ByteArrayInputStream bais = new ByteArrayInputStream(keystoreBytes);

			for (int i = 0; i < keystoreTypes.length; ++i)
			{
				// Rewinds to position 0, the stream's default mark, so each type parses the file
				// from its start.
				bais.reset();

				try
				{
					KeyStore keystore = KeyStore.getInstance(keystoreTypes[i]);
					// A file of the wrong type or a wrong store password throws IOException, which
					// is handled inside the loop so the next type can still be tried.
					keystore.load(bais, keystorePassword.toCharArray());

					// getKey returns null when the alias is absent or names no key entry; a wrong
					// key password throws a non-IO exception that the outer catch records.
					Key key = keystore.getKey(keyAlias, keyPassword.toCharArray());
					if (key != null)
					{
						isValidSSL = true;
						break;
					}

					// The store loaded but the alias gave no key, so the remaining types are not
					// tried.
					validateFailedDetail = Messages.VSEManagerPreferencePage_errorValidatingKeyAliasMessage;
					break;
				}
				catch (IOException e)
				{
					// Messages matched against these two texts are treated as a type mismatch and
					// not recorded; any other message is kept, though the loop still goes on to
					// the next type.
					if (!"Invalid keystore format".contains(e.getMessage())
							&& !"DerInputStream.getLength(): lengthTag=109, too big.".contains(e.getMessage()))
					{
						validateFailedDetail = e.getMessage();
					}
				}
			}
		}
		catch (NoSuchFileException nsfe)
		{
			// Prefixes the library message with a file-not-found text.
			validateFailedDetail = String.format("%s %s",
					Messages.VSEManagerPreferencePage_keystoreFileDoesNotExists, nsfe.getMessage());
		}
		catch (AccessDeniedException ade)
		{
			validateFailedDetail = String.format("%s %s",
					Messages.VSEManagerPreferencePage_keystoreFileAccessDenied, ade.getMessage());
		}
		catch (Exception e)
		{
			// Covers everything else, such as an unknown keystore type or an unrecoverable key.
			validateFailedDetail = e.getMessage();
		}

		// The flag is always element 0, whatever path was taken.
		validateResult.add(isValidSSL);
		if (!isValidSSL)
		{
			if (validateFailedDetail == null)
			{
				// Reached when every type failed only with the ignored format messages.
				validateFailedDetail = Messages.VSEManagerPreferencePage_errorValidatingSSLConfigMessage;
			}

			validateResult.add(validateFailedDetail);
		}

		return validateResult;
	}

	/**
	 * Open the file browser, for selecting KeyStore File.
	 */
	public void openFileDialog(final Shell shell, final Text fileText)
	{
		FileDialog dialog = new FileDialog(shell, SWT.OPEN);
		// Opens the dialog in the folder or path currently typed in the field.
		dialog.setFilterPath(fileText.getText());
		String filePath = dialog.open();
		if (null != filePath)
		{
			fileText.setText(filePath);
		}
	}

	/**
	 * Logs the failure to the plugin log, then shows it with the full stack trace as details.
	 */
	private void displayException(final String baseUrl, final Shell shell, final Exception e)
	{
		final String errorMessage = Messages.VSEManagerPreferencePage_errorValidatingSettingsMessage;
		IStatus status = new Status(IStatus.ERROR, "com.ca.lisa.vse.manager.ui", errorMessage, e);
		VSEManagerUIPlugin.getDefault().getLog().log(status);

		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw, true));
		final String details = sw.toString();

		// The caller already runs on the UI thread, where syncExec runs the runnable directly.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run()
			{
				// This uses the authenticating title, not the validating one used for results.
				String title = String.format(Messages.VSEManagerPreferencePage_authenticatingTaskTitle, baseUrl);

				Image messageImage = shell.getDisplay().getSystemImage(SWT.ICON_ERROR);
				DetailsDialog dialog = new DetailsDialog(shell, title, messageImage, errorMessage, details);
				dialog.open();
			}
		});
	}

	/**
	 * @return the keystoreFileText
	 */
	public Text getKeystoreFileText()
	{
		return keystoreFileText;
	}

	/**
	 * @param keystoreFileText
	 *            the keystoreFileText to set
	 */
	public void setKeystoreFileText(final Text keystoreFileText)
	{
		this.keystoreFileText = keystoreFileText;
	}

	/**
	 * @return the keystoreFileBrowseButton
	 */
	public Button getKeystoreFileBrowseButton()
	{
		return keystoreFileBrowseButton;
	}

	/**
	 * @param keystoreFileBrowseButton
	 *            the keystoreFileBrowseButton to set
	 */
	public void setKeystoreFileBrowseButton(final Button keystoreFileBrowseButton)
	{
		this.keystoreFileBrowseButton = keystoreFileBrowseButton;
	}

	/**
	 * @return the keystorePasswordText
	 */
	public Text getKeystorePasswordText()
	{
		return keystorePasswordText;
	}

	/**
	 * @param keystorePasswordText
	 *            the keystorePasswordText to set
	 */
	public void setKeystorePasswordText(final Text keystorePasswordText)
	{
		this.keystorePasswordText = keystorePasswordText;
	}

	/**
	 * @return the registrySSLKeyAliasText
	 */
	public Text getRegistrySSLKeyAliasText()
	{
		// Delegates to the nested panel, which exists only after the constructor has run.
		return getRegistrySSLDetailsGroup().getKeyAliasText();
	}

	/**
	 * @return the registrySSLKeyPasswordText
	 */
	public Text getRegistrySSLKeyPasswordText()
	{
		return getRegistrySSLDetailsGroup().getKeyPasswordText();
	}

	/**
	 * @return the vsSSLKeyAliasText
	 */
	public Text getVsSSLKeyAliasText()
	{
		// Like the registry getters, this needs the vs panel built by the constructor.
		return getVsSSLDetailsGroup().getKeyAliasText();
	}

	/**
	 * @return the vsSSLKeyPasswordText
	 */
	public Text getVsSSLKeyPasswordText()
	{
		return getVsSSLDetailsGroup().getKeyPasswordText();
	}

	/**
	 * @return the registrySSLDetailsGroup
	 */
	public SSLDetailsGroup getRegistrySSLDetailsGroup()
	{
		return registrySSLDetailsGroup;
	}

	/**
	 * @param registrySSLDetailsGroup
	 *            the registrySSLDetailsGroup to set
	 */
	public void setRegistrySSLDetailsGroup(final SSLDetailsGroup registrySSLDetailsGroup)
	{
		this.registrySSLDetailsGroup = registrySSLDetailsGroup;
	}

	/**
	 * @return the vsSSLDetailsGroup
	 */
	public SSLDetailsGroup getVsSSLDetailsGroup()
	{
		return vsSSLDetailsGroup;
	}

	/**
	 * @param vsSSLDetailsGroup
	 *            the vsSSLDetailsGroup to set
	 */
	public void setVsSSLDetailsGroup(final SSLDetailsGroup vsSSLDetailsGroup)
	{
		this.vsSSLDetailsGroup = vsSSLDetailsGroup;
	}

	/**
	 * @return the validateSSLConfigButton
	 */
	public Button getValidateSSLConfigButton()
	{
		return validateSSLConfigButton;
	}

	/**
	 * @param validateSSLConfigButton
	 *            the validateSSLConfigButton to set
	 */
	public void setValidateSSLConfigButton(final Button validateSSLConfigButton)
	{
		this.validateSSLConfigButton = validateSSLConfigButton;
	}
}
