/* Stand-in for Cling 1.0 (no registry serves it): hands the work on to jUPnP. */
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

/** Hears jUPnP's registry and hands each device event on as Cling's. */
public class DefaultRegistryListener {
    /**
     * Device updates and registry shutdown are not handed on, unlike Cling's listener, which also
     * hears remoteDeviceUpdated, beforeShutdown and afterShutdown.
     */
    final org.jupnp.registry.RegistryListener listener = new org.jupnp.registry.DefaultRegistryListener() {
        @Override
        public void remoteDeviceDiscoveryStarted(org.jupnp.registry.Registry registry,
                org.jupnp.model.meta.RemoteDevice device) {
            DefaultRegistryListener.this.remoteDeviceDiscoveryStarted(new Registry(registry), new RemoteDevice(device));
        }

        @Override
        public void remoteDeviceDiscoveryFailed(org.jupnp.registry.Registry registry,
                org.jupnp.model.meta.RemoteDevice device, Exception ex) {
            DefaultRegistryListener.this.remoteDeviceDiscoveryFailed(new Registry(registry), new RemoteDevice(device), ex);
        }

        @Override
        public void remoteDeviceAdded(org.jupnp.registry.Registry registry, org.jupnp.model.meta.RemoteDevice device) {
            DefaultRegistryListener.this.remoteDeviceAdded(new Registry(registry), new RemoteDevice(device));
        }

        @Override
        public void remoteDeviceRemoved(org.jupnp.registry.Registry registry, org.jupnp.model.meta.RemoteDevice device) {
            DefaultRegistryListener.this.remoteDeviceRemoved(new Registry(registry), new RemoteDevice(device));
        }

        @Override
        public void localDeviceAdded(org.jupnp.registry.Registry registry, org.jupnp.model.meta.LocalDevice device) {
            DefaultRegistryListener.this.localDeviceAdded(new Registry(registry), new LocalDevice(device));
        }

        @Override
        public void localDeviceRemoved(org.jupnp.registry.Registry registry, org.jupnp.model.meta.LocalDevice device) {
            DefaultRegistryListener.this.localDeviceRemoved(new Registry(registry), new LocalDevice(device));
        }
    };

    public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
    }

    public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
    }

    /**
     * This does nothing here, whereas Cling's default calls deviceAdded(registry, device); the
     * removal hooks likewise call no deviceRemoved.
     */
    public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
    }

    public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
    }

    public void localDeviceAdded(Registry registry, LocalDevice device) {
    }

    public void localDeviceRemoved(Registry registry, LocalDevice device) {
    }
}
