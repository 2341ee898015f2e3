/* Stand-in for Cling 1.0 (no registry serves it): hands the work on to jUPnP. */
package org.teleal.cling.model.message;

public class UpnpResponse extends org.jupnp.model.message.UpnpResponse {
    public UpnpResponse(org.jupnp.model.message.UpnpResponse response) {
        super(response.getStatusCode(), response.getStatusMessage());
    }
}
