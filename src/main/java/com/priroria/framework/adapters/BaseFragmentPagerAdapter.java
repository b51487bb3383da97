/*
 * Feeds a ViewPager with one MyFragment per string in the manual array: getItem builds a new
 * fragment whose "text" argument is manual[position], and getCount is the array length, so the
 * array must be non-null for paging to work.
 */
package com.priroria.framework.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.priroria.framework.models.MyFragment;

public class BaseFragmentPagerAdapter  extends FragmentPagerAdapter {
    private String[] manual = null;

    public BaseFragmentPagerAdapter(FragmentManager fm, String[] manual) {
        super(fm);

        this.manual = manual;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment myFragment = new MyFragment();

        Bundle data = new Bundle();
        data.putString("text", this.manual[position]);
        myFragment.setArguments(data);

        return myFragment;
    }

    @Override
    public int getCount() {
        return this.manual.length;
    }
}
