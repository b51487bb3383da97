/*
 * Shows the manual as swipeable pages. Each entry of the manual string array is handed to
 * BaseFragmentPagerAdapter, which the ViewPager uses together with the support fragment manager.
 */
package com.priroria.framework.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.priroria.budlepsi.R;
import com.priroria.framework.adapters.BaseFragmentPagerAdapter;

public class HelpActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.manual_layout);
		ViewPager mPager = (ViewPager) findViewById(R.id.pager);

		// The support manager is used because the activity extends the support FragmentActivity.
		FragmentManager fm = getSupportFragmentManager();

		String[] manual = getResources().getStringArray(R.array.manual);

		BaseFragmentPagerAdapter pagerAdapter = new BaseFragmentPagerAdapter(
				fm, manual);
		mPager.setAdapter(pagerAdapter);
	}
}
