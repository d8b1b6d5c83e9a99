// Stand-in for the device's MediaPlayer under Robolectric: Robolectric's own shadow plays a file
// for as long as the file really lasts, a missing file is refused as on a device, and the
// playback params are kept (speed 1 and pitch 1 at first) instead of being null.
package com.valsania.numusic.device;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

@Implements(MediaPlayer.class)
public class DeviceMediaPlayer extends ShadowMediaPlayer {

    private PlaybackParams mPlaybackParams = new PlaybackParams().setSpeed(1.0f).setPitch(1.0f);

    @Implementation
    protected void setDataSource(String path) throws IOException {
        if (!new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        int duration = DeviceMediaMetadataRetriever.durationMs(DeviceMediaMetadataRetriever.readAudioFile(path));
        addMediaInfo(DataSource.toDataSource(path), new MediaInfo(duration, 0));
        super.setDataSource(path);
    }

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return mPlaybackParams;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        mPlaybackParams = params;
        // As on a device, a nonzero speed starts a prepared or paused player.
        if (params.getSpeed() != 0 && (getState() == State.PREPARED || getState() == State.PAUSED)) {
            start();
        }
    }
}
