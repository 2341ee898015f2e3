package com.android.dlna;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.dlna.host.DlnaHost;
import com.android.dlna.host.StandInRenderer;
import com.android.dlna.service.ServiceConst;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.jupnp.support.model.TransportState;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 and 2: finding renderers and playing a video on one. */
@RunWith(RobolectricTestRunner.class)
public class RendererTest {
    private StandInRenderer living;
    private StandInRenderer bedroom;
    private DlnaHost host;

    private void startLan() throws Exception {
        living = new StandInRenderer("Living Room TV", "Acme", 8970);
        bedroom = new StandInRenderer("Bedroom TV", "Acme", 8971);
        host = new DlnaHost();
        assertTrue(host.waitFor(() -> deviceAdds() == 2, 30000));
    }

    private long deviceAdds() {
        return shadowOf(host.app).getBroadcastIntents().stream()
                .filter(i -> ServiceConst.ACTION_DEVICE_ADD.equals(i.getAction())).count();
    }

    private List<String> names() {
        try {
            return host.service.getDlnaDeviceList();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void tearDown() {
        for (AutoCloseable c : new AutoCloseable[] {host, living, bedroom}) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    @Test
    public void findsRenderersAndIgnoresOtherDevices() throws Exception {
        try (StandInRenderer shelf = new StandInRenderer("Media Shelf", "Acme", 8972, "MediaServer")) {
            startLan();
            Thread.sleep(4000);
            host.idle();
            assertEquals(new HashSet<>(Arrays.asList("Living Room TV", "Bedroom TV")), new HashSet<>(names()));

            living.close();
            living = new StandInRenderer("Living Room TV", "Acme", 8970);
            Thread.sleep(5000);
            host.idle();
            assertEquals(2, names().size());
        }
    }

    @Test
    public void playsVideoOnTheChosenRenderer() throws Exception {
        startLan();
        byte[] data = new byte[30000];
        Arrays.fill(data, (byte) 3);
        String path = TestMedia.create(host.app, "My Clip.mp4", "Movies/", "video/mp4", data);
        int index = names().indexOf("Bedroom TV");

        assertTrue(host.service.play(path, 3, index));
        assertTrue(host.waitFor(() -> bedroom.fetched != null, 20000));
        assertEquals(TransportState.PLAYING, bedroom.state);
        assertEquals("http://" + SearchDlnaDevice.getLocalIpAddress() + ":8963" + path.replace(" ", "%20"),
                bedroom.uri);
        assertTrue(bedroom.metadata.contains("<dc:title>" + new File(path).getName() + "</dc:title>"));
        assertTrue(bedroom.metadata.contains("object.item.videoItem.movie"));
        assertEquals(200, bedroom.fetchStatus);
        assertArrayEquals(data, bedroom.fetched);
        assertEquals(TransportState.NO_MEDIA_PRESENT, living.state);

        assertFalse(host.service.play(path, 3, 2));
    }
}
