/* Stand-in for Cling 1.0 (no registry serves it): hands the work on to jUPnP. */
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.PersonWithRole;

public class MusicTrack extends Item {
    private final org.jupnp.support.model.item.MusicTrack track;

    public MusicTrack() {
        this(new org.jupnp.support.model.item.MusicTrack());
    }

    private MusicTrack(org.jupnp.support.model.item.MusicTrack track) {
        super(track);
        this.track = track;
    }

    public void setArtists(PersonWithRole[] artists) {
        track.setArtists(artists);
    }

    public void setAlbum(String album) {
        track.setAlbum(album);
    }
}
