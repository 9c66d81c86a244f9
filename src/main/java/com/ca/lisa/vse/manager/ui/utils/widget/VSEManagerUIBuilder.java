/*
 * Sets the grid layout data and the text of one control through calls that each return the
 * builder, so they chain; control() ends the chain with the control itself.
 */
package com.ca.lisa.vse.manager.ui.utils.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Lays out and labels a control of a grid layout.
 *
 * @param <T> the type of the control.
 */
public class VSEManagerUIBuilder<T extends Control> {

    private final T control;

    public VSEManagerUIBuilder(T control) {
        this.control = control;
    }

    /**
     * Each align method replaces the control's layout data, so only the last one called takes
     * effect.
     */
    public VSEManagerUIBuilder<T> alignLeft() {
        control.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        return this;
    }

    public VSEManagerUIBuilder<T> alignFillHorizontal() {
        control.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return this;
    }

    public VSEManagerUIBuilder<T> alignFillCombined(int horizontalSpan) {
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // A span of 2, for example, stretches the control across two grid columns.
        data.horizontalSpan = horizontalSpan;
        control.setLayoutData(data);
        return this;
    }

    public VSEManagerUIBuilder<T> text(String text) {
        // Only labels, buttons and text fields get the text; any other control is left unchanged.
        if (control instanceof Label) {
            ((Label) control).setText(text);
        } else if (control instanceof Button) {
            ((Button) control).setText(text);
        } else if (control instanceof Text) {
            ((Text) control).setText(text);
        }
        return this;
    }

    public T control() {
        return control;
    }
}
