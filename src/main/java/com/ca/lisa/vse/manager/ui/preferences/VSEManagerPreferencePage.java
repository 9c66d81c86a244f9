/*
 * A workbench preference page that edits the registry connection, keystore and SSL settings, and
 * three view and logging checkboxes. createContents builds the VSEManagerComposite, attaches the
 * help ID and fills the widgets: text fields come from ClientHelper secure storage under node
 * "com/ca/lisa/vse/vseManager", and checkboxes come from the plugin preference store. On OK,
 * performOk first posts the current widget values to the "com/ca/lisa/vse/manager/updateClient"
 * event topic and then writes them back to storage. Every exception during load, publish or store
 * is rethrown as a RuntimeException.
 */
package com.ca.lisa.vse.manager.ui.preferences;

import com.ca.devtest.vse.manager.client.ClientHelper;
import com.ca.lisa.vse.manager.ui.Messages;
import com.ca.lisa.vse.manager.ui.internal.VSEManagerUIPlugin;
import com.ca.lisa.vse.manager.ui.utils.widget.VSEManagerComposite;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * This preference page will contain field editors to set up user preferences for the VSE Manager.
 * 
 */
public class VSEManagerPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * Context help ID attached to the page control so the help key opens the page's help topic.
     */
    private static final String VSE_MANAGER_PREFERENCES_HELP_ID = "com.ca.lisa.vse.manager.ui.help.manager_preferences";

    /**
     * Built in createContents; the load, publish and store helpers all read it, so none may run
     * before the page contents exist.
     */
    private VSEManagerComposite vseManagerComposite;

    public VSEManagerPreferencePage() {
        // The plugin store supplies the checkbox values; text settings bypass it and go through
        // ClientHelper secure storage.
        setPreferenceStore(VSEManagerUIPlugin.getDefault().getPreferenceStore());
        setDescription(Messages.VSEManagerPreferencePage_pageDescription);
    }

    @Override
    protected Control createContents(Composite parent) {
        vseManagerComposite = VSEManagerComposite.builder(parent).build();
        // PreferencePage sets the page's outer control before it calls createContents, so
        // getControl already returns a widget here.
        registerHelpContextId();
        // Must follow the composite build, because loading writes directly into its widgets.
        initValues();

        return vseManagerComposite;
    }

    private void registerHelpContextId() {
        Control control = getControl();
        PlatformUI.getWorkbench().getHelpSystem().setHelp(control, VSE_MANAGER_PREFERENCES_HELP_ID);
    }

    private void initValues() {
        loadPreferences();
    }

    @Override
    public boolean performOk() {
        // Listeners get the values from the widgets, not from storage, so the published map is
        // right even before storePreferences runs. An exception here stops storing as well.
        updateClientConfig();
        storePreferences();

        // The superclass returns true, so the page closes once both steps succeed.
        return super.performOk();
    }

    private void updateClientConfig() {
        try {
            IEventBroker eventBroker = PlatformUI.getWorkbench()
                    .getService(IEventBroker.class);
            // The map keys use the same names as the secure-storage keys in loadPreferences and
            // storePreferences, so a listener can use them interchangeably.
            Map<String, Object> props = new HashMap<>();
            props.put("registryURL", vseManagerComposite.getRegistrySettingsGroup().getUrlText().getText());
            props.put("username", vseManagerComposite.getRegistrySettingsGroup().getUsernameText().getText());
            props.put("password", vseManagerComposite.getRegistrySettingsGroup().getPasswordText().getText());
            props.put("keystoreFile", vseManagerComposite.getKeystoreDetailsGroup().getKeystoreFileText().getText());
            props.put("keystorePassword",
                    vseManagerComposite.getKeystoreDetailsGroup().getKeystorePasswordText().getText());
            props.put("regSSLKeyAlias",
                    vseManagerComposite.getKeystoreDetailsGroup().getRegistrySSLKeyAliasText().getText());
            props.put("regSSLKeyPassword",
                    vseManagerComposite.getKeystoreDetailsGroup().getRegistrySSLKeyPasswordText().getText());
            props.put("vsSSLKeyAlias", vseManagerComposite.getKeystoreDetailsGroup().getVsSSLKeyAliasText().getText());
            props.put("vsSSLKeyPassword",
                    vseManagerComposite.getKeystoreDetailsGroup().getVsSSLKeyPasswordText().getText());
            // IEventBroker.post delivers asynchronously, so subscribers may run after this method
            // and the store step have returned.
            eventBroker.post("com/ca/lisa/vse/manager/updateClient", props);
        } catch (Exception e) {
            // Rethrow the exception.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private void loadPreferences() {
        try {
            // Each text field is filled from the same node and key that storePreferences writes,
            // so the pairs must stay in sync when a field is added.
            vseManagerComposite.getRegistrySettingsGroup().getUrlText()
                    .setText(ClientHelper.getSecureString("com/ca/lisa/vse/vseManager", "registryURL"));
            vseManagerComposite.getRegistrySettingsGroup().getUsernameText()
                    .setText(ClientHelper.getSecureString("com/ca/lisa/vse/vseManager", "username"));
            vseManagerComposite.getRegistrySettingsGroup().getPasswordText()
                    .setText(ClientHelper.getSecureString("com/ca/lisa/vse/vseManager", "password"));

            vseManagerComposite.getKeystoreDetailsGroup().getKeystoreFileText()
                    .setText(ClientHelper.getSecureString("com/ca/lisa/vse/vseManager", "keystoreFile"));
            vseManagerComposite.getKeystoreDetailsGroup().getKeystorePasswordText()
                    .setText(ClientHelper.getSecureString("com/ca/lisa/vse/vseManager", "keystorePassword"));
            vseManagerComposite.getKeystoreDetailsGroup().getRegistrySSLKeyAliasText()
                    .setText(ClientHelper.getSecureString("com/ca/lisa/vse/vseManager", "regSSLKeyAlias"));
            vseManagerComposite.getKeystoreDetailsGroup().getRegistrySSLKeyPasswordText()
                    .setText(ClientHelper.getSecureString("com/ca/lisa/vse/vseManager", "regSSLKeyPassword"));
            vseManagerComposite.getKeystoreDetailsGroup().getVsSSLKeyAliasText()
                    .setText(ClientHelper.getSecureString("com/ca/lisa/vse/vseManager", "vsSSLKeyAlias"));
            vseManagerComposite.getKeystoreDetailsGroup().getVsSSLKeyPasswordText()
                    .setText(ClientHelper.getSecureString("com/ca/lisa/vse/vseManager", "vsSSLKeyPassword"));

            // Booleans come from the plugin store; with no default set, getBoolean gives false,
            // and PreferenceInitializer sets SAVE_RESTORE_COLUMNS to true.
            vseManagerComposite.getViewSettingsGroup().getSaveAndRestoreColumnsCheckbox()
                    .setSelection(loadBooleanPreference(PreferenceConstants.SAVE_RESTORE_COLUMNS));
            vseManagerComposite.getViewSettingsGroup().getUpdateServicesPeriodicallyCheckbox()
                    .setSelection(loadBooleanPreference(PreferenceConstants.UPDATE_SERVICES_PERIODICALLY));

            vseManagerComposite.getLoggingSettingsGroup().getLogToConsoleCheckBox()
                    .setSelection(loadBooleanPreference(PreferenceConstants.LOG_TO_CONSOLE));
        } catch (Exception e) {
            // Rethrow the exception.
            throw new RuntimeException(e.getMessage(), e);
        }

    }

    /**
     * Writes every secure field on each OK whether it changed or not. Booleans are written only
     * when they differ from the stored value.
     */
    private void storePreferences() {
        // FIXME: Add better error handling to prevent user from storing bad values such as in the URL field.
        try {
            ClientHelper.putSecureString("com/ca/lisa/vse/vseManager", "registryURL",
                    vseManagerComposite.getRegistrySettingsGroup().getUrlText().getText(), true);
            ClientHelper.putSecureString("com/ca/lisa/vse/vseManager", "username",
                    vseManagerComposite.getRegistrySettingsGroup().getUsernameText().getText(), true);
            ClientHelper.putSecureString("com/ca/lisa/vse/vseManager", "password",
                    vseManagerComposite.getRegistrySettingsGroup().getPasswordText().getText(), true);

            ClientHelper.putSecureString("com/ca/lisa/vse/vseManager", "keystoreFile",
                    vseManagerComposite.getKeystoreDetailsGroup().getKeystoreFileText().getText(), true);
            ClientHelper.putSecureString("com/ca/lisa/vse/vseManager", "keystorePassword",
                    vseManagerComposite.getKeystoreDetailsGroup().getKeystorePasswordText().getText(), true);
            ClientHelper.putSecureString("com/ca/lisa/vse/vseManager", "regSSLKeyAlias",
                    vseManagerComposite.getKeystoreDetailsGroup().getRegistrySSLKeyAliasText().getText(), true);
            ClientHelper.putSecureString("com/ca/lisa/vse/vseManager", "regSSLKeyPassword",
                    vseManagerComposite.getKeystoreDetailsGroup().getRegistrySSLKeyPasswordText().getText(), true);
            ClientHelper.putSecureString("com/ca/lisa/vse/vseManager", "vsSSLKeyAlias",
                    vseManagerComposite.getKeystoreDetailsGroup().getVsSSLKeyAliasText().getText(), true);
            ClientHelper.putSecureString("com/ca/lisa/vse/vseManager", "vsSSLKeyPassword",
                    vseManagerComposite.getKeystoreDetailsGroup().getVsSSLKeyPasswordText().getText(), true);

            storeBooleanPreference(PreferenceConstants.SAVE_RESTORE_COLUMNS, vseManagerComposite.getViewSettingsGroup()
                    .getSaveAndRestoreColumnsCheckbox().getSelection());
            storeBooleanPreference(PreferenceConstants.UPDATE_SERVICES_PERIODICALLY, vseManagerComposite
                    .getViewSettingsGroup().getUpdateServicesPeriodicallyCheckbox().getSelection());
            storeBooleanPreference(PreferenceConstants.LOG_TO_CONSOLE, vseManagerComposite.getLoggingSettingsGroup()
                    .getLogToConsoleCheckBox().getSelection());
        } catch (Exception e) {
            // Rethrow the exception.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * The page needs nothing from the workbench; all setup happens in the constructor and in
     * createContents.
     */
    @Override
    public void init(IWorkbench workbench) {
        // No implementation needed
    }

    /**
     * Returns the stored value, the default if none is stored, or false if neither exists.
     */
    private boolean loadBooleanPreference(String preference) {
        return getPreferenceStore().getBoolean(preference);
    }

    /**
     * Skips the write when the value is unchanged. For example, with stored true and selection
     * true nothing is written, while selection false sets the store to false.
     */
    private void storeBooleanPreference(String preference, boolean selection) {
        boolean oldValue = getPreferenceStore().getBoolean(preference);
        if (selection != oldValue) {
            getPreferenceStore().setValue(preference, selection);
        }
    }

}
