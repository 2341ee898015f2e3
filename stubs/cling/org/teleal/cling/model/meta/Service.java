/* Stand-in for Cling 1.0 (no registry serves it): hands the work on to jUPnP. */
package org.teleal.cling.model.meta;

public class Service {
    private final org.jupnp.model.meta.Service<?, ?> service;

    public Service(org.jupnp.model.meta.Service<?, ?> service) {
        this.service = service;
    }

    /** @return the jUPnP service this one stands for */
    public org.jupnp.model.meta.Service<?, ?> getService() {
        return service;
    }
}
