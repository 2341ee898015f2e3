package com.android.dlna;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.dlna.host.StandInRenderer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.jupnp.support.model.TransportState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Showing a photo and loading music. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJobsTest {
    private static final String MUSIC_SET = "com.oppo.dlna.music.setdatesource.SUCCESS";

    @Test
    public void showsAScaledCopyOfAPhotoAndAnUndecodableFileAsItIs() throws Exception {
        StandInRenderer tv = new StandInRenderer("Living Room TV", "Acme", 8970);
        try (Lan lan = new Lan(tv)) {
            int[] pixels = new int[3900 * 2200];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = 0xff000000 | i * 7919;
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(pixels, 3900, 2200, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, png);
            String path = TestMedia.create(lan.host.app, "beach.png", "Pictures/", "image/png", png.toByteArray());

            assertTrue(lan.host.service.play(path, 1, 0));
            assertTrue(lan.host.waitFor(() -> tv.fetched != null, 30000));
            assertEquals(TransportState.PLAYING, tv.state);
            assertTrue(tv.uri.contains(lan.host.app.getFilesDir().getPath()));
            assertTrue(tv.metadata.contains("object.item.imageItem.photo"));
            BitmapFactory.Options size = new BitmapFactory.Options();
            BitmapFactory.decodeByteArray(tv.fetched, 0, tv.fetched.length, size);
            assertEquals("image/jpeg", size.outMimeType);
            assertEquals(1950, size.outWidth);
            assertTrue(tv.fetched.length < png.size());

            byte[] notAnImage = "not an image".getBytes();
            String other = TestMedia.create(lan.host.app, "broken.jpg", "Pictures/", "image/jpeg", notAnImage);
            assertTrue(lan.host.service.play(other, 1, 0));
            assertTrue(lan.host.waitFor(() -> tv.uri.endsWith(new File(other).getName()) && tv.fetched != null, 20000));
            assertArrayEquals(notAnImage, tv.fetched);
        }
    }

    @Test
    public void loadsMusicWithItsTagsAndTellsWhetherTheRendererTookIt() throws Exception {
        StandInRenderer tv = new StandInRenderer("Living Room TV", "Acme", 8970);
        try (Lan lan = new Lan(tv)) {
            String path = TestMedia.create(lan.host.app, "song.mp3", "Music/", "audio/mpeg", new byte[4000]);
            String[] tags = {"Blue Train", "John Coltrane", "Blue Train LP"};

            assertTrue(lan.host.service.setDateSource(path, 2, 0, tags));
            assertTrue(lan.host.waitFor(() -> lan.broadcasts(MUSIC_SET).size() == 1, 20000));
            assertTrue(lan.broadcasts(MUSIC_SET).get(0).getBooleanExtra("type", false));
            assertTrue(tv.uri.endsWith(new File(path).getName()));
            assertTrue(tv.metadata.contains("object.item.audioItem.musicTrack"));
            assertTrue(tv.metadata.contains("<dc:title>Blue Train</dc:title>"));
            assertTrue(tv.metadata.contains("John Coltrane</upnp:artist>"));
            assertTrue(tv.metadata.contains("<upnp:album>Blue Train LP</upnp:album>"));

            tv.refuseUri = true;
            lan.host.service.setDateSource(path, 2, 0, tags);
            assertTrue(lan.host.waitFor(() -> lan.broadcasts(MUSIC_SET).size() == 2, 20000));
            List<Intent> sets = lan.broadcasts(MUSIC_SET);
            assertEquals(false, sets.get(1).getBooleanExtra("type", true));
        }
    }
}
