package com.android.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.dlna.host.StandInRenderer;

import org.jupnp.support.model.TransportState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Xiaomi and letv renderers, and a refused video. */
@RunWith(RobolectricTestRunner.class)
public class VendorRendererTest {
    @Test
    public void vendorRenderersPlayAndARefusalIsBroadcast() throws Exception {
        StandInRenderer xiaomi = new StandInRenderer("Mi Box", "Xiaomi", 8970);
        StandInRenderer letv = new StandInRenderer("Super TV", "letv", 8971);
        try (Lan lan = new Lan(xiaomi, letv)) {
            String path = TestMedia.create(lan.host.app, "clip.mp4", "Movies/", "video/mp4", new byte[2000]);
            for (StandInRenderer tv : lan.tvs) {
                assertTrue(lan.host.service.play(path, 3, lan.indexOf(tv)));
                assertTrue(lan.host.waitFor(() -> tv.fetched != null, 20000));
                assertEquals(TransportState.PLAYING, tv.state);
                assertTrue(tv.uri.endsWith(".mp4"));
            }

            letv.refuseUri = true;
            assertTrue(lan.host.service.play(path, 3, lan.indexOf(letv)));
            assertTrue(lan.host.waitFor(
                    () -> lan.broadcasts("com.oppo.dlna.setavtransporturi.FAILURE").size() == 1, 20000));
        }
    }
}
