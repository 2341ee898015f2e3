package com.android.dlna;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.dlna.host.StandInRenderer;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.jupnp.support.model.TransportState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Finding renderers and playing a video on one. */
@RunWith(RobolectricTestRunner.class)
public class RendererTest {
    @Test
    public void findsRenderersAndIgnoresOtherDevices() throws Exception {
        try (StandInRenderer shelf = new StandInRenderer("Media Shelf", "Acme", 8972, "MediaServer");
                Lan lan = new Lan(new StandInRenderer("Living Room TV", "Acme", 8970),
                        new StandInRenderer("Bedroom TV", "Acme", 8971))) {
            Thread.sleep(4000);
            lan.host.idle();
            assertEquals(new HashSet<>(Arrays.asList("Living Room TV", "Bedroom TV")),
                    new HashSet<>(lan.host.service.getDlnaDeviceList()));

            // gone from the network, then seen again: its entry goes, then comes back once
            lan.tvs[0].close();
            assertTrue(lan.host.waitFor(() -> {
                try {
                    return lan.host.service.getDlnaDeviceList().equals(Arrays.asList("Bedroom TV"));
                } catch (Exception e) {
                    return false;
                }
            }, 10000));
            lan.tvs[0] = new StandInRenderer("Living Room TV", "Acme", 8970);
            Thread.sleep(5000);
            lan.host.idle();
            assertEquals(2, lan.host.service.getDlnaDeviceList().size());
        }
    }

    @Test
    public void playsVideoOnTheChosenRenderer() throws Exception {
        StandInRenderer living = new StandInRenderer("Living Room TV", "Acme", 8970);
        StandInRenderer bedroom = new StandInRenderer("Bedroom TV", "Acme", 8971);
        try (Lan lan = new Lan(living, bedroom)) {
            byte[] data = new byte[30000];
            Arrays.fill(data, (byte) 3);
            String path = TestMedia.create(lan.host.app, "My Clip.mp4", "Movies/", "video/mp4", data);

            assertTrue(lan.host.service.play(path, 3, lan.indexOf(bedroom)));
            assertTrue(lan.host.waitFor(() -> bedroom.fetched != null, 20000));
            assertEquals(TransportState.PLAYING, bedroom.state);
            assertEquals("http://" + SearchDlnaDevice.getLocalIpAddress() + ":8963" + path.replace(" ", "%20"),
                    bedroom.uri);
            assertTrue(bedroom.metadata.contains("<dc:title>" + new File(path).getName() + "</dc:title>"));
            assertTrue(bedroom.metadata.contains("object.item.videoItem.movie"));
            assertEquals(200, bedroom.fetchStatus);
            assertArrayEquals(data, bedroom.fetched);
            assertEquals(TransportState.NO_MEDIA_PRESENT, living.state);

            // then the other one: it, not the first, gets the video
            assertTrue(lan.host.service.play(path, 3, lan.indexOf(living)));
            assertTrue(lan.host.waitFor(() -> living.fetched != null, 20000));
            assertEquals(TransportState.PLAYING, living.state);

            assertFalse(lan.host.service.play(path, 3, 2));
        }
    }
}
