package com.ca.lisa.vse.manager.ui.menu;

import com.ca.lisa.vse.manager.ui.views.VSEManagerView;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The items of the view menu's Columns menu, one a column of the VSE Manager view.
 */
public class ColumnsContributionItem extends ContributionItem {

	public void fill(Menu menu, int index) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IViewPart view = window == null ? null : window.getActivePage().findView("com.ca.lisa.vse.manager.ui.VSEManager");
		if (view instanceof VSEManagerView) {
			((VSEManagerView) view).fillDynamicMenu(menu, index);
		}
	}

	public boolean isDynamic() {
		return true;
	}
}
