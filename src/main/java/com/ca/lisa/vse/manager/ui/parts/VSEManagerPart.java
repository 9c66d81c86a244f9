/*
 * Shows a two-level tree of VSE entries (VseResponse) and their virtual services
 * (VseVirtualServiceResponse) in an Eclipse e4 view with eleven columns, and turns event-broker
 * topics into background jobs run against the current VSEManagerClient. createGUI runs once after
 * injection: it builds the viewer and columns, activates the view context and context menu,
 * restores column layout and the refresh timer from preferences, enables file drops, saves the
 * column layout on dispose, wires console logging, and schedules a first UpdateServicesJob. A
 * VseList arriving on the updateServices/input topic replaces the tree input, and the previous
 * selection and expansion are matched back by name. Refreshes come from a timer that posts an
 * updateServices event every ten seconds, or from a manual request on the same topic. The viewer
 * field doubles as a liveness flag: it is null before createGUI and after preDestroy, and each
 * handler that checks it does nothing in those states.
 */
package com.ca.lisa.vse.manager.ui.parts;

import com.ca.devtest.vse.manager.client.ConsoleLogger;
import com.ca.devtest.vse.manager.client.VSEManagerClient;
import com.ca.lisa.platform.ui.dialogs.ExceptionDetailsDialog;
import com.ca.lisa.vse.manager.services.IVSEManagerClientService;
import com.ca.lisa.vse.manager.ui.Messages;
import com.ca.lisa.vse.manager.ui.editors.AutoStartEditingSupport;
import com.ca.lisa.vse.manager.ui.editors.CapacityEditingSupport;
import com.ca.lisa.vse.manager.ui.editors.ThinkScaleEditingSupport;
import com.ca.lisa.vse.manager.ui.internal.VSEManagerUIPlugin;
import com.ca.lisa.vse.manager.ui.jobs.CreateVSEasyJob;
import com.ca.lisa.vse.manager.ui.jobs.DeleteVirtualServiceJob;
import com.ca.lisa.vse.manager.ui.jobs.DeployMARJob;
import com.ca.lisa.vse.manager.ui.jobs.EventUtils;
import com.ca.lisa.vse.manager.ui.jobs.InvokeMultipleVirtualServicesActionJob;
import com.ca.lisa.vse.manager.ui.jobs.InvokeVirtualServiceActionJob;
import com.ca.lisa.vse.manager.ui.jobs.UpdateServicesJob;
import com.ca.lisa.vse.manager.ui.utils.ClientUtils;
import com.itko.lisa.invoke.api.coordinator.VseList;
import com.itko.lisa.invoke.api.coordinator.VseResponse;
import com.itko.lisa.invoke.api.coordinator.VseVirtualServiceResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.di.extensions.Preference;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.Persist;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.viewers.TreeViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.osgi.service.event.Event;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * This class is responsible to build the GUI and handle the main interactions with the backend, asynchronously.
 */
public class VSEManagerPart {

    /**
     * Context id activated in configureViewContext while the view exists and deactivated again in
     * preDestroy.
     */
    private static final String VIEW_CONTEXT = "com.ca.lisa.vse.manager.ui.part.context";
    /**
     * Preference layout shared by restoreState and saveState: a node named columns holds children
     * column0, column1 and so on, each with an index key and a width key.
     */
    private static final String COLUMNS_NODE = "columns";
    private static final String EMPTY_STRING = "";
    /**
     * Key under which fillDynamicMenu stores each menu item's column index as an Integer; the
     * selection listener reads it back to know which column to toggle.
     */
    private static final String COLUMN_INDEX = "columnIndex";
    private static final String COLUMN = "column";
    private static final String WIDTH = "width";
    private static final String INDEX = "index";

    /**
     * Used to look up the IViewPart, which supplies the workbench site and is handed to the
     * editing supports.
     */
    @Inject
    private IEclipseContext eclipseContext;

    @Inject
    private EPartService partService;

    /**
     * The client is fetched from this service each time an action runs, so switching clients
     * affects jobs scheduled after the switch.
     */
    @Inject
    private IVSEManagerClientService clientService;

    /**
     * Optional injection; when absent, no view context is activated or deactivated.
     */
    @Inject
    @Optional
    IContextService contextService;

    /**
     * Null before createGUI and after preDestroy; event handlers and updateServicesTask test it
     * and do nothing while it is null.
     */
    private TreeViewer viewer;
    /**
     * Non-null only while periodic refreshing is active, which lets updateServicesTask start or
     * stop the timer exactly once.
     */
    private Timer updateServicesTimer;
    /**
     * One slot per column by creation index. Each slot first holds the default width set in
     * configureViewer, and then the last non-zero width saved when toggleColumnVisibility hides
     * that column.
     */
    private int[] columnWidths = new int[11];
    /**
     * Entry i names the column created at index i in configureViewer, which is not necessarily its
     * current display position; fillDynamicMenu uses the same indices.
     */
    private String[] columnNames = new String[] {
            Messages.VSEManagerPart_columnName,
            Messages.VSEManagerPart_columnResource,
            Messages.VSEManagerPart_columnStatus,
            Messages.VSEManagerPart_columnAuto,
            Messages.VSEManagerPart_columnCapacity,
            Messages.VSEManagerPart_columnThinkScale,
            Messages.VSEManagerPart_columnTransactions,
            Messages.VSEManagerPart_columnErrors,
            Messages.VSEManagerPart_columnExecMode,
            Messages.VSEManagerPart_columnUpTime,
            Messages.VSEManagerPart_columnGroupTag
    };
    /**
     * Starts true and is exposed only through getNotifyOnUpdateServicesError and
     * setNotifyOnUpdateServicesError.
     */
    private boolean notifyOnUpdateServicesError = true;

