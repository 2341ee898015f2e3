/* Stand-in for Cling 1.0 (no registry serves it): hands the work on to jUPnP. */
package org.teleal.cling.support.model;

import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public class TransportInfo extends org.jupnp.support.model.TransportInfo {
    public TransportInfo(Map outputs) {
        super(outputs);
    }
}
