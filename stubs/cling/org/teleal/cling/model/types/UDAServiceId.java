/* Stand-in for Cling 1.0 (no registry serves it): hands the work on to jUPnP. */
package org.teleal.cling.model.types;

public class UDAServiceId extends org.jupnp.model.types.UDAServiceId {
    public UDAServiceId(String id) {
        super(id);
    }
}