    /**
     * Creates the controller.
     */
    @PostConstruct
    public void createGUI(final Composite parent, @Optional IWorkbenchHelpSystem helpSystem) {

        // Guards against building a second viewer if the method is invoked again on the same
        // instance.
        if (viewer == null) {
            // MULTI allows several rows to be selected at once, and FULL_SELECTION highlights the
            // whole row rather than just the first cell.
            viewer = new TreeViewer(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
            // Hash lookup speeds up mapping elements to tree items, so elements are matched
            // through their equals and hashCode.
            viewer.setUseHashlookup(true);
            // Publishes the tree selection to the workbench so selection-based commands and the
            // registered context menu can see it.
            getViewSite().setSelectionProvider(viewer);
            // Must run after the viewer field is set, because the column editing supports and the
            // activation strategy take the viewer as an argument.
            configureViewer(viewer.getTree());
            viewer.setContentProvider(new VSEManagerContentProvider());
            // Must follow configureViewer because restoreState compares the stored column count
            // with the tree's column count and then resizes and reorders those columns; it also
            // starts the timer, which needs viewer to be non-null.
            configureHelp(helpSystem);

            // activate this view's context
            configureViewContext();
            // Throws IllegalStateException when no workbench site is available, which stops the
            // rest of the setup.
            createContextMenu();

            // restore state
            restoreState();
            initDragAndDrop();

            // save state on dispose
            configureSaveStateDisposeListener();
            // Called with null, which counts as an automatic (not manual) refresh in
            // updateServices.
            configureConsoleLogging();

            // update services
            updateServices(null);
        }
    }

    /**
     * Configures console logging.
     */
    private void configureConsoleLogging() {
        // wire in the logging display
        loggingAdapter = new VSELoggingAdapter();
        // Installs the adapter on the process-wide ConsoleLogger singleton, replacing whatever
        // adapter was set before.
        ConsoleLogger.getInstance().setLoggingAdapter(loggingAdapter);
    }

    /**
     * Kept in a field once created in configureConsoleLogging.
     */
    private VSELoggingAdapter loggingAdapter;

    /**
     * The MenuManager starts empty; its items come from contributions the site adds after
     * registerContextMenu ties the menu to the viewer's selection.
     */
    private void createContextMenu() {

        IWorkbenchPartSite site = getViewSite();
        if (site != null) {
            MenuManager menuManager = new MenuManager();

            Menu menu = menuManager.createContextMenu(viewer.getTree());
            viewer.getTree().setMenu(menu);
            site.registerContextMenu(menuManager, viewer);
        } else {
            String msg = Messages.VSEManagerPart_errorNoWorkbenchPartSite;
            throw new IllegalStateException(msg);
        }
    }

    /**
     * Returns the view part found in the injected context; getViewSite, createContextMenu and the
     * editing supports depend on it.
     */
    private IViewPart getViewPart() {
        return eclipseContext.get(IViewPart.class);
    }

    private IWorkbenchPartSite getViewSite() {
        return getViewPart().getSite();
    }

    /**
     * Activation handle kept so preDestroy can deactivate exactly this activation.
     */
    private IContextActivation contextActivation;

    private void configureViewContext() {
        if (contextService != null) {
            contextActivation = contextService.activateContext(VIEW_CONTEXT);
        }
    }

    /**
     * Attaches a context-help id to the tree control when a help system was injected; otherwise
     * help is skipped.
     */
    private void configureHelp(IWorkbenchHelpSystem helpSystem) {

        if (helpSystem != null) {
            helpSystem.setHelp(
                    viewer.getControl(),
                    "com.ca.lisa.vse.manager.ui.help.manager_part");
        }

    }

    /**
     * Creates the eleven columns in a fixed order, so block position equals column index 0 to 10
     * as used by columnNames, columnWidths, saved preferences and the visibility toggle. Every
     * column except Name shows text only for service rows and leaves VSE rows blank.
     */
    private void configureViewer(Tree tree) {

        // style
        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);

        // enable editing
        TreeViewerEditor.create(
                viewer,
                new TreeViewerFocusCellManager(viewer, new FocusCellOwnerDrawHighlighter(viewer)),
                new ColumnViewerEditorActivationStrategy(viewer) {
                    { setEnableEditorActivationWithKeyboard(true); }

                    @Override
                    protected boolean isEditorActivationEvent(
                            ColumnViewerEditorActivationEvent event) {
                        // Only key presses open a cell editor; mouse clicks and other activation
                        // events never do.
                        if (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED) {
                            return true;
                        }
                        return false;
                    }
                },
                ColumnViewerEditor.DEFAULT);

        // Add columns

        // Name/desc
        {
            // Name column: shows the name for both VSE and service rows, with an icon from
            // UIHelper for each element.
            TreeColumn column = new TreeColumn(tree, SWT.LEFT);
            column.setText(columnNames[0]);
            column.setMoveable(true);
            columnWidths[0] = 100;
            column.setWidth(columnWidths[0]);
            TreeViewerColumn tvc = new TreeViewerColumn(viewer, column);

            tvc.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    String text = EMPTY_STRING;

                    if (element instanceof VseResponse) {
                        VseResponse vse = (VseResponse) element;
                        text = vse.getName();
                    } else
                        if (element instanceof VseVirtualServiceResponse) {
                            VseVirtualServiceResponse virtualService = (VseVirtualServiceResponse) element;
                            text = virtualService.getName();
                        }

                    return text;
                }

                @Override
                public Image getImage(Object element) {
                    return UIHelper.getImage(element);
                }
            });
        }

        // Resource
        {
            // Resource column: uses the first non-empty of resource name, model name and service
            // name, then removes whitespace. For example, an empty resource with model "Order
            // Model" is shown as "OrderModel".
            TreeColumn column = new TreeColumn(tree, SWT.LEFT);
            column.setText(columnNames[1]);
            column.setMoveable(true);
            columnWidths[1] = 250;
            column.setWidth(columnWidths[1]);
            TreeViewerColumn tvc = new TreeViewerColumn(viewer, column);

            tvc.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    String text = EMPTY_STRING;

                    if (element instanceof VseVirtualServiceResponse) {
                        VseVirtualServiceResponse virtualService = (VseVirtualServiceResponse) element;

                        text = virtualService.getResourceName();
                        if ((text == null) || (text.isEmpty())) {
                            text = virtualService.getModelName();
                        }

                        if ((text == null) || (text.isEmpty())) {
                            text = virtualService.getName();
                        }

                        text = removeWhitespace(text);
                    }

                    return text;
                }

                /**
                 * Removes all white space characters.
                 *
                 * @param text the String to be processed.
                 *
                 * @return the String without any white space, or null if text is null.
                 */
                private String removeWhitespace(String text) {
                    // Checks each char with Character.isWhitespace, so spaces, tabs and line
                    // breaks are all removed: "a b\tc" becomes "abc". Returns null only when given
                    // null.
                    String result = null;

                    if (text != null) {
                        StringBuilder sb = new StringBuilder(text.length());

                        for (int i = 0; i < text.length(); i++) {
                            char c = text.charAt(i);
                            if (! Character.isWhitespace(c)) {
                                sb.append(c);
                            }
                        }

                        result = sb.toString();
                    } else {
                        result = null;
                    }

                    return result;
                }

            });
        }

        // Status
        {
            // Status column: the status must be a decimal string, because Integer.parseInt throws
            // on anything else, including null. Codes 0 to 5 map to the loaded, starting, running,
            // stopping, ended and not-runnable texts; for example "2" shows the running text and
            // "7" shows an empty cell.
            TreeColumn column = new TreeColumn(tree, SWT.LEFT);
            column.setText(columnNames[2]);
            column.setMoveable(true);
            columnWidths[2] = 90;
            column.setWidth(columnWidths[2]);

            TreeViewerColumn tvc = new TreeViewerColumn(viewer, column);
            tvc.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    String text = EMPTY_STRING;

                    if (element instanceof VseVirtualServiceResponse) {
                        VseVirtualServiceResponse response = (VseVirtualServiceResponse) element;
                        String status = response.getStatus();
                        int value = Integer.parseInt(status);

                        if (value == 0) {
                            text = VSEConstants.STATUS_LOADED;
                        } else
                            if (value == 1) {
                                text = VSEConstants.STATUS_STARTING;
                            } else
                                if (value == 2) {
                                    text = VSEConstants.STATUS_RUNNING;
                                } else
                                    if (value == 3) {
                                        text = VSEConstants.STATUS_STOPPING;
                                    } else
                                        if (value == 4) {
                                            text = VSEConstants.STATUS_ENDED;
                                        } else
                                            if (value == 5) {
                                                text = VSEConstants.STATUS_NOT_RUNNABLE;
                                            }
                    }

                    return text;
                }
            });
        }

        // Auto
        {
            // Auto column: centered yes/no text for the auto-restart flag, editable through
            // AutoStartEditingSupport.
            TreeColumn column = new TreeColumn(tree, SWT.CENTER);
            column.setText(columnNames[3]);
            column.setMoveable(true);
            columnWidths[3] = 35;
            column.setWidth(columnWidths[3]);

            TreeViewerColumn tvc = new TreeViewerColumn(viewer, column);
            tvc.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    String text = EMPTY_STRING;

                    if (element instanceof VseVirtualServiceResponse) {
                        VseVirtualServiceResponse response = (VseVirtualServiceResponse) element;
                        text = (response.isAutoRestartEnabled()) ? Messages.VSEManagerPart_YES_TEXT : Messages.VSEManagerPart_NO_TEXT;
                    }

                    return text;
                }
            });
            tvc.setEditingSupport(new AutoStartEditingSupport(viewer, getViewPart()));
        }

        // Capacity
        {
            // Capacity column: right-aligned integer, editable through CapacityEditingSupport.
            TreeColumn column = new TreeColumn(tree, SWT.RIGHT);
            column.setText(columnNames[4]);
            column.setMoveable(true);
            columnWidths[4] = 60;
            column.setWidth(columnWidths[4]);
            TreeViewerColumn tvc = new TreeViewerColumn(viewer, column);

            tvc.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    String text = EMPTY_STRING;

                    if (element instanceof VseVirtualServiceResponse) {
                        VseVirtualServiceResponse response = (VseVirtualServiceResponse) element;
                        int value = response.getCapacity();
                        text = String.valueOf(value);
                    }

                    return text;
                }
            });
            tvc.setEditingSupport(new CapacityEditingSupport(viewer, getViewPart()));
        }

        // Think Scale
        {
            // Think-scale column: right-aligned integer, editable through
            // ThinkScaleEditingSupport.
            TreeColumn column = new TreeColumn(tree, SWT.RIGHT);
            column.setText(columnNames[5]);
            column.setMoveable(true);
            columnWidths[5] = 75;
            column.setWidth(columnWidths[5]);

            TreeViewerColumn tvc = new TreeViewerColumn(viewer, column);
            tvc.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    String text = EMPTY_STRING;

                    if (element instanceof VseVirtualServiceResponse) {
                        VseVirtualServiceResponse response = (VseVirtualServiceResponse) element;
                        int value = response.getThinkScale();
                        text = String.valueOf(value);
                    }

                    return text;
                }
            });
            tvc.setEditingSupport(new ThinkScaleEditingSupport(viewer, getViewPart()));
        }

        // Transaction count
        {
            // Transaction count is a long and is printed in full with no grouping or units.
            TreeColumn column = new TreeColumn(tree, SWT.RIGHT);
            column.setText(columnNames[6]);
            column.setMoveable(true);
            columnWidths[6] = 100;
            column.setWidth(columnWidths[6]);

            TreeViewerColumn tvc = new TreeViewerColumn(viewer, column);
            tvc.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    String text = EMPTY_STRING;

                    if (element instanceof VseVirtualServiceResponse) {
                        VseVirtualServiceResponse response = (VseVirtualServiceResponse) element;
                        long value = response.getTransactionCount();
                        text = String.valueOf(value);
                    }

                    return text;
                }
            });
        }

        // Error count
        {
            TreeColumn column = new TreeColumn(tree, SWT.RIGHT);
            column.setText(columnNames[7]);
            column.setMoveable(true);
            columnWidths[7] = 75;
            column.setWidth(columnWidths[7]);

            TreeViewerColumn tvc = new TreeViewerColumn(viewer, column);
            tvc.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    String text = EMPTY_STRING;

                    if (element instanceof VseVirtualServiceResponse) {
                        VseVirtualServiceResponse response = (VseVirtualServiceResponse) element;
                        int value = response.getErrorCount();
                        text = String.valueOf(value);
                    }

                    return text;
                }
            });
        }

        // Execution mode
        {
            TreeColumn column = new TreeColumn(tree, SWT.LEFT);
            column.setText(columnNames[8]);
            column.setMoveable(true);
            columnWidths[8] = 100;
            column.setWidth(columnWidths[8]);

            TreeViewerColumn tvc = new TreeViewerColumn(viewer, column);
            tvc.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    String text = EMPTY_STRING;

                    if (element instanceof VseVirtualServiceResponse) {
                        VseVirtualServiceResponse response = (VseVirtualServiceResponse) element;
                        text = response.getExecutionMode();
                    }

                    return text;
                }
            });
        }

        // Uptime
        {
            TreeColumn column = new TreeColumn(tree, SWT.LEFT);
            column.setText(columnNames[9]);
            column.setMoveable(true);
            columnWidths[9] = 100;
            column.setWidth(columnWidths[9]);

            TreeViewerColumn tvc = new TreeViewerColumn(viewer, column);
            tvc.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    String text = EMPTY_STRING;

                    if (element instanceof VseVirtualServiceResponse) {
                        VseVirtualServiceResponse response = (VseVirtualServiceResponse) element;
                        text = response.getUpTime();
                    }

                    return text;
                }
            });
        }

        // Group Tag
        {
            // Group tag column: a null tag shows as empty, and leading and trailing blanks are
            // trimmed.
            TreeColumn column = new TreeColumn(tree, SWT.LEFT);
            column.setText(columnNames[10]);
            column.setMoveable(true);
            columnWidths[10] = 100;
            column.setWidth(columnWidths[10]);

            TreeViewerColumn tvc = new TreeViewerColumn(viewer, column);
            tvc.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    String text = EMPTY_STRING;

                    if (element instanceof VseVirtualServiceResponse) {
                        VseVirtualServiceResponse response = (VseVirtualServiceResponse) element;
                        text = response.getGroupTag();
                        text = (text == null) ? EMPTY_STRING : text.trim();
                    }

                    return text;
                }
            });
        }
    }

    protected Object getSelectedEntry(String serviceName) {
        //TODO Selection.
        return new Object();
    }

    /**
     * Column layout is restored only when the saveAndRestoreColumns preference is true, and only
     * if the number of stored column nodes equals the tree's column count; otherwise the saved
     * layout is ignored and the defaults stay. The refresh timer is set up from
     * updateServicesPeriodically in every case, including after a preferences error.
     */
    protected void restoreState() {
        IPreferenceStore store = VSEManagerUIPlugin.getDefault().getPreferenceStore();
        boolean saveAndRestoreColumns = store.getBoolean("saveAndRestoreColumns");

        if (saveAndRestoreColumns) {
            try {
                Preferences preferences = ConfigurationScope.INSTANCE.getNode("com.ca.lisa.vse.manager.ui");
                Preferences columnsNode = preferences.node(COLUMNS_NODE);
                int length = columnsNode.childrenNames().length;

                if (length == viewer.getTree().getColumnCount()) {
                    int[] columnOrder = new int[length];

                    for (int i = 0; i < length; i++) {
                        Preferences columnNode = columnsNode.node(COLUMN + i);
                        // Node column<i> mixes two meanings, just as saveState writes them: index
                        // is the entry at display slot i of the column order, while width belongs
                        // to the column created at index i. For example, a saved order of
                        // [2,0,1,...] yields column0 index 2 and column1 index 0.
                        int index = columnNode.getInt(INDEX, 0);
                        columnOrder[i] = index;

                        int width = columnNode.getInt(WIDTH, -1);
                        // A missing width key returns the default -1, which leaves the width set
                        // in configureViewer.
                        if (width > -1) {
                            TreeColumn tc = viewer.getTree().getColumn(i);
                            tc.setWidth(width);
                        }
                    }

                    // setColumnOrder needs a permutation of 0 to 10; the count check above
                    // guarantees the length but not the values.
                    viewer.getTree().setColumnOrder(columnOrder);
                }
            } catch (BackingStoreException e) {
                String title = Messages.VSEManagerPart_errorViewDialogTitle;
                IStatus status = new Status(IStatus.ERROR, "com.ca.lisa.vse.manager.ui",
                        Messages.VSEManagerPart_errorRestoringPreferences, e);

                VSEManagerUIPlugin.getDefault().getLog().log(status);
                ExceptionDetailsDialog dialog = new
                        ExceptionDetailsDialog(
                                viewer.getControl().getShell(),
                                title, null,
                                Messages.VSEManagerPart_errorRestoringPreferences, e,
                                VSEManagerUIPlugin.getDefault().getBundle());
                dialog.open();
            }
        }

        // updating services
        boolean updateServicesPeriodically =
                store.getBoolean("updateServicesPeriodically");

        // configure updater thread
        updateServicesTask(updateServicesPeriodically);
    }

    /**
     * Writes the column order and widths under the configuration-scope node when
     * saveAndRestoreColumns is true. Hidden columns are saved with width 0, so they come back
     * hidden.
     */
    public void saveState() {
        IPreferenceStore store = VSEManagerUIPlugin.getDefault().getPreferenceStore();
        boolean saveAndRestoreColumns = store.getBoolean("saveAndRestoreColumns");

        if (saveAndRestoreColumns) {
            try {
                int[] columnOrder = viewer.getTree().getColumnOrder();
                Preferences preferences = ConfigurationScope.INSTANCE.getNode("com.ca.lisa.vse.manager.ui");
                Preferences columnsNode = preferences.node(COLUMNS_NODE);

                for (int i = 0; i < columnOrder.length; i++) {
                    TreeColumn tc = viewer.getTree().getColumn(i);
                    Preferences node = columnsNode.node(COLUMN + i);
                    node.putInt(INDEX, columnOrder[i]);
                    node.putInt(WIDTH, tc.getWidth());
                }

                // Flushing pushes the changes to the backing store; without it they may stay only
                // in memory.
                preferences.flush();
            } catch (BackingStoreException e) {
                String title = Messages.VSEManagerPart_errorViewDialogTitle;
                IStatus status = new Status(IStatus.ERROR, "com.ca.lisa.vse.manager.ui",
                        Messages.VSEManagerPart_errorSavingPreferences, e);
                VSEManagerUIPlugin.getDefault().getLog().log(status);
                ExceptionDetailsDialog dialog =
                        new ExceptionDetailsDialog(
                                viewer.getControl().getShell(),
                                title, null,
                                Messages.VSEManagerPart_errorSavingPreferences, e,
                                VSEManagerUIPlugin.getDefault().getBundle());
                dialog.open();
            }
        }
    }

    /**
     * The listener runs while the tree is being disposed and its columns can still be read, so
     * saveState sees the final widths and order.
     */
    protected void configureSaveStateDisposeListener() {
        viewer.getTree().addDisposeListener(new DisposeListener() {

            public void widgetDisposed(DisposeEvent e) {
                saveState();
            }
        });
    }

    /**
     * Accepts file drops as move or copy; ViewerDropListener handles what happens with the dropped
     * files.
     */
    private void initDragAndDrop() {
        int operations = DND.DROP_MOVE | DND.DROP_COPY;

        Transfer[] transferTypes = new Transfer[] { FileTransfer.getInstance() };

        viewer.addDropSupport(operations, transferTypes, new ViewerDropListener(viewer));
    }

    /**
     * Any data other than "manualRefresh", including null and the timer's "automaticRefresh",
     * schedules a non-manual refresh. Ignored while the viewer is null, and throws
     * IllegalStateException when there is no current client.
     */
    @Inject
    @Optional
    public void updateServices(@UIEventTopic("com/ca/lisa/vse/manager/updateServices") String data) {
        if (viewer != null) {
            VSEManagerClient client = getClient();
            if (client == null) {
                throw new IllegalStateException(Messages.VSEManagerPart_errorNoClient);
            }

            boolean manualRefresh = "manualRefresh".equals(data);
            UpdateServicesJob job = new UpdateServicesJob(client, this, manualRefresh);
            job.schedule();
        }
    }

    /**
     * Schedules one InvokeVirtualServiceActionJob per service, so each service's action runs as
     * its own job. A missing action or a null or empty set does nothing, and servicesSet must hold
     * a Set.
     */
    @Inject
    @Optional
    public void invokeAction(@UIEventTopic("com/ca/lisa/vse/manager/services/actions") Event event) {
        if (viewer != null) {
            String action = (String) event.getProperty("action");
            Set<VseVirtualServiceResponse> serviceSet =
                    (Set<VseVirtualServiceResponse>) event.getProperty("servicesSet");

            if ((action != null) && (serviceSet != null) && (! serviceSet.isEmpty())) {
                VSEManagerClient managerClient = getClient();
                Job job = null;

                for (VseVirtualServiceResponse response : serviceSet) {
                    job = new InvokeVirtualServiceActionJob(managerClient, action, response);
                    job.schedule();
                }
            }
        }
    }

    /**
     * Unlike invokeAction, passes the whole set to a single
     * InvokeMultipleVirtualServicesActionJob.
     */
    @Inject
    @Optional
    public void invokeMultipleVSAction(@UIEventTopic("com/ca/lisa/vse/manager/multiple/services/actions") Event event) {
        if (viewer != null) {
            String action = (String) event.getProperty("action");
            Set<VseVirtualServiceResponse> serviceSet = (Set<VseVirtualServiceResponse>) event.getProperty("servicesSet");

            if ((action != null) && (serviceSet != null) && (! serviceSet.isEmpty())) {
                VSEManagerClient managerClient = getClient();
                Job job = new InvokeMultipleVirtualServicesActionJob(managerClient, action, serviceSet);
                job.schedule();
            }
        }
    }

    /**
     * One DeleteVirtualServiceJob per service; the event payload is the set itself and is iterated
     * directly.
     */
    @Inject
    @Optional
    public void deleteServices(@UIEventTopic("com/ca/lisa/vse/manager/deleteService") Set<VseVirtualServiceResponse> serviceSet) {
        if (viewer != null) {
            VSEManagerClient managerClient = getClient();

            for (VseVirtualServiceResponse response : serviceSet) {
                Job job = new DeleteVirtualServiceJob(managerClient, response);
                job.schedule();
            }
        }
    }

    /**
     * The new VseList holds new element instances, so the selection and expanded paths are read
     * before setInput and then matched back by name. A VSE row is keyed by its name and a service
     * row by "vseName:serviceName"; for example, a selected service "orders" under "vse1" becomes
     * "vse1:orders", and only a service under the same VSE with that name is selected again.
     */
    @Inject
    @Optional
    public void updateServicesInput(@UIEventTopic("com/ca/lisa/vse/manager/updateServices/input") VseList vseList) {
        if (viewer != null) {
            ISelection selection = viewer.getSelection();
            TreePath[] expandedTreePaths = viewer.getExpandedTreePaths();
            viewer.setInput(vseList);

            // make sure the selection is kept
            Set<String> vseSet = new HashSet<String>();
            Set<String> serviceSet = new HashSet<String>();

            if ((! selection.isEmpty()) && (selection instanceof ITreeSelection)) {
                ITreeSelection treeSelection = (ITreeSelection) selection;
                // The parent VSE of each selected service comes from the content provider, because
                // the service element alone does not give the VSE name needed for the key.
                VSEManagerContentProvider contentProvider = (VSEManagerContentProvider) viewer.getContentProvider();

                for (Object object : treeSelection.toArray()) {

                    if (object instanceof VseResponse) {
                        VseResponse vseResponse = (VseResponse) object;
                        vseSet.add(vseResponse.getName());
                    } else
                        if (object instanceof VseVirtualServiceResponse) {
                            VseVirtualServiceResponse vseVirtualServiceResponse = (VseVirtualServiceResponse) object;
                            VseResponse response = (VseResponse) contentProvider.getParent(vseVirtualServiceResponse);
                            String name = response.getName() + ":" + vseVirtualServiceResponse.getName();
                            serviceSet.add(name);
                        }

                }

                // make the list of elements as each is a different instance
                List<Object> selectionList = new ArrayList<Object>();

                // Walks every VSE and every one of its services in the new list to collect the new
                // instances whose keys were selected before.
                for (VseResponse response : vseList.getVseList()) {

                    if (vseSet.contains(response.getName())) {
                        selectionList.add(response);
                    }

                    for (VseVirtualServiceResponse vsr : response.getVirtualServiceList().getVirtualServiceList()) {
                        String name = response.getName() + ":" + vsr.getName();

                        if (serviceSet.contains(name)) {
                            selectionList.add(vsr);
                        }
                    }

                }

                // replace the selection
                selection = new StructuredSelection(selectionList);
                viewer.setSelection(selection);
            }

            if (selection != null) {
                viewer.setSelection(selection);
            }

            // make sure the expansion is kept
            Set<String> expandedSet = new HashSet<String>();

            // Every expanded path is assumed to start with a VseResponse, and only that first
            // segment is recorded, so only top-level VSE expansion is restored.
            for (TreePath tp : expandedTreePaths) {
                VseResponse firstSegment = (VseResponse) tp.getFirstSegment();
                expandedSet.add(firstSegment.getName());
            }

            if (! expandedSet.isEmpty()) {
                List<TreePath> treePaths = new ArrayList<TreePath>();

                for (VseResponse response : vseList.getVseList()) {

                    if (expandedSet.contains(response.getName())) {
                        // Builds a one-segment path for each matching VSE in the new list, which
                        // expands that VSE to show its services.
                        TreePath treePath = new TreePath(new Object[] { response });
                        treePaths.add(treePath);
                    }

                }

                TreePath[] treePathArray = treePaths.toArray(new TreePath[treePaths.size()]);
                viewer.setExpandedTreePaths(treePathArray);
            }
        }
    }

    @Inject
    @Optional
    public void selectService(@UIEventTopic("com/ca/lisa/vse/manager/selectService") String serviceName) {

        // Brings the part with id com.ca.lisa.vse.manager.ui.VSEManager to the front and activates
        // it.
        if (viewer != null) {
            Object o =
                    this.partService
                            .showPart("com.ca.lisa.vse.manager.ui.VSEManager", EPartService.PartState.ACTIVATE);
            System.out.println(o);
        }
    }

    /**
     * The timer is stopped before viewer is cleared, because updateServicesTask does nothing once
     * viewer is null and would otherwise leave the timer running. Clearing viewer then makes late
     * events no-ops.
     */
    @PreDestroy
    public void preDestroy() {

        if (contextActivation != null) {
            contextService.deactivateContext(contextActivation);
        }

        updateServicesTask(false);
        viewer = null;
    }

    @Persist
    public void save() {
    }

    @Focus
    public void setFocus() {
        // Gives keyboard focus to the tree whenever the part gains focus, but only while the
        // viewer exists.
        if (viewer != null) {
            viewer.getControl().setFocus();
        }
    }

    /**
     * Sets the identity order [0, 1, ..., 10], which is creation order; widths are not touched, so
     * hidden columns stay hidden.
     */
    @Inject
    @Optional
    public void resetColumnOrder(@UIEventTopic("com/ca/lisa/vse/manager/resetColumnOrder") String data) {
        if (viewer != null) {
            int[] columnOrder = viewer.getTree().getColumnOrder();
            for (int i = 0; i < columnOrder.length; i++) {
                columnOrder[i] = i;
            }

            viewer.getTree().setColumnOrder(columnOrder);
        }
    }

    /**
     * Needs both webTarget and marFile; if either is missing, nothing is scheduled. There is no
     * viewer check here, so this also runs while the view is not built.
     */
    @Inject
    @Optional
    public void deployMar(@UIEventTopic("com/ca/lisa/vse/manager/deployMar") Event event) {

        String webTarget = (String) event.getProperty("webTarget");
        File file = (File) event.getProperty("marFile");

        if ((webTarget != null) && (file != null)) {
            VSEManagerClient managerClient = getClient();
            Job job = new DeployMARJob(managerClient, webTarget, file);
            job.schedule();
        }
    }

    /**
     * For apiVersion "/api/v3" (case-insensitive), only webTarget and zipDirectory are required,
     * zipFile may be null, the name comes from ClientUtils.getDynamicVsName, and the topic string
     * is handed to the job. Any other version, or none, requires all three values and uses the
     * four-argument constructor.
     */
    @Inject
    @Optional
    public void createService(@UIEventTopic("com/ca/lisa/vse/manager/createService") Event event) {

        String webTarget = (String) event.getProperty("webTarget");
        File zipDirectory = (File) event.getProperty("zipDirectory");
        File zipFile = (File) event.getProperty("zipFile");
        String apiVersion = (String) event.getProperty("apiVersion");

        if (apiVersion != null && apiVersion.equalsIgnoreCase("/api/v3")) {
            if ((webTarget != null) && (zipDirectory != null)) {
                VSEManagerClient client = getClient();
                Job job = new CreateVSEasyJob(client, webTarget, zipDirectory, zipFile, ClientUtils.getDynamicVsName(), null, null, "com/ca/lisa/vse/manager/createService");
                job.schedule();
            }
        }else {
            if ((webTarget != null) && (zipDirectory != null) && (zipFile != null)) {
                VSEManagerClient client = getClient();
                Job job = new CreateVSEasyJob(client, webTarget, zipDirectory, zipFile);
                job.schedule();
            }
        }
    }

    /**
     * Same split as createService, except the v3 path passes the virtualServiceName property as
     * the name; the other path uses the four-argument constructor, which receives no name.
     */
    @Inject
    @Optional
    public void updateService(@UIEventTopic("com/ca/lisa/vse/manager/updateService") Event event) {

        String webTarget = (String) event.getProperty("webTarget");
        String vsName = (String) event.getProperty("virtualServiceName");
        File zipDirectory = (File) event.getProperty("zipDirectory");
        File zipFile = (File) event.getProperty("zipFile");
        String apiVersion = (String) event.getProperty("apiVersion");

        if (apiVersion != null && apiVersion.equalsIgnoreCase("/api/v3")) {
            if ((webTarget != null) && (zipDirectory != null)) {
                VSEManagerClient client = getClient();
                Job job = new CreateVSEasyJob(client, webTarget, zipDirectory, zipFile, vsName, null, null, "com/ca/lisa/vse/manager/updateService");
                job.schedule();
            }
        } else {
            if ((webTarget != null) && (zipDirectory != null) && (zipFile != null)) {
                VSEManagerClient client = getClient();
                Job job = new CreateVSEasyJob(client, webTarget, zipDirectory, zipFile);
                job.schedule();
            }
        }
    }

    /**
     * Hides a column by setting its width to 0 after saving the current width, and shows it again
     * with the saved width. For example, column 4 at width 60 stores 60 and drops to 0; the next
     * toggle brings it back to 60. columnIndex is the creation index.
     */
    public void toggleColumnVisibility(int columnIndex) {

        Tree tree = viewer.getTree();
        TreeColumn column = tree.getColumn(columnIndex);

        if (column.getWidth() > 0) {
            columnWidths[columnIndex] = column.getWidth();
            column.setWidth(0);
        } else {
            column.setWidth(columnWidths[columnIndex]);
        }
    }

    /**
     * Shared by every item that fillDynamicMenu creates; it relies on each item carrying a
     * COLUMN_INDEX Integer.
     */
    private SelectionListener listener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            int columnIndex = ((Integer) ((MenuItem) e.getSource()).getData(COLUMN_INDEX)).intValue();
            toggleColumnVisibility(columnIndex);
        }
    };

    /**
     * Inserts one check item per column at menu positions index to index+10, checked when the
     * column's width is non-zero.
     */
    public void fillDynamicMenu(Menu menu, int index) {

        Tree tree = viewer.getTree();

        for (int i = 0; i < columnNames.length; i++) {
            TreeColumn column = tree.getColumn(i);
            MenuItem item = new MenuItem(menu, SWT.CHECK, index + i);
            item.setText(columnNames[i]);
            boolean selected = column.getWidth() != 0;
            item.setSelection(selected);
            item.setData(COLUMN_INDEX, Integer.valueOf(i));
            item.addSelectionListener(listener);
        }
    }

    /**
     * e4 injects this on each preference change and also during injection, before createGUI; at
     * that point viewer is null and nothing happens, which is why restoreState reads the
     * preference itself.
     */
    @Inject
    @Optional
    public void updatePreferences(@Preference("updateServicesPeriodically") boolean updatePeriodically) {
        updateServicesTask(updatePeriodically);
    }

    @Inject
    @Optional
    public void updateLogging(@Preference("logToConsole") boolean loggingEnabled) {
        // Changes the global ConsoleLogger enabled flag only while a current client exists;
        // otherwise the change is ignored.
        VSEManagerClient client = getClient();

        if (client != null) {
            ConsoleLogger.getInstance().setLoggingEnabled(loggingEnabled);
        }
    }

    /**
     * Configures the update services task.
     */
    protected void updateServicesTask(boolean updatePeriodically) {
        // configure updater thread
        if (viewer != null) {

            // Starts a timer only if none exists and cancels only an existing one, so repeated
            // calls with the same value do nothing. The task fires immediately and then every
            // 10000 ms, posting an automatic refresh from the timer thread; the @UIEventTopic
            // handler then receives it on the UI thread.
            if (updatePeriodically && (updateServicesTimer == null)) {
                TimerTask updateServicesTask = new TimerTask() {
                    @Override
                    public void run() {
                        // event is automatic
                        EventUtils.post("com/ca/lisa/vse/manager/updateServices",
                                "automaticRefresh");
                    }
                };

                // java.util.Timer uses its own background thread, which runs until cancel is
                // called.
                updateServicesTimer = new Timer();

                updateServicesTimer.schedule(updateServicesTask,
                        0,
                        10000L);

            } else
                if (!updatePeriodically && (updateServicesTimer != null)) {
                    updateServicesTimer.cancel();
                    updateServicesTimer = null;
                }
        }
    }

    /**
     * Can return null; only updateServices checks for that, and the other handlers pass the value
     * straight to their jobs.
     */
    protected VSEManagerClient getClient() {
        return this.clientService.getCurrentClient();
    }

    public boolean getNotifyOnUpdateServicesError() {
        return this.notifyOnUpdateServicesError;
    }

    public void setNotifyOnUpdateServicesError(boolean notifyUpdateServicesError) {
        this.notifyOnUpdateServicesError = notifyUpdateServicesError;
    }
}
