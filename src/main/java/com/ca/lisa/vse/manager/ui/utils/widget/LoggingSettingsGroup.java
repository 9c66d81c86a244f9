package com.ca.lisa.vse.manager.ui.utils.widget;

import com.ca.lisa.vse.manager.ui.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Group holding the logging settings widgets.
 */
public class LoggingSettingsGroup extends Group
{

	/** Log to console check box */

	private Button logToConsoleCheckBox;

	/**
	 * @param parent
	 *            Parent for the widget
	 */
	public LoggingSettingsGroup(final Composite parent)
	{
		// SWT rejects subclasses of Group unless checkSubclass is overridden, as this class does
		// below.
		super(parent, SWT.NONE);
		setText(Messages.VSEManagerPreferencePage_loggingSettings);
		// Fills the parent's width at the top without taking extra vertical space.
		setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// One column, so the console checkbox sits on its own row.
		setLayout(new GridLayout(1, false));
		setLogToConsoleCheckBox(new VSEManagerUIBuilder<Button>(VSEManagerComponentFactory.getCheckbox(this))
				.alignLeft().text(Messages.VSEManagerPreferencePage_logToConsole).control());
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Composite#checkSubclass()
	 */
	@Override
	protected void checkSubclass()
	{
		// allow to extend the class
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Control#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(final boolean enabled)
	{
		super.setEnabled(enabled);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	@Override
	public void dispose()
	{
		super.dispose();
	}

	/**
	 * @return the logToConsoleCheckBox
	 */
	public Button getLogToConsoleCheckBox()
	{
		return logToConsoleCheckBox;
	}

	/**
	 * @param logToConsoleCheckBox
	 *            the logToConsoleCheckBox to set
	 */
	public void setLogToConsoleCheckBox(final Button logToConsoleCheckBox)
	{
		this.logToConsoleCheckBox = logToConsoleCheckBox;
	}
}
