/*
 * Activity whose addActionBarSpacer helper puts a blank header row, as tall as the action-bar
 * height dimension, at the top of a list so its first real row starts below that height.
 */
package com.ralvenia.spotlight.jalise;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

public class ActivitySingleSearchBar extends AppCompatActivity {
	/**
	 * Each call adds one more header view, so two calls on the same list leave a gap of twice the
	 * action-bar height.
	 */
	public void addActionBarSpacer(ListView v) {
		View spacerView = new View(this);
		spacerView.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.actionbar_height));
		v.addHeaderView(spacerView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = getLayoutInflater().inflate(R.layout.search_overlay_content, null);

	}

}
