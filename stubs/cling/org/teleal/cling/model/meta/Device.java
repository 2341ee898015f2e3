/* Stand-in for Cling 1.0 (no registry serves it): hands the work on to jUPnP. */
package org.teleal.cling.model.meta;

import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.types.DeviceType;
import org.teleal.cling.model.types.UDAServiceId;

public abstract class Device {
    private final org.jupnp.model.meta.Device<?, ?, ?> device;

    protected Device(org.jupnp.model.meta.Device<?, ?, ?> device) {
        this.device = device;
    }

    public DeviceType getType() {
        return device.getType();
    }

    public DeviceDetails getDetails() {
        return device.getDetails();
    }

    public DeviceIdentity getIdentity() {
        return device.getIdentity();
    }

    public String getDisplayString() {
        return device.getDisplayString();
    }

    /** @return the device's service with that id, or null */
    public Service findService(UDAServiceId serviceId) {
        org.jupnp.model.meta.Service<?, ?> service = device.findService(serviceId);
        return service == null ? null : new Service(service);
    }
}
