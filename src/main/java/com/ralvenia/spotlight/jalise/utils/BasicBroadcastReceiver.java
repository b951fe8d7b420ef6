/*
 * Base class for a broadcast receiver that registers itself under every filter given to the
 * constructor. It tracks whether it is registered, so unregister can be called more than once.
 */
package com.ralvenia.spotlight.jalise.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public abstract class BasicBroadcastReceiver extends BroadcastReceiver
{
	private final Collection <IntentFilter> filters;
	private boolean registered;

	public BasicBroadcastReceiver(IntentFilter ... filters)
	{
		this.filters = Arrays.asList(filters);
	}

	public void register(Context context)
	{
		Iterator<IntentFilter> iterator = filters.iterator();
		while (iterator.hasNext())
			context.registerReceiver(this, iterator.next());

		registered = true;
	}
	public void unregister(Context context)
	{
		if (registered)
		{
			// A single unregisterReceiver call removes this receiver from every filter it was
			// registered with.
			context.unregisterReceiver(this);
			registered = false;
		}
	}

	public boolean isRegistered()
	{
		return registered;
	}
}
