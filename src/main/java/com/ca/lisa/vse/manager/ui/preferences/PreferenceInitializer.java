package com.ca.lisa.vse.manager.ui.preferences;

import com.ca.lisa.vse.manager.ui.internal.VSEManagerUIPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 * 
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
     */
    public void initializeDefaultPreferences() {
        IPreferenceStore store = VSEManagerUIPlugin.getDefault().getPreferenceStore();

        // Configure preference values for fields on the preference page...
        store.setDefault(PreferenceConstants.SAVE_RESTORE_COLUMNS, true);
        // Column restore is on by default and periodic updates are off. LOG_TO_CONSOLE has no
        // default here, so getBoolean reports false until it is stored.
        store.setDefault(PreferenceConstants.UPDATE_SERVICES_PERIODICALLY, false);
    }
}
