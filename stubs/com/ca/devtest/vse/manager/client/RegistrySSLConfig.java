// Stand-in for the DevTest VSE Manager client's RegistrySSLConfig (not available outside DevTest): a keystore and a
// key alias in it, with their passwords.
package com.ca.devtest.vse.manager.client;

public class RegistrySSLConfig {

    private final String keystoreFile;

    private final String keystorePassword;

    private final String alias;

    private final String aliasPassword;

    public RegistrySSLConfig(String keystoreFile, String keystorePassword, String alias, String aliasPassword) {
        this.keystoreFile = keystoreFile;
        this.keystorePassword = keystorePassword;
        this.alias = alias;
        this.aliasPassword = aliasPassword;
    }

    public String getKeystoreFile() {
        return keystoreFile;
    }

    public String getKeystorePassword() {
        return keystorePassword;
    }

    public String getAlias() {
        return alias;
    }

    public String getAliasPassword() {
        return aliasPassword;
    }
}
