/* Stand-in for Cling 1.0 (no registry serves it): hands the work on to jUPnP. */
package org.teleal.cling.support.model;

public class PersonWithRole extends org.jupnp.support.model.PersonWithRole {
    public PersonWithRole(String name) {
        super(name);
    }
}
