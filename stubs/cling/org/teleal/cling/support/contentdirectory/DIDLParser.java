/* Stand-in for Cling 1.0 (no registry serves it): hands the work on to jUPnP. */
package org.teleal.cling.support.contentdirectory;

/** Writes DIDL-Lite XML: generate(DIDLContent) is jUPnP's. */
public class DIDLParser extends org.jupnp.support.contentdirectory.DIDLParser {
}
