package com.ca.lisa.vse.manager.ui.utils.widget;

import com.ca.lisa.vse.manager.ui.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * View settings group.
 * <p>
 * Contains the view specific preferences.
 */
public class ViewSettingsGroup extends Group {

    // -----------------------------------------------------------------------
    // Fields
    // -----------------------------------------------------------------------

    /**
     * Checkbox denoting whether to save the last column position on shutdown and restore it on startup.
     */
    private Button saveAndRestoreColumnsCheckbox;

    /**
     * Checkbox denoting whether to update services periodically.
     */
    private Button updateServicesPeriodicallyCheckbox;


    // -----------------------------------------------------------------------
    // Constructors
    // -----------------------------------------------------------------------


    public ViewSettingsGroup(Composite parent) {
        // Uses a single column, so each checkbox sits on its own row.
        super(parent, SWT.NONE);
        setText(Messages.VSEManagerPreferencePage_viewSettings);
        GridData gridDataAllHorizontalSlots = new GridData(SWT.FILL, SWT.TOP, true, false);
        // Assumes a GridLayout parent. VSEManagerComposite replaces this with its own GridData
        // when it adds the group.
        setLayoutData(gridDataAllHorizontalSlots);
        GridLayout layout = new GridLayout(1, false);
        setLayout(layout);

        // create the check button for "saving and restoring the column positions"
        saveAndRestoreColumnsCheckbox = new VSEManagerUIBuilder<Button>(VSEManagerComponentFactory.getCheckbox(this)).alignLeft()
                                                                                                                                            .text(Messages.VSEManagerPreferencePage_saveColumnPositions).control();

        // create the check button for "updating the services periodically"
        updateServicesPeriodicallyCheckbox = new VSEManagerUIBuilder<Button>(VSEManagerComponentFactory.getCheckbox(this)).alignLeft()
                                                                                                                                                           .text(Messages.VSEManagerPreferencePage_updateServices).control();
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
        // Passes straight to Group. The checkboxes are not changed one by one.
        super.setEnabled(enabled);
    }

    @Override
    public void dispose() {

        super.dispose();
    }

    /**
     * Returns the save and restore columns checkbox.
     * 
     * @return the save and restore columns checkbox.
     */
    public Button getSaveAndRestoreColumnsCheckbox() {
        return saveAndRestoreColumnsCheckbox;
    }

    /**
     * Sets the save and restore columns checkbox.
     * 
     * @param saveAndRestoreColumnsCheckbox
     *        the save and restore columns checkbox.
     */
    public void setSaveAndRestoreColumnsCheckbox(Button saveAndRestoreColumnsCheckbox) {
        // Replaces only the reference. The checkbox built in the constructor stays in the group.
        this.saveAndRestoreColumnsCheckbox = saveAndRestoreColumnsCheckbox;
    }

    /**
     * Returns the update services periodically checkbox.
     * 
     * @return the update services periodically checkbox.
     */
    public Button getUpdateServicesPeriodicallyCheckbox() {
        return updateServicesPeriodicallyCheckbox;
    }

    /**
     * Sets the update services periodically checkbox.
     * 
     * @param updateServicesPeriodicallyCheckbox
     *        the update services periodically checkbox.
     */
    public void setUpdateServicesPeriodicallyCheckbox(Button updateServicesPeriodicallyCheckbox) {
        // Replaces only the reference. The checkbox built in the constructor stays in the group.
        this.updateServicesPeriodicallyCheckbox = updateServicesPeriodicallyCheckbox;
    }
}
