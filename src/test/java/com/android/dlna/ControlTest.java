package com.android.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.NetworkInfo;

import com.android.dlna.host.StandInRenderer;
import com.android.dlna.service.IDlnaService;

import org.jupnp.support.model.TransportState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Controlling what plays and following it. */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {
    private static void playVideo(Lan lan, StandInRenderer tv) throws Exception {
        String path = TestMedia.create(lan.host.app, "clip.mp4", "Movies/", "video/mp4", new byte[2000]);
        assertTrue(lan.host.service.play(path, 3, 0));
        assertTrue(lan.host.waitFor(() -> tv.fetched != null, 20000));
    }

    @Test
    public void pausesStartsStopsSeeksAndSetsTheVolume() throws Exception {
        StandInRenderer tv = new StandInRenderer("Living Room TV", "Acme", 8970);
        try (Lan lan = new Lan(tv)) {
            playVideo(lan, tv);
            IDlnaService service = lan.host.service;
            service.pause();
            assertTrue(lan.host.waitFor(() -> tv.state == TransportState.PAUSED_PLAYBACK, 10000));
            service.start();
            assertTrue(lan.host.waitFor(() -> tv.state == TransportState.PLAYING, 10000));
            service.stop();
            assertTrue(lan.host.waitFor(() -> tv.state == TransportState.STOPPED, 10000));

            service.seekTo(65000, 1);
            assertTrue(lan.host.waitFor(() -> "0:01:05".equals(tv.position), 10000));
            service.seekTo(3000, 0);
            service.setVolume(35);
            assertTrue(lan.host.waitFor(() -> tv.volume == 35, 10000));
            service.setVolume(101);
            service.setVolume(-1);
            Thread.sleep(1500);
            assertEquals("0:01:05", tv.position);
            assertEquals(35, tv.volume);
        }
    }

    @Test
    public void followsThePositionAndDurationUntilWifiIsLost() throws Exception {
        StandInRenderer tv = new StandInRenderer("Living Room TV", "Acme", 8970);
        tv.duration = "0:10:00";
        try (Lan lan = new Lan(tv)) {
            playVideo(lan, tv);
            IDlnaService service = lan.host.service;
            service.seekTo(65000, 1);
            assertTrue(lan.host.waitFor(() -> {
                try {
                    return service.getCurrentPostion() == 65000;
                } catch (Exception e) {
                    return false;
                }
            }, 10000));
            assertEquals(600, lan.host.dlna.get().getDuration());

            lan.wifi(NetworkInfo.State.DISCONNECTED);
            assertEquals(-1, service.getCurrentPostion());
        }
    }
}
