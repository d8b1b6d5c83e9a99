package com.valsania.numusic.ui.main;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.valsania.numusic.R;

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/page.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * One title per page, in page order. getCount returns this array's length, so a new page needs
     * a title here and a branch in getItem.
     */
    private static final int[] TAB_TITLES = new int[]{R.string.tab_text_1, R.string.tab_text_2, R.string.tab_text_3, R.string.tab_text_4};
    private final Context mContext;

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        Fragment frag = null;

        // Section numbers are 1-based. Positions 0, 1 and 2 get their own fragments, and every
        // other position gets SongList4Fragment.
        if (position == 0) {
            frag = SongList1Fragment.newInstance(position + 1);
        }
        else if (position == 1) {
            frag = SongList2Fragment.newInstance(position + 1);
        }
        else if (position == 2) {
            frag = SongList3Fragment.newInstance(position + 1);
        }
        else {
            frag = SongList4Fragment.newInstance(position + 1);
        }

        return frag;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // position must lie within the TAB_TITLES range, 0 to 3.
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        return TAB_TITLES.length;
    }
}
