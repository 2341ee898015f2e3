/* Stand-in for Cling 1.0 (no registry serves it): hands the work on to jUPnP. */
package org.teleal.cling.support.model.item;

public class Movie extends Item {
    public Movie() {
        super(new org.jupnp.support.model.item.Movie());
    }
}
