/* Stand-in for Cling 1.0 (no registry serves it): hands the work on to jUPnP. */
package org.teleal.cling.controlpoint;

import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;

/** An action of a service on instance 0, run by ControlPoint.execute. */
public abstract class ActionCallback {
    final ActionInvocation invocation;

    /** inputs: argument name and value pairs, after InstanceID 0 */
    protected ActionCallback(Service service, String action, Object... inputs) {
        invocation = new ActionInvocation(service.getService().getAction(action));
        invocation.setInput("InstanceID", new UnsignedIntegerFourBytes(0));
        for (int i = 0; i < inputs.length; i += 2) {
            invocation.setInput((String) inputs[i], inputs[i + 1]);
        }
    }

    public abstract void success(ActionInvocation invocation);

    public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);
}
