/*
 * Shows one selected virtual service in a tabbed property sheet and lets the user edit some of its
 * settings. Name, port, execution mode, transaction count, error count, uptime and SSL are
 * read-only, while capacity, think scale and auto-restart can be edited. setInput stores the first
 * selected VseVirtualServiceResponse, and refresh copies its values into the widgets. Edits set a
 * shared modified flag that enables Update, which schedules an UpdateServiceJob with the edited
 * values; Reset reloads the widgets from the stored service. createControls must run before
 * refresh, because refresh writes into the widgets created there.
 */
package com.ca.lisa.vse.manager.ui.tabbed.properties;

import com.ca.devtest.vse.manager.client.VSEManagerClient;
import com.ca.lisa.vse.manager.ui.Messages;
import com.ca.lisa.vse.manager.ui.jobs.UpdateServiceJob;
import com.ca.lisa.vse.manager.ui.utils.ClientUtils;
import com.itko.lisa.invoke.api.coordinator.VseVirtualService;
import com.itko.lisa.invoke.api.coordinator.VseVirtualServiceResponse;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

/**
 * Holds the widgets, the displayed service and the edit flag for one property tab; the listeners
 * created in createControls and the field values written by refresh all share this state.
 */
public class GeneralServicesPropertySection extends AbstractPropertySection {
    /**
     * Set only by setInput and read by refresh and the Update handler, so setInput must run before
     * either of them or they dereference null.
     */
    private VseVirtualServiceResponse service;

    private CLabel serviceNameLabel;
    private CLabel executionModeLabel;
    private CLabel transactionCountLabel;
    private CLabel currentTransactionsPerSecondLabel;
    private CLabel upTimeLabel;
    private CLabel capacityLabel;
    private CLabel thinkScaleLabel;
    private CLabel errorCountLabel;
    private CLabel portLabel;

    private Button autoButton;

    private Text serviceNameText;
    private Text executionModeText;
    private Text transactionCountText;
    private Text upTimeText;
    private Text capacityText;
    private Text thinkScaleText;
    private Text errorCountText;
    private Text currentTransactionsPerSecondText;
    private Text portText;

    private Button  useSSLButton;

    private Button resetButton;
    private Button updateButton;

    /**
     * True once the user changes capacity, think scale or auto-restart; it drives whether Update
     * is enabled and is cleared by Reset, by scheduling an update and by aboutToBeShown.
     */
    private boolean modified;
    /**
     * One listener instance is shared by both editable text fields and kept in a field so refresh
     * can remove exactly this instance and add it back.
     */
    private ModifyListener modifyListener;
    /**
     * Kept in a field for the same reason as modifyListener: refresh detaches and reattaches this
     * exact instance around its programmatic changes.
     */
    private SelectionAdapter autoSelectionlistener;

