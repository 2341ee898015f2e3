/* Stand-in for Cling 1.0 (no registry serves it): hands the work on to jUPnP. */
package org.teleal.cling.controlpoint;

import org.jupnp.model.message.UpnpResponse;
import org.teleal.cling.model.action.ActionInvocation;

public class ControlPoint {
    private final org.jupnp.controlpoint.ControlPoint controlPoint;

    public ControlPoint(org.jupnp.controlpoint.ControlPoint controlPoint) {
        this.controlPoint = controlPoint;
    }

    public void search() {
        controlPoint.search();
    }

    /** Runs the action asynchronously; the callback hears success or failure. */
    public void execute(final ActionCallback callback) {
        controlPoint.execute(new org.jupnp.controlpoint.ActionCallback(callback.invocation) {
            @Override
            public void success(org.jupnp.model.action.ActionInvocation invocation) {
                callback.success((ActionInvocation) invocation);
            }

            @Override
            public void failure(org.jupnp.model.action.ActionInvocation invocation, UpnpResponse operation,
                    String defaultMsg) {
                callback.failure((ActionInvocation) invocation,
                        operation == null ? null : new org.teleal.cling.model.message.UpnpResponse(operation),
                        defaultMsg);
            }
        });
    }
}
