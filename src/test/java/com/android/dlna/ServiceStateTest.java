package com.android.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.dlna.host.DlnaHost;
import com.android.dlna.host.StandInRenderer;
import com.android.dlna.service.IDlnaService;
import com.android.dlna.service.R;
import com.android.dlna.service.ServiceConst;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowService;

/** DLNA mode and the status bar, media-type changes, Wi-Fi changes; the service's crash handler. */
@RunWith(RobolectricTestRunner.class)
public class ServiceStateTest {
    @Test
    public void statusBarFollowsTheModeAndTheCloseButtonStopsTheService() throws Exception {
        StandInRenderer tv = new StandInRenderer("Living Room TV", "Acme", 8970);
        try (Lan lan = new Lan(tv)) {
            IDlnaService service = lan.host.service;
            ShadowService shadow = shadowOf(lan.host.dlna.get());
            String video = TestMedia.create(lan.host.app, "clip.mp4", "Movies/", "video/mp4", new byte[2000]);
            assertTrue(service.play(video, 3, 0));
            assertEquals(1, service.getDlnaMode());
            assertEquals(0, service.getDeviceID());
            assertTrue(service.isDlnaAuto());

            assertEquals(ServiceConst.NOTIFI_ID, shadow.getLastForegroundNotificationId());
            Notification notification = shadow.getLastForegroundNotification();
            View bar = notification.contentView.apply(lan.host.app, new FrameLayout(lan.host.app));
            assertEquals(lan.host.app.getString(R.string.dlna_tips),
                    ((TextView) bar.findViewById(R.id.line_1)).getText().toString());
            assertEquals(new File(video).getName(), ((TextView) bar.findViewById(R.id.line_2)).getText().toString());

            service.setDlnaMode(0);
            assertTrue(shadow.isForegroundStopped());
            assertEquals(-1, service.getDeviceID());

            String photo = TestMedia.create(lan.host.app, "p.jpg", "Pictures/", "image/jpeg", "x".getBytes());
            assertTrue(service.play(photo, 1, 0));
            assertTrue(lan.host.waitFor(() -> mediaTypes(lan).equals(Collections.singletonList(1)), 20000));

            lan.host.dlna.withIntent(new Intent(ServiceConst.ACTION_SERVICE_PAUSE_IDEL)).startCommand(0, 1);
            assertTrue(shadow.isStoppedBySelf());
            assertEquals(-1, (int) mediaTypes(lan).get(1));

            // a client still bound after the close button gets no exception
            service.pause();
            service.start();
            service.setVolume(20);
            assertEquals(-1, service.getCurrentPostion());
            assertEquals(0, lan.host.dlna.get().getDuration());
        }
    }

    @Test
    public void anUncaughtExceptionGoesOnToTheProcessHandler() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> caught = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> caught.add(e));
        try (DlnaHost host = new DlnaHost()) {
            RuntimeException crash = new RuntimeException("crash");
            Thread thread = new Thread(() -> {
                throw crash;
            });
            thread.start();
            thread.join();
            assertEquals(Collections.singletonList(crash), caught);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    private static List<Integer> mediaTypes(Lan lan) {
        return lan.broadcasts(ServiceConst.ACTION_MEDIA_TYPE_CHANGE).stream()
                .map(i -> i.getIntExtra("type", 0)).collect(Collectors.toList());
    }

    @Test
    public void wifiLossClearsTheRenderersAndItsReturnSearchesAgain() throws Exception {
        StandInRenderer tv = new StandInRenderer("Living Room TV", "Acme", 8970);
        try (Lan lan = new Lan(tv)) {
            lan.wifi(NetworkInfo.State.DISCONNECTED);
            assertTrue(lan.host.service.getDlnaDeviceList().isEmpty());
            assertTrue(shadowOf(lan.host.dlna.get()).isStoppedBySelf());

            lan.wifi(NetworkInfo.State.CONNECTED);
            assertTrue(lan.host.waitFor(() -> lan.broadcasts(ServiceConst.ACTION_DEVICE_ADD).size() == 2, 30000));
            assertEquals(Collections.singletonList("Living Room TV"), lan.host.service.getDlnaDeviceList());
        }
    }
}
