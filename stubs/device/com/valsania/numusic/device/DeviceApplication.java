// Stand-in for the device's storage under Robolectric: before the app starts, the songs (the
// samples beside this file, or the folder given by -Dmusic=DIR) are copied into the device's
// Music directory, and the media library provider is registered for the "media" authority.
package com.valsania.numusic.device;

import android.app.Application;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

@Implements(Application.class)
public class DeviceApplication extends ShadowApplication {

    private static final String SAMPLE_MUSIC = "stubs/device/music";

    @Implementation
    protected void onCreate() {
        copySongs(new File(System.getProperty("music", SAMPLE_MUSIC)).toPath(),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).toPath());
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
    }

    private static void copySongs(Path from, Path to) {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
