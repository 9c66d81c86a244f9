/*
 * Exposes localized UI strings as static fields that Eclipse's NLS fills from a properties bundle.
 * The static block runs once, when the class is first initialized, and calls
 * NLS.initializeMessages. That call uses reflection to give each public static String field the
 * value of the properties key with exactly the same name. Other classes read the fields directly.
 * A constant copied from here, as AutoStartEditingSupport does, still gets the loaded text,
 * because reading any field forces this class to initialize first. The class keeps no instances
 * and no state besides these fields.
 */
package com.ca.lisa.vse.manager.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Provides access to the String resources in the messages properties file.
 */
public class Messages extends NLS {
    /**
     * Base name without the .properties extension. NLS looks for messages.properties in this
     * package and for locale variants such as messages_fr.properties, and falls back to the base
     * file when a variant is missing. It stays private because only the static block uses it.
     */
    private static final String BUNDLE_NAME = "com.ca.lisa.vse.manager.ui.messages"; //$NON-NLS-1$

    // AutoStartEditingSupport
    public static String AutoStartEditingSupport_noAutoStartLabel;
    /**
     * AutoStartEditingSupport puts this label at combo index 0 and the "no" label at index 1. The
     * editor stores the index, not the text, so translating these two values never changes which
     * flag value is saved.
     */
    public static String AutoStartEditingSupport_yesAutoStartLabel;

    // CreateServiceWizard
    public static String CreateServiceWizard_errorUpdatingDialogMessage;
    public static String CreateServiceWizard_errorUpdatingDialogTitle;
    public static String CreateServiceWizard_errorWithServicePropertiesFile;
    public static String CreateServiceWizard_invalidFieldDetails;
    public static String CreateServiceWizard_title;
    public static String CreateServiceWizard_errorNoVSE;
    public static String CreateServiceWizard_errorCreatingVSDialogTitle;
    public static String CreateServiceWizard_errorCreatingVSDialogMessage;

    /**
     * The grouping by consumer class is only a convention, because NLS ignores field order and
     * comments. A new key can go anywhere, as long as its properties entry uses the same name.
     */
    public static String CreateServiceWizard_missingSSLSettings;

    // CreateServiceWizardPage
    public static String CreateServiceWizardPage_browseText;
    public static String CreateServiceWizardPage_browseToolTip;
    public static String CreateServiceWizardPage_swagger_browseToolTip;
    public static String CreateServiceWizardPage_description;
    public static String CreateServiceWizardPage_swagger_description;
    public static String CreateServiceWizardPage_directoryText;
    public static String CreateServiceWizardPage_swagger_directoryText;
    public static String CreateServiceWizardPage_errorLoadingVSEs;
    public static String CreateServiceWizardPage_errorNoVSEAvailable;
    public static String CreateServiceWizardPage_errorParsingDialogTitle;
    public static String CreateServiceWizardPage_errorParsingServicePropertiesFile;
    public static String CreateServiceWizardPage_errorProcessingClientRequest;
    public static String CreateServiceWizardPage_errorReadingServicePropertiesFile;
    public static String CreateServiceWizardPage_errorWritingServicePropertiesFile;
    public static String CreateServiceWizardPage_loadingVSETaskName;
    public static String CreateServiceWizardPage_loadVSEText;
    public static String CreateServiceWizardPage_loadVSEToolTip;
    public static String CreateServiceWizardPage_modelNameHintText;
    public static String CreateServiceWizardPage_modelNameText;
    public static String CreateServiceWizardPage_targetVSEText;
    public static String CreateServiceWizardPage_title;
    public static String CreateServiceWizardPage_portText;
    public static String CreateServiceWizardPage_portToolTip;
    public static String CreateServiceWizardPage_invalidPort;
    public static String CreateServiceWizardPage_portNumberRequired;
    public static String CreateServiceWizardPage_useSSLText;
    public static String CreateServiceWizardPage_useSSLToolTip;
    public static String CreateServiceWizardPage_viewErrorLogForMoreInfo;

    // CreateVSEasyHandler
    public static String CreateVSEasyHandler_errorDialogMessage;
    public static String CreateVSEasyHandler_errorDialogTitle;

    // CreateVSEasyJob
    public static String CreateVSEasyJob_errorCondition;
    public static String CreateVSEasyJob_errorDeployingResource;
    public static String CreateVSEasyJob_jobName;
    public static String CreateVSEasyJob_uploadingTaskName;
    public static String CreateVSEasyJob_zippingTaskName;
    public static String CreateVSEasyJob_taskName;

