package com.android.dlna;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.dlna.host.StandInRenderer;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The service's HTTP server serves the media files it handed to a renderer, by their path. */
@RunWith(RobolectricTestRunner.class)
public class MediaServerTest {
    @Test
    public void servesSharedFilesWithRangesAndErrors() throws Exception {
        byte[] data = new byte[5000];
        Arrays.fill(data, 0, 2500, (byte) 7);
        StandInRenderer tv = new StandInRenderer("Living Room TV", "Acme", 8970);
        try (Lan lan = new Lan(tv)) {
            String path = TestMedia.create(lan.host.app, "clip.mp4", "Movies/", "video/mp4", data);
            String base = "http://" + SearchDlnaDevice.getLocalIpAddress() + ":8963";
            // a media file that was never played is not served
            String unshared = TestMedia.create(lan.host.app, "private.mp4", "Movies/", "video/mp4", data);
            assertEquals(403, TestMedia.open(base + unshared, "GET", null).getResponseCode());
            assertEquals(403, TestMedia.open(base + unshared, "HEAD", null).getResponseCode());
            assertTrue(lan.host.service.play(path, 3, 0));
            assertTrue(lan.host.waitFor(() -> tv.fetched != null, 20000));

            HttpURLConnection whole = TestMedia.open(base + path, "GET", null);
            assertEquals(200, whole.getResponseCode());
            assertEquals("video/mp4", whole.getContentType());
            assertArrayEquals(data, TestMedia.body(whole));

            HttpURLConnection range = TestMedia.open(base + path, "GET", "bytes=2000-");
            assertEquals(206, range.getResponseCode());
            assertEquals("bytes 2000-4999/5000", range.getHeaderField("Content-Range"));
            assertArrayEquals(Arrays.copyOfRange(data, 2000, 5000), TestMedia.body(range));

            HttpURLConnection head = TestMedia.open(base + path, "HEAD", null);
            assertEquals(200, head.getResponseCode());
            assertEquals(5000, head.getContentLengthLong());
            assertEquals("video/mp4", head.getContentType());

            HttpURLConnection headRange = TestMedia.open(base + path, "HEAD", "bytes=100-199");
            assertEquals(206, headRange.getResponseCode());
            assertEquals("bytes 100-199/5000", headRange.getHeaderField("Content-Range"));
            assertEquals(100, headRange.getContentLengthLong());

            assertEquals(404, TestMedia.open(base + path + ".gone", "GET", null).getResponseCode());
            assertEquals(404, TestMedia.open(base + path + ".gone", "HEAD", null).getResponseCode());
            String folder = new File(path).getParent();
            assertEquals(403, TestMedia.open(base + folder, "GET", null).getResponseCode());
            assertEquals(403, TestMedia.open(base + folder, "HEAD", null).getResponseCode());
            assertTrue(TestMedia.open(base + path, "DELETE", null).getResponseCode() >= 400);
        }
    }
}
