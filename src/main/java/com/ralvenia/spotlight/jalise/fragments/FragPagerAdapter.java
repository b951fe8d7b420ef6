/*
 * Supplies five pages for a tabbed pager: getItem creates a new fragment for each position,
 * getView inflates a tab view with the matching icon, and getPageTitle returns an empty string.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ralvenia.spotlight.jalise.R;

public class FragPagerAdapter extends FragmentPagerAdapter {

	Context context;

	public FragPagerAdapter(Context ctx, FragmentManager fm) {

		super(fm);
		context = ctx;
	}

	@Override
	public Fragment getItem(int position) {

		// Positions 0 to 4 map to five fragments; any other position falls back to HomeFragment.
		switch (position) {
			case 0: {
				return new HomeFragment();
			}

			case 1: {
				return new RecentActivityFragment();
			}

			case 2: {
				return new ReviewListFragment2();
			}
			case 3: {
				return new OurContactsFragment();
			}
			case 4: {
				return new NotificationListFragment();
			}

			default:
				return new HomeFragment();
		}
	}

	@Override
	public int getCount() {

		// Must match the positions handled in getItem and getView.
		return 5;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

	/**
	 * Inflates without a parent; positions outside 0 to 4 keep the home icon.
	 */
	public View getView(int position) {

		View view = LayoutInflater.from(context).inflate(R.layout.tool_bar_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.tabIcon);
		Drawable res = context.getResources().getDrawable(R.drawable.ic_nav_home_outline_32dp);

		switch (position) {

			case 0: {
				res = context.getResources().getDrawable(R.drawable.ic_nav_home_outline_32dp);
				break;
			}

			case 1: {
				res = context.getResources().getDrawable(R.drawable.ic_phone_handset_24dp);
				break;
			}

			case 2: {
				res = context.getResources().getDrawable(R.drawable.ic_messages_24dp);
				break;
			}
			case 3: {
				res = context.getResources().getDrawable(R.drawable.ic_people_24dp);
				break;
			}
			case 4: {
				res = context.getResources().getDrawable(R.drawable.ic_bell_24dp);
				break;
			}

			default:
				break;
		}

		imageView.setImageDrawable(res);
		return view;
	}

}
