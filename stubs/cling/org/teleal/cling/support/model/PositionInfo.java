/* Stand-in for Cling 1.0 (no registry serves it): hands the work on to jUPnP. */
package org.teleal.cling.support.model;

import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public class PositionInfo extends org.jupnp.support.model.PositionInfo {
    public PositionInfo(Map outputs) {
        super(outputs);
    }
}
