/*
 * Holds the preference-store key strings that the preference classes use to read and write view,
 * logging and update settings.
 */
package com.ca.lisa.vse.manager.ui.preferences;

public class PreferenceConstants {

    public static final String SAVE_RESTORE_COLUMNS = "saveAndRestoreColumns";

    public static final String LOG_TO_CONSOLE = "logToConsole";

    public static final String TEST_SETTINGS = "testSettings";

    public static final String VALIDATE_SSL_CONFIG = "validateSSLConfig";

    public static final String BROWSE_KEYSTORE_FILE = "browseKeystoreFile";

    public static final String UPDATE_SERVICES_PERIODICALLY = "updateServicesPeriodically";

    /**
     * The private constructor stops instances from being created; only the static keys are meant
     * to be used.
     */
    private PreferenceConstants() {
    }
}
