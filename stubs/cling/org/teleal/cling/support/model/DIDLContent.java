/* Stand-in for Cling 1.0 (no registry serves it): hands the work on to jUPnP. */
package org.teleal.cling.support.model;

import org.teleal.cling.support.model.item.Item;

public class DIDLContent extends org.jupnp.support.model.DIDLContent {
    public DIDLContent addItem(Item item) {
        addItem(item.getItem());
        return this;
    }
}
