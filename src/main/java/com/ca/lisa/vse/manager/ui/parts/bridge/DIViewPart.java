/*
 * Bridges an Eclipse 3.x view into a dependency-injected component of type C, so the component can
 * be written with e4 annotations while the workbench still sees a classic ViewPart. init builds a
 * part context linked to the workbench, then registers this view as IViewPart and registers the
 * workbench help system when one exists. createPartControl builds the component against that
 * context and runs its @PostConstruct methods, and setFocus and dispose forward to its @Focus and
 * @PreDestroy methods. init must run before createPartControl, because the component is built from
 * the context that init fills.
 */
package com.ca.lisa.vse.manager.ui.parts.bridge;

import com.ca.lisa.vse.manager.ui.Messages;
import com.ca.lisa.vse.manager.ui.internal.VSEManagerUIPlugin;
import com.ca.lisa.vse.manager.ui.utils.PartHelper;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.InjectionException;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.part.ViewPart;

/**
 * Subclasses pass the component class to the constructor; the workbench calls init, then
 * createPartControl, then setFocus, and finally dispose.
 */
public abstract class DIViewPart<C> extends ViewPart {

    /**
     * Created in init and used by every later injection call, so it is null before init runs.
     */
    private IEclipseContext context;
    private Class<C> clazz;
    /**
     * Stays null until createPartControl has run.
     */
    private C component;

    public DIViewPart(Class<C> clazz) {
        this.clazz = clazz;
    }

    @Override
    public void init(IViewSite site) throws PartInitException {
        super.init(site);

        // build a new context linked to the workbench context
        context = PartHelper.createPartContext(this);
        // add the item to context
        context.declareModifiable(IViewPart.class);
        // The key is declared modifiable before the view is stored, so injected code can later
        // change the IViewPart entry in this context.
        context.set(IViewPart.class, this);

        // Hook the help system in the context
        IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
        // The help system is added only when the workbench returns one, so a component that
        // injects it needs a platform that provides it.
        if (helpSystem != null) {
            context.set(IWorkbenchHelpSystem.class, helpSystem);
        }
    }

    @Override
    public void createPartControl(Composite parent) {
        // create the composite
        component = PartHelper.createComponent(parent, context, clazz, this);
        // process the @PostConstruct
        ContextInjectionFactory.invoke(component, PostConstruct.class, context, null);
    }

    /**
     * The context for this part.
     * 
     * @return
     */
    protected IEclipseContext getContext() {
        return context;
    }

    /**
     * The composite for this part.
     * 
     * @return
     */
    public C getComponent() {
        return component;
    }

    @Override
    public void setFocus() {
        try {
            // A failing @Focus method is logged rather than thrown, so a fault in the component
            // cannot break the workbench focus handling.
            ContextInjectionFactory.invoke(component, Focus.class, context, null);
        } catch (InjectionException e) {
            String msg = Messages.DIViewPart_errorDIMessage;
            IStatus status = new Status(Status.ERROR, "com.ca.lisa.vse.manager.ui", msg, e);
            VSEManagerUIPlugin.getDefault().getLog().log(status);
        }
    }

    @Override
    public void dispose() {
        try {
            // @PreDestroy runs before super.dispose while the part and its context are still
            // usable; an injection failure is only logged, so super.dispose still runs.
            ContextInjectionFactory.invoke(component, PreDestroy.class, context, null);
        } catch (InjectionException e) {
            String msg = Messages.DIViewPart_errorDIMessage;
            IStatus status = new Status(Status.ERROR, "com.ca.lisa.vse.manager.ui", msg, e);
            VSEManagerUIPlugin.getDefault().getLog().log(status);
        }
        super.dispose();
    }

}
