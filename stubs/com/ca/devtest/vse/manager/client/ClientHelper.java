// Stand-in for the DevTest VSE Manager client's ClientHelper (not available outside DevTest): secure strings, kept in
// Equinox secure storage.
package com.ca.devtest.vse.manager.client;

import java.io.IOException;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;

public class ClientHelper {

    private ClientHelper() {
    }

    public static String getSecureString(String node, String key) {
        try {
            return SecurePreferencesFactory.getDefault().node(node).get(key, "");
        } catch (StorageException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static void putSecureString(String node, String key, String value, boolean encrypt) {
        ISecurePreferences preferences = SecurePreferencesFactory.getDefault();
        try {
            preferences.node(node).put(key, value, encrypt);
            preferences.flush();
        } catch (StorageException | IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