    // DeleteVirtualServiceJob
    public static String DeleteVirtualServiceJob_errorDeletingService;
    public static String DeleteVirtualServiceJob_jobName;
    public static String DeleteVirtualServiceJob_taskName;

    // DeployMARJob
    public static String DeployMARJob_errorDeployingServices;
    public static String DeployMARJob_jobName;
    public static String DeployMARJob_taskName;

    // DisplayVSEManagerPreferencesHandler
    public static String DisplayVSEManagerPreferencesHandler_pageTitle;

    // DIViewPart
    public static String DIViewPart_errorDIMessage;

    // GeneralServicesPropertySection
    public static String GeneralServicesPropertySection_autoRestartText;
    public static String GeneralServicesPropertySection_capacityText;
    public static String GeneralServicesPropertySection_currentTransactionsPerSecondText;
    public static String GeneralServicesPropertySection_errorCountText;
    public static String GeneralServicesPropertySection_executionModeText;
    public static String GeneralServicesPropertySection_invalidNumber;
    public static String GeneralServicesPropertySection_modelNameText;
    public static String GeneralServicesPropertySection_notApplicable;
    public static String GeneralServicesPropertySection_resetText;
    public static String GeneralServicesPropertySection_thinkScaleText;
    public static String GeneralServicesPropertySection_transactionCountText;
    public static String GeneralServicesPropertySection_updateText;
    public static String GeneralServicesPropertySection_upTimeText;
    public static String GeneralServicesPropertySection_portText;
    public static String GeneralServicesPropertySection_useSSLText;

    // InvokeVirtualServiceActionJob
    public static String InvokeVirtualServiceActionJob_errorInvokingAction;
    public static String InvokeVirtualServiceActionJob_errorInvokingMultipleVSAction;
    public static String InvokeVirtualServiceActionJob_jobName;
    public static String InvokeVirtualServiceActionJob_taskName;

    // PartHelper
    public static String PartHelper_errorCreatingContext;

    // SecureStringFieldEditor
    public static String SecureStringFieldEditor_validPreferenceNode;

    // UpdateServiceJob
    public static String UpdateServiceJob_errorResultCode;
    public static String UpdateServiceJob_errorVirtualServiceMessage;
    public static String UpdateServiceJob_jobName;
    public static String UpdateServiceJob_taskName;

    // UpdateServicesJob
    public static String UpdateServicesJob_errorRetrievingServices;
    public static String UpdateServicesJob_jobName;
    public static String UpdateServicesJob_retrievingTaskName;

    // ViewerDropListener
    public static String ViewerDropListener_errorDialogValidationMessage;
    public static String ViewerDropListener_errorDialogValidationTitle;

    // VSEConstants
    public static String VSEConstants_dead;
    public static String VSEConstants_ended;
    public static String VSEConstants_loaded;
    public static String VSEConstants_running;
    public static String VSEConstants_starting;
    public static String VSEConstants_stopping;

    // VSEContributionItem
    public static String VSEContributionItem_errorExceptionEncountered;
    public static String VSEContributionItem_errorNoVSEsAvailableException;
    public static String VSEContributionItem_noVSEAvailable;

    // VSEManagerJob
    public static String VSEManagerJob_errorEncountered;
    public static String VSEManagerJob_errorNotAuthorizedDialogTitle;
    public static String VSEManagerJob_errorNotAuthorizedExceptionMessage;
    public static String VSEManagerJob_errorNotAuthorizedMessage;

    // VSEManagerPart
    public static String VSEManagerPart_columnAuto;
    public static String VSEManagerPart_columnCapacity;
    public static String VSEManagerPart_columnErrors;
    public static String VSEManagerPart_columnExecMode;
    public static String VSEManagerPart_columnName;
    public static String VSEManagerPart_columnResource;
    public static String VSEManagerPart_columnGroupTag;
    public static String VSEManagerPart_columnStatus;
    public static String VSEManagerPart_columnThinkScale;
    public static String VSEManagerPart_columnTransactions;
    public static String VSEManagerPart_columnUpTime;
    public static String VSEManagerPart_errorNoClient;
    public static String VSEManagerPart_errorNoWorkbenchPartSite;
    public static String VSEManagerPart_errorRestoringPreferences;
    public static String VSEManagerPart_errorSavingPreferences;
    public static String VSEManagerPart_errorViewDialogTitle;
    /**
     * These two keys break the camelCase pattern of the rest of the class. The properties entries
     * must use this exact spelling and case, or the placeholder text appears instead.
     */
    public static String VSEManagerPart_NO_TEXT;
    public static String VSEManagerPart_YES_TEXT;

