package com.ca.lisa.vse.manager.services;

import com.ca.devtest.vse.manager.client.VSEManagerClient;

/**
 * Hands out the VSE Manager client built from the current settings.
 */
public interface IVSEManagerClientService {

    VSEManagerClient getCurrentClient();
}
