/* Stand-in for Cling 1.0 (no registry serves it): hands the work on to jUPnP. */
package org.teleal.cling.android;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

/** What the binder of AndroidUpnpServiceImpl gives its clients. */
public interface AndroidUpnpService {
    Registry getRegistry();

    ControlPoint getControlPoint();
}
