/* Stand-in for Cling 1.0 (no registry serves it): hands the work on to jUPnP. */
package org.teleal.cling.support.model.item;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.model.Res;

/** A DIDL-Lite item: Cling's setters on a jUPnP item. */
public abstract class Item {
    private final org.jupnp.support.model.item.Item item;

    protected Item(org.jupnp.support.model.item.Item item) {
        this.item = item;
    }

    /** @return the jUPnP item this one stands for */
    public org.jupnp.support.model.item.Item getItem() {
        return item;
    }

    public void setTitle(String title) {
        item.setTitle(title);
    }

    public void setId(String id) {
        item.setId(id);
    }

    public void setRestricted(boolean restricted) {
        item.setRestricted(restricted);
    }

    public void setParentID(String parentID) {
        item.setParentID(parentID);
    }

    public void setResources(List<Res> resources) {
        item.setResources(new ArrayList<org.jupnp.support.model.Res>(resources));
    }
}