    /**
     * Builds three nested composites: an outer grid, a left and a right label/value grid, and a
     * button row spanning both halves, then wires the listeners that track edits and send updates.
     */
    @Override
    public void createControls(Composite parent, TabbedPropertySheetPage page) {
        super.createControls(parent, page);
        TabbedPropertySheetWidgetFactory factory = this.getWidgetFactory();
        Composite composite = factory.createFlatFormComposite(parent);
        // Two equal-width columns, so the left and right groups each take half the section width.
        GridLayout gridLayout = new GridLayout(2, true);
        gridLayout.marginTop = 0;
        gridLayout.marginBottom = 0;
        composite.setLayout(gridLayout);
        GridData gd = null;

        Composite leftComposite = factory.createFlatFormComposite(composite);
        gridLayout = new GridLayout(2, false);
        gridLayout.marginTop = 0;
        gridLayout.marginBottom = 0;
        leftComposite.setLayout(gridLayout);
        gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = SWT.TOP;
        gd.grabExcessHorizontalSpace = true;
        leftComposite.setLayoutData(gd);

        // Each row pairs a CLabel that does not grab space with a Text that fills and grabs the
        // rest of the column.
        serviceNameLabel = factory.createCLabel(leftComposite, Messages.GeneralServicesPropertySection_modelNameText);
        gd = new GridData();
        gd.horizontalAlignment = GridData.HORIZONTAL_ALIGN_BEGINNING;
        gd.grabExcessHorizontalSpace = false;
        serviceNameLabel.setLayoutData(gd);

        serviceNameText = factory.createText(leftComposite, null);
        // Read-only text; in the whole section only capacityText and thinkScaleText are made
        // editable.
        serviceNameText.setEditable(false);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        serviceNameText.setLayoutData(gd);

         portLabel = factory.createCLabel(leftComposite, Messages.GeneralServicesPropertySection_portText);
         gd = new GridData();
         gd.horizontalAlignment = GridData.HORIZONTAL_ALIGN_BEGINNING;
         gd.grabExcessHorizontalSpace = false;
         portLabel.setLayoutData(gd);

         portText =factory.createText(leftComposite, null);
         portText.setEditable(false);
         gd = new GridData();
         gd.grabExcessHorizontalSpace = true;
         gd.horizontalAlignment = GridData.FILL;
         portText.setLayoutData(gd);

        executionModeLabel = factory.createCLabel(leftComposite, Messages.GeneralServicesPropertySection_executionModeText);
        gd = new GridData();
        gd.horizontalAlignment = GridData.HORIZONTAL_ALIGN_BEGINNING;
        gd.grabExcessHorizontalSpace = false;
        executionModeLabel.setLayoutData(gd);

        executionModeText = factory.createText(leftComposite, null);
        executionModeText.setEditable(false);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        executionModeText.setLayoutData(gd);

        transactionCountLabel = factory.createCLabel(leftComposite, Messages.GeneralServicesPropertySection_transactionCountText);
        gd = new GridData();
        gd.horizontalAlignment = GridData.HORIZONTAL_ALIGN_BEGINNING;
        gd.grabExcessHorizontalSpace = false;
        transactionCountLabel.setLayoutData(gd);

        transactionCountText = factory.createText(leftComposite, null);
        transactionCountText.setEditable(false);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        transactionCountText.setLayoutData(gd);

        currentTransactionsPerSecondLabel = factory.createCLabel(leftComposite,
                Messages.GeneralServicesPropertySection_currentTransactionsPerSecondText);
        gd = new GridData();
        gd.horizontalAlignment = GridData.HORIZONTAL_ALIGN_BEGINNING;
        gd.grabExcessHorizontalSpace = false;
        currentTransactionsPerSecondLabel.setLayoutData(gd);

        currentTransactionsPerSecondText = factory.createText(leftComposite, null);
        currentTransactionsPerSecondText.setEditable(false);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        currentTransactionsPerSecondText.setLayoutData(gd);

        Composite rightComposite = factory.createFlatFormComposite(composite);
        gridLayout = new GridLayout(2, false);
        gridLayout.marginTop = 0;
        gridLayout.marginBottom = 0;
        rightComposite.setLayout(gridLayout);
        gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = SWT.TOP;
        gd.grabExcessHorizontalSpace = true;
        rightComposite.setLayoutData(gd);

        // Disabled so the checkbox only displays the service's SSL setting; it is never sent with
        // an update.
        useSSLButton = factory.createButton(rightComposite, Messages.GeneralServicesPropertySection_useSSLText, SWT.CHECK);
        useSSLButton.setEnabled(false);
        gd = new GridData();
        gd.horizontalAlignment = GridData.HORIZONTAL_ALIGN_BEGINNING;
        gd.grabExcessHorizontalSpace = false;
        useSSLButton.setLayoutData(gd);

        autoButton = factory.createButton(rightComposite, Messages.GeneralServicesPropertySection_autoRestartText, SWT.CHECK);
        // Any click on auto-restart marks the section modified and enables Update, even if the
        // click restores the original value.
        autoSelectionlistener=new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                modified = true;
                updateButton.setEnabled(modified);
            }
        };
        autoButton.addSelectionListener(autoSelectionlistener);
        gd = new GridData();
        gd.horizontalAlignment = GridData.HORIZONTAL_ALIGN_BEGINNING;
        gd.grabExcessHorizontalSpace = false;
        autoButton.setLayoutData(gd);

        errorCountLabel = factory.createCLabel(rightComposite, Messages.GeneralServicesPropertySection_errorCountText);
        gd = new GridData();
        gd.horizontalAlignment = GridData.HORIZONTAL_ALIGN_BEGINNING;
        gd.grabExcessHorizontalSpace = false;
        errorCountLabel.setLayoutData(gd);

        errorCountText = factory.createText(rightComposite, null);
        errorCountText.setEditable(false);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        errorCountText.setLayoutData(gd);

        capacityLabel = factory.createCLabel(rightComposite, Messages.GeneralServicesPropertySection_capacityText);
        gd = new GridData();
        gd.horizontalAlignment = GridData.HORIZONTAL_ALIGN_BEGINNING;
        gd.grabExcessHorizontalSpace = false;
        capacityLabel.setLayoutData(gd);

        capacityText = factory.createText(rightComposite, null);
        capacityText.setEditable(true);
        // SWT fires ModifyEvent for programmatic setText as well as for typing, which is why
        // refresh removes this listener before loading values.
        modifyListener=new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                modified = true;
                updateButton.setEnabled(modified);
            }
        };
        capacityText.addModifyListener(modifyListener);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        capacityText.setLayoutData(gd);

        thinkScaleLabel = factory.createCLabel(rightComposite, Messages.GeneralServicesPropertySection_thinkScaleText);
        gd = new GridData();
        gd.horizontalAlignment = GridData.HORIZONTAL_ALIGN_BEGINNING;
        gd.grabExcessHorizontalSpace = false;
        thinkScaleLabel.setLayoutData(gd);

        thinkScaleText = factory.createText(rightComposite, null);
        thinkScaleText.setEditable(true);
        thinkScaleText.addModifyListener(modifyListener);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        thinkScaleText.setLayoutData(gd);

        upTimeLabel = factory.createCLabel(rightComposite, Messages.GeneralServicesPropertySection_upTimeText);
        gd = new GridData();
        gd.horizontalAlignment = GridData.HORIZONTAL_ALIGN_BEGINNING;
        gd.grabExcessHorizontalSpace = false;
        upTimeLabel.setLayoutData(gd);

        upTimeText = factory.createText(rightComposite, null);
        upTimeText.setEditable(false);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        upTimeText.setLayoutData(gd);

        // Spans both outer columns and aligns to the end, so Reset and Update sit at the right
        // below both groups.
        Composite buttonComposite = factory.createFlatFormComposite(composite);
        gridLayout = new GridLayout(2, true);
        gridLayout.marginTop = 0;
        gridLayout.marginBottom = 0;
        buttonComposite.setLayout(gridLayout);
        gd = new GridData();
        gd.horizontalAlignment = SWT.END;
        gd.verticalAlignment = SWT.CENTER;
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalSpan = 2;
        buttonComposite.setLayoutData(gd);

        resetButton = factory.createButton(buttonComposite, Messages.GeneralServicesPropertySection_resetText, SWT.PUSH);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = false;
        gd.horizontalAlignment = GridData.FILL;
        resetButton.setLayoutData(gd);
        // modified is cleared before refresh because refresh ends by setting Update's enabled
        // state from it, so Update becomes disabled. The values come back from the stored service
        // object, not from a new server query.
        resetButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                modified=false;
                refresh();
            }
        });

        updateButton = factory.createButton(buttonComposite, Messages.GeneralServicesPropertySection_updateText, SWT.PUSH);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = false;
        gd.horizontalAlignment = GridData.FILL;
        updateButton.setLayoutData(gd);
        // Starts disabled and becomes enabled only through the two edit listeners.
        updateButton.setEnabled(false);
        updateButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                // The edits are applied to a separate VseVirtualService filled from the displayed
                // response by copy; this handler changes no field of service itself.
                VseVirtualService updatedService=new VseVirtualService();
                updatedService.copy(service);
                try {
                    // Both fields are trimmed and parsed as int, so " 25 " gives 25. Empty text,
                    // "2.5" or "abc" throws NumberFormatException; the handler then shows an error
                    // and returns before scheduling anything. modified stays true and Update stays
                    // enabled, so the user can correct the value and retry.
                    updatedService.setCapacity(Integer.parseInt(capacityText.getText().trim()));
                    updatedService.setThinkScale(Integer.parseInt(thinkScaleText.getText().trim()));
                } catch (NumberFormatException ex) {
                    MessageDialog.openError(getPart().getSite().getShell(),
                            Messages.GeneralServicesPropertySection_updateText,
                            Messages.GeneralServicesPropertySection_invalidNumber);
                    return;
                }
                // Auto-restart is taken from the checkbox as it is now, even if only the numbers
                // were edited.
                updatedService.setAutoRestartEnabled(autoButton.getSelection());

                // The client comes from the workbench part, and the target server name is derived
                // from the displayed service's web target.
                VSEManagerClient client=ClientUtils.getVSEManagerClient(getPart());
                String webTarget=ClientUtils.getWebTarget(service);
                webTarget=VSEManagerClient.getVseServerName(webTarget);
                UpdateServiceJob job=new UpdateServiceJob(client, webTarget, updatedService);
                // The job runs in the background, and modified is cleared as soon as it is
                // scheduled, without waiting for its outcome. The widgets keep the edited values
                // until the next refresh.
                job.schedule();
                modified=false;
                updateButton.setEnabled(modified);
            }
        });
    }

    /**
     * Assert.isTrue throws AssertionFailedException when the selection is not structured or its
     * first element is not a VseVirtualServiceResponse. An empty selection fails the second check,
     * because getFirstElement returns null. With several items selected, only the first is shown.
     */
    @Override
    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);
        Assert.isTrue(selection instanceof IStructuredSelection);
        Object input = ((IStructuredSelection) selection).getFirstElement();
        Assert.isTrue(input instanceof VseVirtualServiceResponse);
        service = (VseVirtualServiceResponse) input;
    }

    /**
     * Writes every widget from the stored service, overwriting unsaved edits, and leaves Update
     * enabled only if modified is still set.
     */
    @Override
    public void refresh() {
        super.refresh();
        serviceNameText.setText(service.getName());
        executionModeText.setText(service.getExecutionMode());
        transactionCountText.setText(String.valueOf(service.getTransactionCount()));
        // Always shows the not-applicable message; no rate is read from the service.
        currentTransactionsPerSecondText.setText(Messages.GeneralServicesPropertySection_notApplicable);
        errorCountText.setText(String.valueOf(service.getErrorCount()));
        upTimeText.setText(service.getUpTime());
        // The ternary mixes an int and a String, so String.valueOf gets an Object. Port 8080
        // displays "8080", while 0 or a negative port displays an empty field.
        portText.setText(String.valueOf(service.getPort()>0?service.getPort():""));
        useSSLButton.setSelection(service.isUseSSL());

        // Detach listeners so that loading values does not mark the section as modified
        autoButton.removeSelectionListener(autoSelectionlistener);
        capacityText.removeModifyListener(modifyListener);
        thinkScaleText.removeModifyListener(modifyListener);

        // These three assignments run while the edit listeners are detached, so loading a new
        // service never enables Update by itself.
        autoButton.setSelection(service.isAutoRestartEnabled());
        capacityText.setText(String.valueOf(service.getCapacity()));
        thinkScaleText.setText(String.valueOf(service.getThinkScale()));

        // Each listener is added back once after its removal above, so repeated refreshes do not
        // stack duplicate listeners.
        autoButton.addSelectionListener(autoSelectionlistener);
        capacityText.addModifyListener(modifyListener);
        thinkScaleText.addModifyListener(modifyListener);
        updateButton.setEnabled(modified);

    }

    /**
     * Clears the edit flag each time the tab is about to appear. Widgets and Update's enabled
     * state are not touched here; the next refresh applies the cleared flag.
     */
    @Override
    public void aboutToBeShown() {
        super.aboutToBeShown();
        modified=false;
     }


}
