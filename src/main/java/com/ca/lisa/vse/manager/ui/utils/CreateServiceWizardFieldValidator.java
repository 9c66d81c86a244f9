package com.ca.lisa.vse.manager.ui.utils;

import com.ca.lisa.vse.manager.ui.Messages;

/**
 * 
 * Utility class that validates all field in the create service wizard
 */
public class CreateServiceWizardFieldValidator {

    /**
     * Set only when parsing or the range check fails, and never cleared, so it holds the last such
     * failure.
     */
    private String invalidPortMsg;
    
    /**
     * Validates the service port number
     * 
     * @param port the port number to validate
     * @return true if number input is valid
     */
    public Boolean isValidPort(String port) {
        Boolean isValid = Boolean.TRUE;
        // Null or empty input fails without touching invalidPortMsg.
        if (port == null || "".equals(port)) {
            isValid = Boolean.FALSE;
        } else {
            try {
                final int servicePort = Integer.parseInt(port);
                // Accepts 0 to 65535 inclusive; non-numeric text or values beyond int range end up
                // in the catch below.
                if (servicePort < 0 || servicePort > 65535) {
                    invalidPortMsg = Messages.CreateServiceWizardPage_invalidPort;
                    isValid = Boolean.FALSE;
                }
            } catch (NumberFormatException e) {
                invalidPortMsg = Messages.CreateServiceWizardPage_invalidPort;
                isValid = Boolean.FALSE;

            }
        }
        return isValid;

    }
    
    public String getInvalidPortMsg() {
        return invalidPortMsg;
    }

}
