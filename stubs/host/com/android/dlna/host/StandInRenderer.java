/*
 * Stand-in renderer (a TV is a device, not rebuilt): a plain DLNA
 * MediaRenderer on jUPnP with AVTransport and RenderingControl. It keeps what
 * it is told (URI, metadata, transport state, last seek target as its
 * position, the volume), answers the Get* actions from that and from a track
 * duration it is given, can refuse SetAVTransportURI, and on Play fetches the
 * URI as a TV would, keeping the status, Content-Type and bytes.
 */
package com.android.dlna.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.ErrorCode;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.avtransport.AVTransportException;
import org.jupnp.support.avtransport.AbstractAVTransportService;
import org.jupnp.support.model.Channel;
import org.jupnp.support.model.DeviceCapabilities;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.StorageMedium;
import org.jupnp.support.model.TransportAction;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportSettings;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.renderingcontrol.AbstractAudioRenderingControl;
import org.jupnp.transport.impl.ServletStreamServerConfigurationImpl;
import org.jupnp.transport.impl.ServletStreamServerImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.ServletContainerAdapter;
import org.jupnp.transport.spi.StreamServer;

public class StandInRenderer implements AutoCloseable {
    public final String name;
    public volatile String uri;
    public volatile String metadata;
    public volatile TransportState state = TransportState.NO_MEDIA_PRESENT;
    public volatile String position = "0:00:00";
    public volatile String duration = "0:00:00";
    public volatile int volume = 50;
    public volatile boolean refuseUri;
    public volatile int fetchStatus;
    public volatile String fetchType;
    public volatile byte[] fetched;
    private final UpnpServiceImpl upnp;

