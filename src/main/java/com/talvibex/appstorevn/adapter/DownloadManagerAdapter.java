/*
 * Supplies the two pages of a download manager pager: page 0 is a DownloadingFragment and page 1
 * is a DownloadedFragment, with titles taken from two string resources. Whenever a page becomes
 * the primary one, its fragment's init is called. The page count comes from the length of the
 * title array, so the titles and both switch statements must stay in step.
 */
package com.talvibex.appstorevn.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.talvibex.appstorevn.R;
import com.talvibex.appstorevn.fragment.DownloadedFragment;
import com.talvibex.appstorevn.fragment.DownloadingFragment;

public class DownloadManagerAdapter extends FragmentPagerAdapter {
	private String[] CONTENT;
	private Context context;
	private Fragment fragment;

	public DownloadManagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		this.context = context;
		CONTENT = new String[] { context.getResources().getString(R.string.downloading),
				context.getString(R.string.item_downloaded) };
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// The casts rely on getItem's mapping of positions to fragments: 0 must be a
		// DownloadingFragment and 1 a DownloadedFragment, or a ClassCastException follows.
		switch (position) {
		case 0:
			DownloadingFragment downloadingFragment = (DownloadingFragment) object;
			downloadingFragment.init();
			break;
		case 1:
			DownloadedFragment downloadedFragment = (DownloadedFragment) object;
			downloadedFragment.init();
			break;
		default:
			break;
		}
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			fragment = new DownloadingFragment();
			break;
		case 1:
			fragment = new DownloadedFragment();
			break;
		default:
			break;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		// Two titles give two pages, matching the two cases in getItem.
		return CONTENT.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return CONTENT[position];
	}

}
