/*
 * Workbench view that hosts a VSEManagerPart component and contributes a tabbed property sheet.
 * Its own site id serves as the contributor id, so the property tabs are tied to this view.
 */
package com.ca.lisa.vse.manager.ui.views;

import com.ca.lisa.vse.manager.ui.parts.VSEManagerPart;
import com.ca.lisa.vse.manager.ui.parts.bridge.DIViewPart;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * UI Part that represents a view in the main window.
 * 
 */
public class VSEManagerView extends DIViewPart<VSEManagerPart> implements ITabbedPropertySheetPageContributor {
	public VSEManagerView() {
		super(VSEManagerPart.class);
	}

	@Override
	public String getContributorId() {
		return getSite().getId();
	}

	@Override
	public Object getAdapter(Class adapter) {
		Object result = null;
		// A new TabbedPropertySheetPage is built on every request, with this view as its
		// contributor.
		if (adapter == IPropertySheetPage.class) {
			result = new TabbedPropertySheetPage(this);
		} else if (adapter == IEclipseContext.class) {
			// Callers adapting to IEclipseContext get the view's context directly.
			result = getContext();
		} else {
			result = super.getAdapter(adapter);
		}
		return result;
	}

	public void fillDynamicMenu(Menu menu, final int index) {
		// Delegates to the hosted component and passes the index through unchanged.
		getComponent().fillDynamicMenu(menu, index);
	}
}
