// Stand-in for the device's pending activity results under Robolectric: a PendingIntent made by
// Activity.createPendingResult (DeviceActivity) delivers its request code, the sent result code
// and its intent to that activity's onActivityResult through the main looper, once only where
// FLAG_ONE_SHOT is set. Every other PendingIntent behaves as Robolectric's own.
package com.valsania.numusic.device;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPendingIntent;

@Implements(PendingIntent.class)
public class DevicePendingIntent extends ShadowPendingIntent {

    private Activity mResultActivity;

    void setResultActivity(Activity activity) {
        mResultActivity = activity;
    }

    @Implementation
    protected void send(int code) throws PendingIntent.CanceledException {
        if (mResultActivity == null) {
            super.send(code);
            return;
        }
        if (isCanceled()) {
            throw new PendingIntent.CanceledException();
        }
        if ((getFlags() & PendingIntent.FLAG_ONE_SHOT) != 0) {
            cancel();
        }
        final ShadowActivity activity = Shadow.extract(mResultActivity);
        final int requestCode = getRequestCode();
        final Intent data = getSavedIntent();
        new Handler(Looper.getMainLooper()).post(() -> activity.callOnActivityResult(requestCode, code, data));
    }
}
