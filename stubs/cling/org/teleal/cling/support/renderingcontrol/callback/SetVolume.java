/* Stand-in for Cling 1.0 (no registry serves it): hands the work on to jUPnP. */
package org.teleal.cling.support.renderingcontrol.callback;

import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class SetVolume extends ActionCallback {
    public SetVolume(Service service, long volume) {
        super(service, "SetVolume", "Channel", "Master", "DesiredVolume", new UnsignedIntegerTwoBytes(volume));
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}
