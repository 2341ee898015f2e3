/* Stand-in for Cling 1.0 (no registry serves it): hands the work on to jUPnP. */
package org.teleal.cling.registry;

public class Registry {
    private final org.jupnp.registry.Registry registry;

    public Registry(org.jupnp.registry.Registry registry) {
        this.registry = registry;
    }

    public void addListener(DefaultRegistryListener listener) {
        registry.addListener(listener.listener);
    }

    public void removeListener(DefaultRegistryListener listener) {
        registry.removeListener(listener.listener);
    }

    public void shutdown() {
        registry.shutdown();
    }
}
