// Stand-in for the DevTest platform UI's AbstractDetailsDialog (not available outside DevTest): a JFace message
// dialog whose Details button shows or hides a details area that subclasses create.
package com.ca.lisa.platform.ui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractDetailsDialog extends IconAndMessageDialog {

    private final String title;

    private final Image image;

    private Button detailsButton;

    private Control detailsArea;

    public AbstractDetailsDialog(Shell parentShell, String title, Image image, String message) {
        super(parentShell);
        this.title = title;
        this.image = image;
        this.message = message;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    public AbstractDetailsDialog(IShellProvider parentShell, String title, Image image, String message) {
        this(parentShell.getShell(), title, image, message);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        if (title != null) {
            shell.setText(title);
        }
    }

    @Override
    protected Image getImage() {
        return image != null ? image : getErrorImage();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        createMessageArea(parent);
        return parent;
    }

    @Override
    protected void buttonPressed(int id) {
        if (id == IDialogConstants.DETAILS_ID) {
            toggleDetailsArea();
        } else {
            super.buttonPressed(id);
        }
    }

    protected void setDetailsButton(Button detailsButton) {
        this.detailsButton = detailsButton;
    }

    protected void toggleDetailsArea() {
        Point oldWindowSize = getShell().getSize();
        if (detailsArea != null) {
            detailsArea.dispose();
            detailsArea = null;
            detailsButton.setText(IDialogConstants.SHOW_DETAILS_LABEL);
        } else {
            detailsArea = createDetailsArea((Composite) getContents());
            detailsButton.setText(IDialogConstants.HIDE_DETAILS_LABEL);
        }
        Point newWindowSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
        getShell().setSize(new Point(Math.max(oldWindowSize.x, newWindowSize.x), newWindowSize.y));
    }

    protected abstract Control createDetailsArea(Composite parent);

    protected abstract Control createDetailsViewer(Composite parent);
}
