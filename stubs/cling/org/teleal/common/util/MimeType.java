/* Stand-in for Cling 1.0 (no registry serves it): hands the work on to jUPnP. */
package org.teleal.common.util;

public class MimeType extends org.jupnp.util.MimeType {
    public MimeType(String type, String subtype) {
        super(type, subtype);
    }
}