    /** A MediaRenderer; deviceType names another kind of device. */
    public StandInRenderer(String name, String manufacturer, int port, String deviceType) throws Exception {
        this.name = name;
        LocalDevice device = new LocalDevice(
                new DeviceIdentity(new UDN(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)))),
                new UDADeviceType(deviceType, 1),
                new DeviceDetails(name, new ManufacturerDetails(manufacturer), new ModelDetails("StandIn TV")),
                new LocalService[] {bind(AVTransport.class, new AVTransport()), bind(Rendering.class, new Rendering())});
        upnp = new UpnpServiceImpl(new DefaultUpnpServiceConfiguration(port, 0, false) {
            // jUPnP's Jetty container is one per JVM: each renderer gets a server of its own
            @Override
            public StreamServer createStreamServer(NetworkAddressFactory addresses) {
                return new ServletStreamServerImpl(
                        new ServletStreamServerConfigurationImpl(new OwnJetty(), addresses.getStreamListenPort()));
            }
        });
        upnp.startup();
        upnp.getRegistry().addDevice(device);
    }

    public StandInRenderer(String name, String manufacturer, int port) throws Exception {
        this(name, manufacturer, port, "MediaRenderer");
    }

    @SuppressWarnings("unchecked")
    private static <T> LocalService<T> bind(Class<T> type, final T implementation) {
        LocalService<T> service = new AnnotationLocalServiceBinder().read(type);
        service.setManager(new DefaultServiceManager<T>(service, type) {
            @Override
            protected T createServiceInstance() {
                return implementation;
            }
        });
        return service;
    }

    private void fetch(String target) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
            fetchStatus = connection.getResponseCode();
            fetchType = connection.getContentType();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(out);
            }
            fetched = out.toByteArray();
        } catch (Exception e) {
            fetched = new byte[0];
        }
    }

    @Override
    public void close() {
        upnp.shutdown();
    }

    /**
     * The executor jUPnP hands over is ignored, so Jetty serves on the thread pool of its own
     * Server.
     */
    private static class OwnJetty implements ServletContainerAdapter {
        private final Server server = new Server();

        @Override
        public void setExecutorService(ExecutorService executorService) {
        }

        @Override
        public int addConnector(String host, int port) throws IOException {
            ServerConnector connector = new ServerConnector(server);
            connector.setHost(host);
            connector.setPort(port);
            connector.open();
            server.addConnector(connector);
            return connector.getLocalPort();
        }

        @Override
        public void registerServlet(String contextPath, Servlet servlet) {
            ServletContextHandler handler = new ServletContextHandler();
            handler.setContextPath(contextPath);
            ServletHolder holder = new ServletHolder(servlet);
            holder.setAsyncSupported(true);
            handler.addServlet(holder, "/*");
            server.setHandler(handler);
        }

        @Override
        public void startIfNotRunning() {
            try {
                server.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void stopIfRunning() {
            try {
                server.stop();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public class AVTransport extends AbstractAVTransportService {
        @Override
        public void setAVTransportURI(UnsignedIntegerFourBytes id, String currentURI, String currentURIMetaData)
                throws AVTransportException {
            if (refuseUri) {
                throw new AVTransportException(ErrorCode.ACTION_FAILED, "refused");
            }
            uri = currentURI;
            metadata = currentURIMetaData;
            fetchStatus = 0;
            fetched = null;
            state = TransportState.STOPPED;
        }

        /**
         * The speed is ignored and nothing plays: this starts one thread that fetches the URI as
         * set at this moment, and fetch stores an empty array when anything throws, so fetched
         * becomes non-null either way.
         */
        @Override
        public void play(UnsignedIntegerFourBytes id, String speed) {
            state = TransportState.PLAYING;
            final String target = uri;
            new Thread(() -> fetch(target)).start();
        }

        @Override
        public void pause(UnsignedIntegerFourBytes id) {
            state = TransportState.PAUSED_PLAYBACK;
        }

        /**
         * The position is left as it was, not reset as on a renderer that stops.
         */
        @Override
        public void stop(UnsignedIntegerFourBytes id) {
            state = uri == null ? TransportState.NO_MEDIA_PRESENT : TransportState.STOPPED;
        }

        /**
         * The unit is ignored and the target is kept as the position, which then never moves,
         * unlike a renderer that plays on.
         */
        @Override
        public void seek(UnsignedIntegerFourBytes id, String unit, String target) {
            position = target;
        }

        @Override
        public MediaInfo getMediaInfo(UnsignedIntegerFourBytes id) {
            return new MediaInfo(uri, metadata, new UnsignedIntegerFourBytes(1), duration, StorageMedium.NETWORK);
        }

        @Override
        public TransportInfo getTransportInfo(UnsignedIntegerFourBytes id) {
            return new TransportInfo(state);
        }

        /**
         * The last seek target stands as both relative and absolute time, and both counters are
         * fixed at Integer.MAX_VALUE.
         */
        @Override
        public PositionInfo getPositionInfo(UnsignedIntegerFourBytes id) {
            return new PositionInfo(1, duration, metadata, uri, position, position, Integer.MAX_VALUE, Integer.MAX_VALUE);
        }

        @Override
        public DeviceCapabilities getDeviceCapabilities(UnsignedIntegerFourBytes id) {
            return new DeviceCapabilities(new StorageMedium[] {StorageMedium.NETWORK});
        }

        @Override
        public TransportSettings getTransportSettings(UnsignedIntegerFourBytes id) {
            return new TransportSettings();
        }

        @Override
        protected TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes id) {
            return new TransportAction[] {TransportAction.Play, TransportAction.Pause, TransportAction.Stop};
        }

        /**
         * Only instance 0 is listed, and no action here reads its id argument.
         */
        @Override
        public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
            return new UnsignedIntegerFourBytes[] {new UnsignedIntegerFourBytes(0)};
        }

        /**
         * This and the five actions after it accept and ignore their arguments, as a renderer with
         * no queue, recording, track skipping or play modes.
         */
        @Override
        public void setNextAVTransportURI(UnsignedIntegerFourBytes id, String nextURI, String nextURIMetaData) {
        }

        @Override
        public void record(UnsignedIntegerFourBytes id) {
        }

        @Override
        public void next(UnsignedIntegerFourBytes id) {
        }

        @Override
        public void previous(UnsignedIntegerFourBytes id) {
        }

        @Override
        public void setPlayMode(UnsignedIntegerFourBytes id, String newPlayMode) {
        }

        @Override
        public void setRecordQualityMode(UnsignedIntegerFourBytes id, String newRecordQualityMode) {
        }
    }

    public class Rendering extends AbstractAudioRenderingControl {
        @Override
        public UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes id, String channel) {
            return new UnsignedIntegerTwoBytes(volume);
        }

        /**
         * The channel argument is ignored, so every channel shares one volume.
         */
        @Override
        public void setVolume(UnsignedIntegerFourBytes id, String channel, UnsignedIntegerTwoBytes desiredVolume) {
            volume = desiredVolume.getValue().intValue();
        }

        /**
         * Mute is never kept: this always answers false and setMute ignores its value.
         */
        @Override
        public boolean getMute(UnsignedIntegerFourBytes id, String channel) {
            return false;
        }

        @Override
        public void setMute(UnsignedIntegerFourBytes id, String channel, boolean desiredMute) {
        }

        @Override
        protected Channel[] getCurrentChannels() {
            return new Channel[] {Channel.Master};
        }

        @Override
        public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
            return new UnsignedIntegerFourBytes[] {new UnsignedIntegerFourBytes(0)};
        }
    }
}
