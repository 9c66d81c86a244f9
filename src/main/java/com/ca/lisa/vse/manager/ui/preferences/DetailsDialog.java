/*
 * An OK-only error dialog that can show extra detail text in a read-only scrolling area. The base
 * dialog builds the frame and calls the overridden hooks. The Details button and its text area
 * exist only when details is non-null, so a null details value gives a plain message dialog.
 */
package com.ca.lisa.vse.manager.ui.preferences;

import com.ca.lisa.platform.ui.dialogs.AbstractDetailsDialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that displays an error Message and details in an expandable text field.
 */
public class DetailsDialog extends AbstractDetailsDialog {

    /**
     * Null means no Details button and no text area; an empty string still shows both.
     */
    private String details;

    public DetailsDialog(IShellProvider parentShell, String dialogTitle, Image image, String message,
            String details) {
        super(parentShell, dialogTitle, image, message);
        this.details = details;
    }

    public DetailsDialog(Shell parentShell, String dialogTitle, Image image, String message, String details) {
        super(parentShell, dialogTitle, image, message);
        this.details = details;
    }

    @Override
    protected Control createDetailsArea(Composite parent) {
        // The wrapper has zero margins, so the text area sits flush with the dialog edges and
        // grows with the details area.
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        createDetailsViewer(composite);

        return composite;
    }

    @Override
    protected Control createDetailsViewer(Composite parent) {
        Text detailsTextArea = null;

        // When details is null, no widget is made and null is returned; the button bar also skips
        // the Details button, so this path is never reached from the button.
        if (details != null) {
            // MULTI and both scroll bars let long content such as stack traces scroll, and
            // READ_ONLY keeps the user from editing it.
            detailsTextArea = new Text(parent, SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.MULTI);
            detailsTextArea.setLayoutData(new GridData(GridData.FILL_BOTH));
            detailsTextArea.setText(details);
        }

        return detailsTextArea;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, false);
        // The Details button is created only when there is text to show and is handed to the base
        // class through setDetailsButton.
        if (details != null) {
            setDetailsButton(createButton(parent, IDialogConstants.DETAILS_ID, IDialogConstants.SHOW_DETAILS_LABEL,
                    false));
        }
    }
}
