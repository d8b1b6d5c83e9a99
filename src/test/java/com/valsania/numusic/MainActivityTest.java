package com.valsania.numusic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchWithoutPermissionAsksForItAndDeniedShowsToastAndNoTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TextView title = activity.findViewById(R.id.textView_Title);
        assertEquals(activity.getString(R.string.appbar_name), title.getText().toString());
        for (int id : new int[]{R.id.layout_Player, R.id.layout_SongsFromAlbum, R.id.layout_AlbumsFromArtist}) {
            BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(activity.findViewById(id));
            assertTrue(behavior instanceof LockableBottomSheetBehavior);
            assertEquals(BottomSheetBehavior.STATE_COLLAPSED, behavior.getState());
        }

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);

        activity.onRequestPermissionsResult(100, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.toast_permission), ShadowToast.getTextOfLatestToast());
        assertNull(((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter());
    }
}
