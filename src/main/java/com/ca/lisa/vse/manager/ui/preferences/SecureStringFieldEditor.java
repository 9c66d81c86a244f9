/*
 * A StringFieldEditor whose value is read from and written to ClientHelper's secure string storage
 * under a caller-given preference node, keyed by the editor's preference name, instead of the
 * page's preference store. doLoad fills the text control, records the loaded value as oldValue and
 * applies the optional tooltip, and doStore writes the current text back to the same node and key.
 * doLoadDefault is left to the superclass. Every constructor asserts a non-null node, and only the
 * first constructor sets a tooltip.
 */
package com.ca.lisa.vse.manager.ui.preferences;

import com.ca.devtest.vse.manager.client.ClientHelper;
import com.ca.lisa.vse.manager.ui.Messages;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * SecureStringFieldEditor attempts to provide a field which is encrypted before being
 * stored in the preferences field. Prior to being stored it is encrypted via
 * ClientHelper.putSecureString. Upon load it is retrieved and decrypted via
 * ClientHelper.getSecureString.
 * 
 */
public class SecureStringFieldEditor extends StringFieldEditor {

    /**
     * Used as the failure message for the Assert checks, which throw at construction time when the
     * node is null.
     */
    private static final String INVALID_PREFERENCE_NODE_MSG = Messages.SecureStringFieldEditor_validPreferenceNode;

    /**
     * The secure-storage node used together with getPreferenceName as the lookup key for both load
     * and store.
     */
    private String preferenceNode;

    /**
     * Stays null for the constructors that take a width, so those editors never get a tooltip.
     */
    private String tooltip;

    public SecureStringFieldEditor(String preferenceNode, String name, String labelText, Composite parent,
            String tooltip) {
        super(name, labelText, parent);
        Assert.isNotNull(preferenceNode, INVALID_PREFERENCE_NODE_MSG);
        this.preferenceNode = preferenceNode;
        this.tooltip = tooltip;
    }

    public SecureStringFieldEditor(String preferenceNode, String name, String labelText, int width, Composite parent) {
        super(name, labelText, width, parent);
        Assert.isNotNull(preferenceNode, INVALID_PREFERENCE_NODE_MSG);
        this.preferenceNode = preferenceNode;
    }

    public SecureStringFieldEditor(String preferenceNode, String name, String labelText, int width,
            int strategy, Composite parent) {
        super(name, labelText, width, strategy, parent);
        Assert.isNotNull(preferenceNode, INVALID_PREFERENCE_NODE_MSG);
        this.preferenceNode = preferenceNode;
    }

    public String getPreferenceNode() {
        return preferenceNode;
    }

    public void setPreferenceNode(String preferenceNode) {
        // Unlike the constructors, this setter does not check for null; a new node takes effect at
        // the next load or store.
        this.preferenceNode = preferenceNode;
    }

    /**
     * Does nothing when the text control has not been created, so loading before the editor is
     * laid out leaves oldValue unchanged.
     */
    protected void doLoad() {
        Text text = getTextControl();
        if (text != null) {
            String value = ClientHelper.getSecureString(getPreferenceNode(), getPreferenceName());
            // A missing entry becomes an empty string, so the text control gets a value and the
            // field shows blank.
            value = value == null ? "" : value; //$NON-NLS-1$
            text.setText(value);
            // The StringFieldEditor base class compares against oldValue to detect changes, so it
            // must match what was just shown.
            oldValue = value;
            if (tooltip != null) {
                text.setToolTipText(tooltip);
            }
        }
    }

    @Override
    protected void doLoadDefault() {
        super.doLoadDefault();
    }

    protected void doStore() {
        Text text = getTextControl();
        if (text != null) {
            // Writes the current text even if it is unchanged or empty; as with loading, nothing
            // happens when the text control is absent.
            ClientHelper.putSecureString(getPreferenceNode(), getPreferenceName(), text.getText(), true);
        }
    }

}
