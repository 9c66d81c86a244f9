package com.ca.lisa.vse.manager.ui.utils;

import com.ca.lisa.vse.manager.ui.Messages;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewPart;

/**
 * Builds e4 components inside 3.x views.
 */
public class PartHelper {

    private PartHelper() {
    }

    /**
     * A new context for the view, a child of its site's context.
     */
    public static IEclipseContext createPartContext(IViewPart viewPart) {
        IEclipseContext siteContext = viewPart.getSite().getService(IEclipseContext.class);
        if (siteContext == null) {
            throw new IllegalStateException(Messages.PartHelper_errorCreatingContext);
        }
        return siteContext.createChild(viewPart.getSite().getId());
    }

    /**
     * Creates the component of the view in the given parent, injected from the context.
     */
    public static <C> C createComponent(Composite parent, IEclipseContext context, Class<C> clazz, IViewPart viewPart) {
        context.set(Composite.class, parent);
        return ContextInjectionFactory.make(clazz, context);
    }
}
