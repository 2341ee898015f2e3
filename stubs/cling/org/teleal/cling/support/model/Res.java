/* Stand-in for Cling 1.0 (no registry serves it): hands the work on to jUPnP. */
package org.teleal.cling.support.model;

import org.teleal.common.util.MimeType;

public class Res extends org.jupnp.support.model.Res {
    public Res(MimeType mimeType, Long size, String value) {
        super(mimeType, size, value);
    }
}
