/* Stand-in for Cling 1.0 (no registry serves it): hands the work on to jUPnP. */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.TransportInfo;

/**
 * Requests GetTransportInfo given only a service, unlike Cling, which also offers a constructor
 * taking an instance id.
 */
public abstract class GetTransportInfo extends ActionCallback {
    public GetTransportInfo(Service service) {
        super(service, "GetTransportInfo");
    }

    @Override
    public void success(ActionInvocation invocation) {
        received(invocation, new TransportInfo(invocation.getOutputMap()));
    }

    public abstract void received(ActionInvocation invocation, TransportInfo transportInfo);
}
