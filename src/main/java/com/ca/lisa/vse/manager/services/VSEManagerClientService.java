/*
 * Keeps one VSE Manager client and replaces it when the settings change. The first
 * getCurrentClient call reads the nine settings from the secure node, builds the client and caches
 * it. A later update event builds a new client from the event's properties, and the next
 * getCurrentClient call returns that one. Both paths fill an array in KEYS order and share
 * createClient, and both are synchronized on the service.
 */
package com.ca.lisa.vse.manager.services;

import com.ca.devtest.vse.manager.client.ClientHelper;
import com.ca.devtest.vse.manager.client.RegistrySSLConfig;
import com.ca.devtest.vse.manager.client.VSEManagerClient;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * Builds the VSE Manager client from the secure preferences, and builds it again when the preference page posts
 * <code>com/ca/lisa/vse/manager/updateClient</code> with the new settings.
 */
public class VSEManagerClientService implements IVSEManagerClientService, EventHandler {

    public static final String UPDATE_CLIENT_TOPIC = "com/ca/lisa/vse/manager/updateClient";

    private static final String SECURE_NODE = "com/ca/lisa/vse/vseManager";

    /**
     * createClient reads these by index, so adding or moving a key means renumbering the indexes
     * there.
     */
    private static final String[] KEYS = { "registryURL", "username", "password", "keystoreFile", "keystorePassword",
            "regSSLKeyAlias", "regSSLKeyPassword", "vsSSLKeyAlias", "vsSSLKeyPassword" };

    private VSEManagerClient client;

    @Override
    public synchronized VSEManagerClient getCurrentClient() {
        if (client == null) {
            String[] values = new String[KEYS.length];
            for (int i = 0; i < KEYS.length; i++) {
                values[i] = ClientHelper.getSecureString(SECURE_NODE, KEYS[i]);
            }
            client = createClient(values);
        }
        return client;
    }

    @Override
    public synchronized void handleEvent(Event event) {
        String[] values = new String[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            // A property that the event lacks leaves null in its slot, and the cast needs each
            // present value to be a String.
            values[i] = (String) event.getProperty(KEYS[i]);
        }
        client = createClient(values);
    }

    private static VSEManagerClient createClient(String[] values) {
        RegistrySSLConfig registrySSLConfig = new RegistrySSLConfig(values[3], values[4], values[5], values[6]);
        RegistrySSLConfig vsSSLConfig = new RegistrySSLConfig(values[3], values[4], values[7], values[8]);
        return new VSEManagerClient(values[0], values[1], values[2], registrySSLConfig, vsSSLConfig);
    }
}
