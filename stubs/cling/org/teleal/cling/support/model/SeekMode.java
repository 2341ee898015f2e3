/* Stand-in for Cling 1.0 (no registry serves it): hands the work on to jUPnP. */
package org.teleal.cling.support.model;

/** Seek units; name() is the protocol's word. */
public enum SeekMode {
    REL_TIME
}
