// Stand-in for the device's MediaMetadataRetriever under Robolectric, whose own shadow knows only
// what a test registered: it reads each file's real tags, length, bitrate and cover with
// jaudiotagger, and refuses a missing or non-audio file as a device does.
package com.valsania.numusic.device;

import android.media.MediaMetadataRetriever;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

@Implements(MediaMetadataRetriever.class)
public class DeviceMediaMetadataRetriever extends ShadowMediaMetadataRetriever {

    /** jaudiotagger logs every file it reads; its loggers are held weakly, so this one is kept. */
    private static final Logger TAGGER_LOGGER = Logger.getLogger("org.jaudiotagger");

    static {
        TAGGER_LOGGER.setLevel(Level.OFF);
    }

    private AudioFile mAudioFile;

    static AudioFile readAudioFile(String path) {
        try {
            return AudioFileIO.read(new File(path));
        } catch (Exception e) {
            throw new IllegalArgumentException("Not an audio file: " + path, e);
        }
    }

    static int durationMs(AudioFile audioFile) {
        return (int) Math.round(audioFile.getAudioHeader().getPreciseTrackLength() * 1000);
    }

    @Implementation
    protected void setDataSource(String path) {
        mAudioFile = readAudioFile(path);
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        switch (keyCode) {
            case MediaMetadataRetriever.METADATA_KEY_TITLE:
                return tagValue(FieldKey.TITLE);
            case MediaMetadataRetriever.METADATA_KEY_ARTIST:
                return tagValue(FieldKey.ARTIST);
            case MediaMetadataRetriever.METADATA_KEY_ALBUM:
                return tagValue(FieldKey.ALBUM);
            case MediaMetadataRetriever.METADATA_KEY_GENRE:
                return tagValue(FieldKey.GENRE);
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                return String.valueOf(durationMs(mAudioFile));
            case MediaMetadataRetriever.METADATA_KEY_BITRATE:
                return String.valueOf(mAudioFile.getAudioHeader().getBitRateAsNumber() * 1000);
            case MediaMetadataRetriever.METADATA_KEY_MIMETYPE:
                String ext = mAudioFile.getExt().toLowerCase();
                return ext.equals("mp3") ? "audio/mpeg" : "audio/" + ext;
            default:
                return null;
        }
    }

    /** The private native method that the public getEmbeddedPicture() calls. */
    @Implementation
    protected byte[] getEmbeddedPicture(int pictureType) {
        Tag tag = mAudioFile.getTag();
        Artwork artwork = tag == null ? null : tag.getFirstArtwork();
        return artwork == null ? null : artwork.getBinaryData();
    }

    private String tagValue(FieldKey key) {
        Tag tag = mAudioFile.getTag();
        String value = tag == null ? "" : tag.getFirst(key);
        return value.isEmpty() ? null : value;
    }
}
