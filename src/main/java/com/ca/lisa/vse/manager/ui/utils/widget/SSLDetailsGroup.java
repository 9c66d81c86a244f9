/*
 * Shows a titled two-column form for a key alias and a key password, each row a label followed by
 * a horizontally filling text field. The controls are only built and exposed through getters and
 * setters; nothing here reads, checks or stores their values.
 */
package com.ca.lisa.vse.manager.ui.utils.widget;

import com.ca.lisa.vse.manager.ui.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Composite for asking for registry key alias name and password.
 *
 */
public class SSLDetailsGroup extends Group {

    // -----------------------------------------------------------------------
    // Fields
    // -----------------------------------------------------------------------

    private Text keyAliasText;

    private Text keyPasswordText;


    // -----------------------------------------------------------------------
    // Constructors
    // -----------------------------------------------------------------------


    public SSLDetailsGroup(Composite parent, String title) {
        super(parent, SWT.NONE);
        // Unlike the labels, the group title is not fixed; the caller supplies it.
        setText(title);
        GridData gridDataAllHorizontalSlots = new GridData(SWT.FILL, SWT.TOP, true, false);
        setLayoutData(gridDataAllHorizontalSlots);
        // Two columns, label first and text second, so the four controls below form two rows.
        GridLayout layout = new GridLayout(2, false);
        setLayout(layout);
        // create key alias label
        new VSEManagerUIBuilder<Label>(VSEManagerComponentFactory.getLabel(this)).alignLeft().text(Messages.VSEManagerPreferencePage_keyAlias);
        keyAliasText = new VSEManagerUIBuilder<Text>(VSEManagerComponentFactory.getText(this, Messages.VSEManagerPreferencePage_keyAliasToolTip,
                Messages.VSEManagerPreferencePage_keyAliasHintMessage)).alignFillHorizontal().control();
        new VSEManagerUIBuilder<Label>(VSEManagerComponentFactory.getLabel(this)).alignLeft().text(Messages.VSEManagerPreferencePage_keyPassword);
        keyPasswordText = new VSEManagerUIBuilder<Text>(VSEManagerComponentFactory.getText(this,
                Messages.VSEManagerPreferencePage_keyPasswordToolTip, Messages.VSEManagerPreferencePage_keyPasswordHintMessage)).alignFillHorizontal().control();
        // Masks only the displayed characters; getText() still returns the typed password.
        keyPasswordText.setEchoChar('*');
    }


    // -----------------------------------------------------------------------
    // Public methods
    // -----------------------------------------------------------------------
    @Override
    protected void checkSubclass() {
        // allow subclassing
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Delegates to Group without enabling or disabling the two text fields individually.
        super.setEnabled(enabled);
    }

    @Override
    public void dispose() {
        super.dispose();
    }
    
    /**
     * @return the keyAliasText
     */
    public Text getKeyAliasText() {
        return keyAliasText;
    }

    /**
     * @param keyAliasText the keyAliasText to set
     */
    public void setKeyAliasText(Text keyAliasText) {
        // Replaces only the field reference; the text built in the constructor remains a child of
        // the group.
        this.keyAliasText = keyAliasText;
    }

    /**
     * @return the keyPasswordText
     */
    public Text getKeyPasswordText() {
        return keyPasswordText;
    }

    /**
     * @param keyPasswordText the keyPasswordText to set
     */
    public void setKeyPasswordText(Text keyPasswordText) {
        this.keyPasswordText = keyPasswordText;
    }


}
