/*
 * The start: Android's part through DlnaHost and an app's part. It brings up
 * one stand-in renderer on the stand-in LAN, binds DlnaService, prints the
 * renderers it lists, plays the file given as -Ddlna.path (type -Ddlna.type,
 * 3 when none; 2 loads it with setDateSource and starts it) on the first one,
 * prints what the renderer received and fetched, then unbinds and destroys.
 */
package com.android.dlna.host;

import static org.robolectric.Shadows.shadowOf;

import com.android.dlna.service.ServiceConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DlnaStart {
    @Test
    public void start() throws Exception {
        String path = System.getProperty("dlna.path");
        int type = Integer.getInteger("dlna.type", 3);
        try (StandInRenderer tv = new StandInRenderer("Living Room TV", "Acme", 8970);
                DlnaHost host = new DlnaHost()) {
            host.waitFor(() -> shadowOf(host.app).getBroadcastIntents().stream()
                    .anyMatch(i -> ServiceConst.ACTION_DEVICE_ADD.equals(i.getAction())), 30000);
            System.out.println("Renderers: " + host.service.getDlnaDeviceList());
            boolean played;
            if (type == 2) {
                played = host.service.setDateSource(path, type, 0, null);
                host.waitFor(() -> tv.uri != null, 10000);
                host.service.start();
            } else {
                played = host.service.play(path, type, 0);
            }
            System.out.println("play: " + played);
            host.waitFor(() -> tv.fetched != null, 20000);
            System.out.println("Renderer state: " + tv.state);
            System.out.println("Renderer URI: " + tv.uri);
            System.out.println("Renderer metadata: " + tv.metadata);
            System.out.println("Renderer fetch: status " + tv.fetchStatus + ", Content-Type " + tv.fetchType + ", "
                    + (tv.fetched == null ? "nothing" : tv.fetched.length + " bytes"));
            host.dlna.get().onUnbind(null);
        }
    }
}
