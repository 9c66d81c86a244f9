// Stand-in for the DevTest platform UI's ExceptionDetailsDialog (not available outside DevTest): an error dialog whose
// details show the exception or status, its stack trace and the reporting bundle.
package com.ca.lisa.platform.ui.dialogs;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.Bundle;

public class ExceptionDetailsDialog extends AbstractDetailsDialog {

    private final Object details;

    private final Bundle bundle;

    public ExceptionDetailsDialog(Shell parentShell, String title, Image image, String message, Object details,
            Bundle bundle) {
        super(parentShell, title, image, message != null ? message : messageOf(details));
        this.details = details;
        this.bundle = bundle;
    }

    private static String messageOf(Object details) {
        if (details instanceof Throwable) {
            return ((Throwable) details).getMessage();
        }
        return details instanceof IStatus ? ((IStatus) details).getMessage() : null;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        setDetailsButton(createButton(parent, IDialogConstants.DETAILS_ID, IDialogConstants.SHOW_DETAILS_LABEL, false));
    }

    @Override
    protected Control createDetailsArea(Composite parent) {
        return createDetailsViewer(parent);
    }

    @Override
    protected Control createDetailsViewer(Composite parent) {
        Text text = new Text(parent, SWT.READ_ONLY | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.horizontalSpan = 2;
        data.heightHint = 200;
        text.setLayoutData(data);
        text.setText(detailsText());
        return text;
    }

    private String detailsText() {
        StringWriter writer = new StringWriter();
        PrintWriter out = new PrintWriter(writer);
        if (bundle != null) {
            out.println(bundle.getSymbolicName() + " " + bundle.getVersion());
        }
        Throwable throwable = details instanceof Throwable ? (Throwable) details : null;
        if (details instanceof IStatus) {
            out.println(((IStatus) details).getMessage());
            throwable = ((IStatus) details).getException();
        }
        if (throwable != null) {
            throwable.printStackTrace(out);
        }
        out.flush();
        return writer.toString();
    }
}
