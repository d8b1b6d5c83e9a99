// Stand-in for the device's equalizer under Robolectric, whose own shadow has five bands that
// cannot move: it answers a device's five centre frequencies and a level range of -15 to +15 dB.
package com.valsania.numusic.device;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {

    /** In milliHertz, as Equalizer.getCenterFreq gives them. */
    private static final int[] CENTER_FREQUENCIES = {60000, 230000, 910000, 3600000, 14000000};
    private static final short MIN_LEVEL = -1500;
    private static final short MAX_LEVEL = 1500;

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        ByteBuffer param = parameter.duplicate().order(ByteOrder.nativeOrder());
        ByteBuffer value;
        switch (param.getInt(0)) {
            case Equalizer.PARAM_LEVEL_RANGE:
                value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putShort(MIN_LEVEL).putShort(MAX_LEVEL);
                break;
            case Equalizer.PARAM_CENTER_FREQ:
                value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(CENTER_FREQUENCIES[param.getInt(4)]);
                break;
            default:
                return super.getDefaultParameter(parameter);
        }
        return Optional.of(ByteBuffer.wrap(value.array()));
    }
}
