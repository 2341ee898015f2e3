/* Stand-in for Cling 1.0 (no registry serves it): hands the work on to jUPnP. */
package org.teleal.cling.model.action;

import org.jupnp.model.meta.Action;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ActionInvocation extends org.jupnp.model.action.ActionInvocation {
    public ActionInvocation(Action action) {
        super(action);
    }
}
