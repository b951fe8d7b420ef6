package com.ralvenia.spotlight.jalise.ui.widget.map;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.ui.widget.images.PCCImageListener;
import com.ralvenia.spotlight.jalise.ui.widget.images.PCCImageView;

/**
 * Shows a map as one fetched bitmap sized to the view. Once frozen, the image stays until thaw()
 * is called.
 */
public class StaticMapView extends ImageView
{
	private boolean frozen;
	private StaticMapInfo mapInfo;
	private boolean fetchImage;

	/**
	 * {@inheritDoc}
	 */
	public StaticMapView(Context context)
	{
		super(context);

		init(context, null);
	}

	/**
	 * {@inheritDoc}
	 */
	public StaticMapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init(context, attrs);
	}

	/**
	 * {@inheritDoc}
	 */
	public StaticMapView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		init(context, attrs);
	}

	private void fetchImage(final int width, final int height)
	{
		// This is set before the request. onSizeChanged refetches only once it is true and the
		// view is not frozen.
		hasFetchedImage = true;
		final String mapUrl = mapInfo.getStaticMapUrl(getResources(), width, height, keyed);
		loadInProgress = true;
		PCCImageView.getImage(getContext(), mapUrl, new PCCImageListener() {
			@Override
			public void onErrorResponse(Exception error) {
				// Freezing on error stops later freeze() and onSizeChanged calls from refetching,
				// and the view is hidden instead.
				frozen = true;
				loadInProgress = false;
				setVisibility(View.GONE);
			}

			@Override
			public void onResponse(Bitmap response, boolean isImmediate) {
				// A null bitmap leaves the view unfrozen and loadInProgress still true.
				if (response != null) {
					setBitmapAndFreeze(response);
					loadInProgress = false;
				}
			}
		});
	}

	private boolean hasFetchedImage;
	private boolean loadInProgress;
	private boolean keyed;

	private void init(Context context, AttributeSet attrs)
	{
		mapInfo = new StaticMapInfo();

		setScaleType(ScaleType.CENTER_CROP);
		setMapType("");

		// The listener removes itself on the first layout, then runs a fetch that freeze()
		// deferred because the size was still zero. Below SDK 16 the branch is skipped, so the
		// listener stays registered and the deferred fetch is not run from here.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout()
			{
				if (Build.VERSION.SDK_INT >= 16)
				{
					getViewTreeObserver().removeOnGlobalLayoutListener(this);

					if (fetchImage)
					{
						freeze();
						fetchImage = false;
					}
				}
			}
		});

		if (attrs != null)
		{
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StaticMapView, 0, 0);
			// This defaults to false when the attribute is absent. The value is passed to
			// getStaticMapUrl.
			keyed = typedArray.getBoolean(0, false);
			typedArray.recycle();
		}
	}

	private void setBitmapAndFreeze(Bitmap bitmap)
	{
		frozen = true;
		setImageBitmap(bitmap);
	}

	private void setupForLatLng(LatLng location, LatLng centeredLatLng, boolean addMarker)
	{
		int zoomLevel = 12;
		centerMap(centeredLatLng, zoomLevel);

		if (addMarker)
		{
			addMarkerToMap(location);
		}
		else
		{
			addCircleToMap(getContext(), location);
		}

		// This fetches at once if the view already has a size, and otherwise defers the fetch to
		// the layout listener.
		freeze();
	}

	public void addCircleToMap(Context context, LatLng location)
	{
		mapInfo.addCircleToMap(context, location);
	}

	public void addMarkerToMap(LatLng location)
	{
		mapInfo.addMarkerToMap(location);
	}

	public void centerMap(LatLng location, int zoomLevel)
	{
		mapInfo.centerMap(location, zoomLevel);
	}

	public void centerMap(String location, int zoomLevel)
	{
		mapInfo.centerMap(location, zoomLevel);
	}

	/**
	 * Fetches the map image at the view's current pixel size. It does nothing when already frozen.
	 * With no size yet it only sets fetchImage, so the fetch happens after layout.
	 */
	public void freeze()
	{
		if (!frozen)
		{
			// First try the simple way
			int width = getWidth();
			int height = getHeight();

			// If that fails, try the old way
			if (width == 0 || height == 0)
			{
				width = getMeasuredWidth();
				height = getMeasuredHeight();

				// If that fails too, defer the work until the view
				// is laid out
				if (width == 0 || height == 0)
				{
					fetchImage = true;
					return;
				}
			}

			fetchImage(width, height);
		}
	}

	public double getLatitude()
	{
		return mapInfo.getLatitude();
	}

	public double getLongitude()
	{
		return mapInfo.getLongitude();
	}

	public boolean isFrozen()
	{
		return frozen;
	}

	public boolean isLoadInProgress()
	{
		return loadInProgress;
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
	{
		// Refetches at the new size only if a fetch has started and no result has frozen the view
		// yet.
		if (hasFetchedImage && !isFrozen()) freeze();
	}

	public void setKeyed(boolean keyed)
	{
		this.keyed = keyed;
	}

	/**
	 * mapTypeId is not read, and GoogleWeb is always set.
	 */
	public void setMapType(String mapTypeId)
	{
		mapInfo.setMapType(StaticMapInfo.MapType.GoogleWeb);
	}

	/**
	 * Sets up the background map view to display Google Map of the specified
	 * listing
	 * 
	 * @param listing
	 *            The listing to display on the map
	 */
	public void setUpForListing(SubjectMatter listing)
	{
		setUpForListing(listing, true);
	}

	/**
	 * Sets up the background map view to display Google Map of the specified
	 * listing, centered at the given location
	 * 
	 * @param listing
	 *            The listing to display on the map
	 * @param centeredLatLng
	 *            The location to center the map
	 */
	public void setUpForListing(SubjectMatter listing, LatLng centeredLatLng, boolean addMarker)
	{
		// The listing holds its coordinates as strings. Double.parseDouble throws
		// NumberFormatException for non-numeric text and NullPointerException for null.
		LatLng location = new LatLng(Double.parseDouble(listing.getLatitude()),
				Double.parseDouble(listing.getLongitude()));
		setupForLatLng(location, centeredLatLng, addMarker);
	}

	/**
	 * Sets up the background map view to display Google Map of the specified
	 * listing
	 * 
	 * @param listing
	 *            The listing to display on the map
	 */
	public void setUpForListing(SubjectMatter listing, boolean addMarker)
	{
		// The map is centered on the listing's own location.
		setUpForListing(listing, new LatLng(Double.parseDouble(listing.getLatitude()),
				Double.parseDouble(listing.getLongitude())), addMarker);
	}

	/**
	 * Clears the URLs and the image so the next freeze() fetches again. It has no effect unless
	 * the view is frozen.
	 */
	public void thaw()
	{
		if (frozen)
		{
			frozen = false;
			mapInfo.clearMapUrls();
			setImageBitmap(null);
			hasFetchedImage = false;
		}
	}
}
