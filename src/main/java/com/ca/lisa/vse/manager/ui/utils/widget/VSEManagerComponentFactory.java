package com.ca.lisa.vse.manager.ui.utils.widget;

import com.ca.lisa.vse.manager.ui.utils.ClientUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * SWT components factory.<br>
 * Instantiates certain components like label, text, button, etc.<br>
 * 
 * 
 */
public abstract class VSEManagerComponentFactory {
    
    /**
     * Get a new label with style {@link SWT#NONE} as child of <code>parent</code>
     * 
     * @param parent
     *            The parent of the label.
     * @return The instantiated label.
     */
    public static Label getLabel(Composite parent) {
        return new Label(parent, SWT.NONE);
    }
    
    /**
     * Get a new text with style {@link SWT#BORDER} with no tool tip and message.
     * 
     * @param parent
     *            The text parent.
     * @return The text instantiated.
     */
    public static Text getText(Composite parent) {
        // Passing null for both means the text keeps SWT's default of no tooltip and no hint.
        return getText(parent, null, null);
    }
    
    /**
     * Get a new text with style {@link SWT#BORDER} and <code>toolTipText</code> as tool
     * tip and <code>message</code> as hint message.
     * 
     * @param parent
     *            Text parent.
     * @param toolTipText
     *            Tooltip.
     * @param message
     *            Hint message to display on empty text response (when no text has been input).
     * @return Text instantiated.
     */
    public static Text getText(Composite parent, String toolTipText, String message) {
        Text newText = new Text(parent, SWT.BORDER);
        // Null or empty tooltips are skipped, so an empty string never replaces the default.
        if (!ClientUtils.isNullOrEmpty(toolTipText)) {
            newText.setToolTipText(toolTipText);
        }
        if (!ClientUtils.isNullOrEmpty(message)) {
            // The hint appears only while the field holds no text. Null or empty messages are
            // skipped.
            newText.setMessage(message);
        }
        return newText;
    }
    
    /**
     * Get a new button with style {@link SWT#PUSH} as child of <code>parent</code>.
     * 
     * @param parent
     *            The button parent.
     * @return The new button instantiated.
     */
    public static Button getButton(Composite parent) {
        return new Button(parent, SWT.PUSH);
    }
    
    /**
     * Get a new button with style {@link SWT#RADIO} as child of <code>parent</code>.
     * 
     * @param parent
     *            The button parent.
     * @return The button instantiated.
     */
    public static Button getRadio(Composite parent) {
        // SWT makes radio buttons under the same parent exclusive, so callers group them by
        // parent.
        return new Button(parent, SWT.RADIO);
    }

    /**
     * Get a new button with style {@link SWT#CHECK} as child of <code>parent</code>.
     * 
     * @param parent
     *            The button parent.
     * @return The button instantiated.
     */
    public static Button getCheckbox(Composite parent) {
        return new Button(parent, SWT.CHECK);
    }
}
