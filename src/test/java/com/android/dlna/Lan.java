package com.android.dlna;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.android.dlna.host.DlnaHost;
import com.android.dlna.host.StandInRenderer;
import com.android.dlna.service.ServiceConst;

import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.shadows.ShadowNetworkInfo;

/** Stand-in renderers on the LAN and the service bound after them, with every renderer found. */
final class Lan implements AutoCloseable {
    final StandInRenderer[] tvs;
    final DlnaHost host;

    Lan(StandInRenderer... tvs) throws Exception {
        this.tvs = tvs;
        host = new DlnaHost();
        assertTrue(host.waitFor(() -> broadcasts(ServiceConst.ACTION_DEVICE_ADD).size() == tvs.length, 30000));
    }

    List<Intent> broadcasts(String action) {
        return shadowOf(host.app).getBroadcastIntents().stream()
                .filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
    }

    /** Tells the service the Wi-Fi network's new state, as Android does. */
    void wifi(NetworkInfo.State state) {
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
        host.app.sendBroadcast(intent);
        host.idle();
    }

    /** The index the service gives the renderer. */
    int indexOf(StandInRenderer tv) throws Exception {
        return host.service.getDlnaDeviceList().indexOf(tv.name);
    }

    @Override
    public void close() {
        host.close();
        for (StandInRenderer tv : tvs) {
            tv.close();
        }
    }
}
