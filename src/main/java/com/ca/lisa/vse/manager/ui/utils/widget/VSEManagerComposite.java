/*
 * Stacks the registry, keystore, view and logging settings groups in a two-column grid and wires
 * the registry group's test button to a connection check. Each group spans both columns, so the
 * groups appear top to bottom in creation order. Instances come only from builder(parent).build(),
 * because the constructor is private. On a click, the listener reads the current registry fields
 * and, when a keystore group exists, its four SSL fields, then calls
 * RegistrySettingsGroup.validateSettings with this composite's shell.
 */
package com.ca.lisa.vse.manager.ui.utils.widget;

import com.ca.devtest.vse.manager.client.RegistrySSLConfig;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * 
 * Composite that holds multiple widget groups and provides common access to:
 * <ul>
 * <li>Registry settings group
 * <li>Keystore details group
 * <li>View settings group
 * <li>Logging settings group
 * </ul>
 *
 */
public class VSEManagerComposite extends Composite {
    
    // -----------------------------------------------------------------------
    // Fields
    // -----------------------------------------------------------------------

    private RegistrySettingsGroup registrySettingsGroup;

    /**
     * Supplies the keystore path and password and the SSL key alias and password for each test
     * connection.
     */
    private KeystoreDetailsGroup keystoreDetailsGroup;

    private ViewSettingsGroup viewSettingsGroup;

    private LoggingSettingsGroup loggingSettingsGroup;
    
    // -----------------------------------------------------------------------
    // Constructors
    // -----------------------------------------------------------------------
    private VSEManagerComposite(Composite parent) {
        super(parent, SWT.NONE);
        // two columns without outer margins
        GridLayoutFactory.swtDefaults().numColumns(2).margins(0, 0).applyTo(this);
        
        createRegistrySettingsGroup(this);
        createKeystoreDetailsGroup(this);
        createViewSettingsGroup(this);
        createLoggingSettingsGroup(this);

        // Must follow createRegistrySettingsGroup, whose button it reads at once; the keystore
        // group is read only later, when the button is clicked.
        addTestSettingsListener();
    }
    
    private void createRegistrySettingsGroup(Composite parent) {
        registrySettingsGroup = new RegistrySettingsGroup(parent);
        // applyTo replaces the GridData the group set in its own constructor: CENTER instead of
        // TOP vertically, and a span of both columns.
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).applyTo(registrySettingsGroup);
    }

    private void createKeystoreDetailsGroup(Composite parent) {
        keystoreDetailsGroup = new KeystoreDetailsGroup(parent);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).applyTo(keystoreDetailsGroup);
    }

    private void createViewSettingsGroup(Composite parent) {
        viewSettingsGroup = new ViewSettingsGroup(parent);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).applyTo(viewSettingsGroup);
    }
    
    private void createLoggingSettingsGroup(Composite parent) {
        loggingSettingsGroup = new LoggingSettingsGroup(parent);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).applyTo(loggingSettingsGroup);
    }
    
    private void addTestSettingsListener() {
        // Checked once, at construction; with no button, no test listener is attached.
        if (registrySettingsGroup.getTestConnectionButton() != null) {
            registrySettingsGroup.getTestConnectionButton().addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    
                    // Stays null when there is no keystore group, so validateSettings then
                    // receives a null SSL config.
                    RegistrySSLConfig regSSLConfig = null;
                    if (keystoreDetailsGroup != null) {
                        // The values are read when the button is clicked, so the current, possibly
                        // unsaved, field contents are what get tested.
                        regSSLConfig = new RegistrySSLConfig(
                                keystoreDetailsGroup.getKeystoreFileText().getText(),
                                keystoreDetailsGroup.getKeystorePasswordText().getText(),
                                keystoreDetailsGroup.getRegistrySSLKeyAliasText().getText(),
                                keystoreDetailsGroup.getRegistrySSLKeyPasswordText().getText());
                    }
                    // The composite's shell parents the progress dialog and every result or error
                    // dialog.
                    registrySettingsGroup.validateSettings(registrySettingsGroup.getUrlText().getText(), 
                            registrySettingsGroup.getUsernameText().getText(), 
                            registrySettingsGroup.getPasswordText().getText(), 
                            regSSLConfig, 
                            getShell());
                }
                
            });
        }
    }
    
    // -----------------------------------------------------------------------
    // Public methods
    // -----------------------------------------------------------------------

    public RegistrySettingsGroup getRegistrySettingsGroup() {
        // Each getter returns a group created in the constructor, so none is null once build() has
        // returned.
        return registrySettingsGroup;
    }

    public KeystoreDetailsGroup getKeystoreDetailsGroup() {
        return keystoreDetailsGroup;
    }

    public ViewSettingsGroup getViewSettingsGroup() {
        return viewSettingsGroup;
    }

    public LoggingSettingsGroup getLoggingSettingsGroup() {
        return loggingSettingsGroup;
    }

    /**
     * Overridden empty because SWT's default check throws for subclasses of its widget classes
     * outside SWT.
     */
    @Override
    protected void checkSubclass() {
        // allow subclassing
    }
    
    /**
     * Returns a builder for new instance of composite.
     * 
     * @param parent
     *            The controls' parent.
     * @return The builder.
     */
    public static final VSEManagerCompositeBuilder builder(Composite parent) {
        // Each call returns a new builder that holds only the parent.
        return new VSEManagerCompositeBuilder(parent);
    }
    
    /**
     * 
     * Builder pattern implementation for {@link VSEManagerComposite}.
     *
     */
    public static class VSEManagerCompositeBuilder {
        
        // -----------------------------------------------------------------------
        // Fields
        // -----------------------------------------------------------------------
        private Composite parent;
        
        // -----------------------------------------------------------------------
        // Constructors
        // -----------------------------------------------------------------------
        private VSEManagerCompositeBuilder(Composite parent) {
            this.parent = parent;
        }
        
        /**
         * Builds a {@link VSEManagerComposite} composite based on the parameters set to the builder.
         * 
         * @return Newly built {@link VSEManagerComposite} composite.
         */
        public VSEManagerComposite build() {
            // Each build() creates a new composite under the same parent, so calling it twice adds
            // two full sets of groups.
            return new VSEManagerComposite(this.parent);
        }
        
    }
}
