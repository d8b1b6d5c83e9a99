// The host's part of starting the app under Robolectric (README: the start command): the user
// grants READ_EXTERNAL_STORAGE, MainActivity is launched, and what the screen then shows is
// printed: each tab's title and rows, and the player's title.
package com.valsania.numusic.device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valsania.numusic.MainActivity;
import com.valsania.numusic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            ListView list = tabList(activity, page);
            System.out.println("== " + pager.getAdapter().getPageTitle(page));
            for (String row : rows(list)) {
                System.out.println(row.replace("\n", " | ").replace("\t", "   "));
            }
        }
        System.out.println("== Player");
        System.out.println(text(activity.findViewById(R.id.playerView), R.id.textView_title).replace("\n", " | "));
    }

    /** The user grants READ_EXTERNAL_STORAGE and launches MainActivity. */
    public static MainActivity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    /** Selects the tab and gives its list. */
    public static ListView tabList(MainActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(page);
        shadowOf(activity.getMainLooper()).idle();
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        return fragment.getView().findViewById(R.id.listView_song);
    }

    /** Each row as it reads: its title text, a tab, its second label. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int row = 0; row < adapter.getCount(); row++) {
            View view = adapter.getView(row, null, list);
            rows.add(text(view, R.id.textView_Title) + "\t" + text(view, R.id.textView_Selected));
        }
        return rows;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