    // VSEManagerPreferencePage
    public static String VSEManagerPreferencePage_authenticatingTaskTitle;
    public static String VSEManagerPreferencePage_authenticatingTaskMessage;
    public static String VSEManagerPreferencePage_connectionSuccessfulMessage;
    public static String VSEManagerPreferencePage_connectionUnsuccessfulMessage;
    public static String VSEManagerPreferencePage_errorValidatingSettingsMessage;
    public static String VSEManagerPreferencePage_loggingSettings;
    public static String VSEManagerPreferencePage_logToConsole;
    public static String VSEManagerPreferencePage_pageDescription;
    public static String VSEManagerPreferencePage_password;
    public static String VSEManagerPreferencePage_passwordACLHintMessage;
    public static String VSEManagerPreferencePage_passwordToolTop;
    public static String VSEManagerPreferencePage_registrySettings;
    public static String VSEManagerPreferencePage_registryToolTip;
    public static String VSEManagerPreferencePage_registryURL;
    public static String VSEManagerPreferencePage_restAPIUrlFormat;
    public static String VSEManagerPreferencePage_saveColumnPositions;
    public static String VSEManagerPreferencePage_testSettingsButtonLabel;
    public static String VSEManagerPreferencePage_browsekeystoreFileButtonLabel;
    public static String VSEManagerPreferencePage_updateServices;
    public static String VSEManagerPreferencePage_userName;
    public static String VSEManagerPreferencePage_userNameACLHintMessage;
    public static String VSEManagerPreferencePage_userNameToolTip;
    public static String VSEManagerPreferencePage_viewSettings;

    /**
     * Keystore and SSL texts. They are labels, hints and tooltips only; no setting values are
     * stored in this class.
     */
    public static String VSEManagerPreferencePage_sslSettings;
    public static String VSEManagerPreferencePage_keystoreFile;
    public static String VSEManagerPreferencePage_keystoreFileHintMessage;
    public static String VSEManagerPreferencePage_keystoreFileToolTip;
    public static String VSEManagerPreferencePage_keystorePassword;
    public static String VSEManagerPreferencePage_keystorePasswordHintMessage;
    public static String VSEManagerPreferencePage_keystorePasswordToolTip;
    public static String VSEManagerPreferencePage_registrySSLDetails;
    public static String VSEManagerPreferencePage_vsSSLDetails;
    public static String VSEManagerPreferencePage_keyAlias;
    public static String VSEManagerPreferencePage_keyAliasHintMessage;
    public static String VSEManagerPreferencePage_keyAliasToolTip;
    public static String VSEManagerPreferencePage_keyPassword;
    public static String VSEManagerPreferencePage_keyPasswordHintMessage;
    public static String VSEManagerPreferencePage_keyPasswordToolTip;

    public static String VSEManagerPreferencePage_validateSSLConfigButtonLabel;
    public static String VSEManagerPreferencePage_validatingTaskTitle;
    public static String VSEManagerPreferencePage_validatingTaskForWebServerAndServiceTitle;
    public static String VSEManagerPreferencePage_validatingTaskForWebServerTitle;
    public static String VSEManagerPreferencePage_validatingTaskForServiceTitle;
    public static String VSEManagerPreferencePage_validationSuccessfulMessage;
    public static String VSEManagerPreferencePage_validationUnsuccessfulMessage;

    /**
     * Validation error texts. As with every field here, NLS replaces a missing key with a
     * placeholder, so these are never null once the class has been initialized.
     */
    public static String VSEManagerPreferencePage_missingKeystoreDetailToValidate;
    public static String VSEManagerPreferencePage_errorValidatingSSLConfigMessage;
    public static String VSEManagerPreferencePage_errorValidatingKeyAliasMessage;

    public static String VSEManagerPreferencePage_keystoreFileDoesNotExists;
    public static String VSEManagerPreferencePage_keystoreFileAccessDenied;

    /**
     * Initializes the messages.
     */
    static {
        // Runs exactly once per class loader, on first access to the class. After this call, every
        // field holds either bundle text or the missing-key placeholder.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private constructor to prevent instantiation.
     */
    private Messages() {
    }
}
