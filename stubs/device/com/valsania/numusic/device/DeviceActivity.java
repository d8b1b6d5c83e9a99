// Stand-in for the device's activity results under Robolectric, whose createPendingResult gives
// null: the PendingIntent it gives here delivers its result to this activity's onActivityResult
// when it is sent (DevicePendingIntent), as on a device.
package com.valsania.numusic.device;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class DeviceActivity extends ShadowActivity {

    @Implementation
    protected PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
        PendingIntent pendingIntent = PendingIntent.getActivity(realActivity, requestCode, data, flags);
        ((DevicePendingIntent) Shadow.extract(pendingIntent)).setResultActivity(realActivity);
        return pendingIntent;
    }
}
