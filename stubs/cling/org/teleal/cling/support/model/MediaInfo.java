/* Stand-in for Cling 1.0 (no registry serves it): hands the work on to jUPnP. */
package org.teleal.cling.support.model;

import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MediaInfo extends org.jupnp.support.model.MediaInfo {
    public MediaInfo(Map outputs) {
        super(outputs);
    }
}
