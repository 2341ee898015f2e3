/* Stand-in for Cling 1.0 (no registry serves it): hands the work on to jUPnP. */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.SeekMode;

public abstract class Seek extends ActionCallback {
    public Seek(Service service, SeekMode mode, String target) {
        super(service, "Seek", "Unit", mode.name(), "Target", target);
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}
