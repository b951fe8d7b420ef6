/*
 * Shows search results as map markers with a swipeable pager of listing cards, and keeps the
 * highlighted marker and the current pager page in step. onCreate reads the result list from the
 * hosting activity's intent, keeps only data type 1 entries and caps them at 50; onCreateView
 * wires the map and the pager to that same list. Each layout change of the map view reloads the
 * markers, fits the camera to them and highlights the listing at the shared pager position. Marker
 * taps move the pager, page changes move the highlight and the camera, and map taps hide the
 * pager.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.adapter.InfoWindowAdapter;
import com.ralvenia.spotlight.jalise.adapter.MapListingsPagerAdapterBase;
import com.ralvenia.spotlight.jalise.adapter.MapListingsViewPagerAdapter;
import com.ralvenia.spotlight.jalise.models.SubjectMatterSearchResult;
import com.ralvenia.spotlight.jalise.server.SearchResultWithCat;
import com.ralvenia.spotlight.jalise.ui.views.maps.AirbnbMapView;
import com.ralvenia.spotlight.jalise.ui.views.maps.listener.OnCameraChangeListener;
import com.ralvenia.spotlight.jalise.ui.views.maps.listener.OnCameraMoveListener;
import com.ralvenia.spotlight.jalise.ui.views.maps.listener.OnInfoWindowClickListener;
import com.ralvenia.spotlight.jalise.ui.views.maps.listener.OnMapClickListener;
import com.ralvenia.spotlight.jalise.ui.views.maps.listener.OnMapInitializedListener;
import com.ralvenia.spotlight.jalise.ui.views.maps.listener.OnMapMarkerClickListener;
import com.ralvenia.spotlight.jalise.ui.views.maps.util.GoogleMapMarkerManager;
import com.ralvenia.spotlight.jalise.ui.views.maps.util.MapMarkerManager;
import com.ralvenia.spotlight.jalise.utils.CircularArrayList;
import com.ralvenia.spotlight.jalise.utils.FragmentBundler;
import com.ralvenia.spotlight.jalise.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that holds the Map View and the listings pager for the map search screen
 */
public class BrowsableListingsMapFragment extends BaseCardContentFragment
{
	/**
	 * Only written by newInstanceForGenericSearch; nothing in this class reads it back.
	 */
	private static final String KEY_IS_RECENTLY_VIEWED = "is_recently_viewed";
	/**
	 * Read from the arguments in onCreateView to pick the info window adapter, so it is null when
	 * the fragment was built from an intent without this extra.
	 */
	protected static final String KEY_TRACKING_POS = "tracking_pos";
	/**
	 * Upper bound on markers; onCreate drops filtered results past this count.
	 */
	private static final int MAX_LISTINGS_IN_MAP = 50;
	private static final int DELAY_VISIBLE_MILLIS = 100;

	// Map zoom and center thresholds
	public static final int DEFAULT_MAP_ZOOM_THRESHOLD = 4;
	/**
	 * A distance in meters from latitude 0, longitude 0, used with the zoom threshold by
	 * isDefaultCamera.
	 */
	public static final int DEFAULT_MAP_CENTER_THRESHOLD = 400_000;

	private static final String VIEWED_LISTING_IDS = "viewed_listings";

	// Fields
	private final CircularArrayList<SubjectMatterSearchResult> mMapMarkerListings = new CircularArrayList<SubjectMatterSearchResult>();
	/**
	 * Taken from the map view in onCreateView and cleared in onDestroyView, so it is only usable
	 * while the view exists.
	 */
	private MapMarkerManager mMapMarkerManager;
	private InfoWindowAdapter mapInfoWindowAdapter;
	/**
	 * The listing whose marker is highlighted and whose data fills the info window adapter; null
	 * until loadMarkers or a page selection sets it.
	 */
	protected SubjectMatterSearchResult highlightedListing;

	/**
	 * Pixel padding passed with the marker bounds when the camera is fitted in loadMarkers.
	 */
	protected int mMapBoundingBoxPadding;
	private boolean hasSetBounds;
	private boolean mAllowNewBounds;
	private int actionBarHeight;
	private boolean mHideViewPager;
	/**
	 * Index into mMapMarkerListings shared by the pager and the highlight: page selection updates
	 * it, a map tap resets it to 0, and loadMarkers and setupViewPager start from it.
	 */
	private int mLoopingListingPosition;

	boolean hasLowMemoryBeenCalled;

	// Views
	ViewPager mViewPager;

	/** The core Map Component */
	AirbnbMapView mAirMapView;

	/**
	 * Registered on the map view in setupMapView and removed in onDestroyView, so markers are
	 * reloaded on every layout of the map while the view is alive.
	 */
	private final View.OnLayoutChangeListener mOnLayoutChangeListener = new View.OnLayoutChangeListener()
	{
		@Override
		public void onLayoutChange(
			final View v,
			final int left,
			final int top,
			final int right,
			final int bottom,
			final int oldLeft,
			final int oldTop,
			final int oldRight,
			final int oldBottom)
		{
			loadMarkers();
			Log.d("LayoutChanged", " was calling refreshMap");
		}
	};

	/** Start region of initialization methods */
	private Rect getInfoWindowBounds(
		final View view)
	{
		// Places a rectangle the size of the view's content area centred horizontally on the
		// screen, with its bottom edge the minimum marker height above the screen's vertical
		// middle.
		final Context context = view.getContext();
		final int paddingMin = context.getResources().getDimensionPixelSize(R.dimen.map_marker_min_height);

		final Point screenSize = MiscUtils.getScreenSize();
		final int screenXEdge = screenSize.x / 2;
		final int screenYEdge = screenSize.y / 2;

		final int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
		final int height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();

		// For example a 1080 by 1920 screen, a 600 by 300 content area and a 40 pixel minimum give
		// left 540 - 300 = 240 and top 960 - 300 - 40 = 620, so the rectangle is (240, 620, 840,
		// 920).
		final int left = screenXEdge - width / 2;
		final int top = screenYEdge - height - paddingMin;

		return new Rect(left, top, left + width, top + height);
	}

	private int getMaxListingsInMap()
	{
		return MAX_LISTINGS_IN_MAP;
	}

	private void handleInfoWindowClick()
	{
		// Does nothing until a listing has been highlighted.
		if (highlightedListing != null)
		{
			final View infoWindowView = mapInfoWindowAdapter.getFloatingView();
			getInfoWindowBounds(infoWindowView);
		}
	}

	private void handleMapMarkerClick(
		final String listingId)
	{
		// Marker taps can arrive before the pager is bound or after it has no adapter, so both
		// cases are ignored.
		if (mViewPager == null)
		{
			return;
		}
		final MapListingsPagerAdapterBase mMapListingsViewPagerAdapter = (MapListingsPagerAdapterBase) mViewPager.getAdapter();
		if (mMapListingsViewPagerAdapter == null)
		{
			return;
		}
		final int listingPosition = mMapListingsViewPagerAdapter.getListingPosition(listingId);
		// A position of -1 or lower means the adapter has no page for that id, so the pager is
		// left as it is.
		if (listingPosition > -1)
		{
			setViewPagerVisible(true);
			// Jumping without animation still fires onPageSelected when the page changes, which
			// moves the highlight and the camera.
			mViewPager.setCurrentItem(listingPosition, false);
		}
	}

	// Used to determine if we've kept with the default zoom settings provided by the fragment
	// Or if we swiped or changed the position of the map from the refresh button
	private boolean isDefaultCamera(
		final LatLng latLng,
		final int zoom)
	{
		// distanceBetween writes the distance in meters to res[0] and the initial bearing to
		// res[1].
		final float[] res = new float[2];

		// Distance from (0, 0) to the camera center, in meters
		Location.distanceBetween(0, 0, latLng.latitude, latLng.longitude, res);

		// A camera at (0, 0) with zoom 3 gives distance 0 and counts as default; one at (10, 10)
		// lies well over 1,500 km away and does not, at any zoom.
		return (res[0] < DEFAULT_MAP_CENTER_THRESHOLD && zoom <= DEFAULT_MAP_ZOOM_THRESHOLD);
	}

	public static BrowsableListingsMapFragment newInstanceForGenericSearch()
	{
		return (BrowsableListingsMapFragment) FragmentBundler.make(new BrowsableListingsMapFragment())
			.putString(KEY_TRACKING_POS, "search_photo")
			.putBoolean(KEY_IS_RECENTLY_VIEWED, false)
			.build();
	}

	private void setHighlightedListing(
		final SubjectMatterSearchResult listing)
	{
		highlightedListing = listing;
		// Handles the Content we load info into
		mapInfoWindowAdapter.setListing(highlightedListing);
	}

	private void loadMarkers()
	{
		// Runs from the layout listener, so it needs mMapMarkerManager and mapInfoWindowAdapter
		// from onCreateView; with no listings it leaves the map untouched.
		final CircularArrayList<? extends SubjectMatterSearchResult> searchListings = mMapMarkerListings;
		if (searchListings == null || searchListings.isEmpty())
		{
			return;
		}
		final LatLngBounds.Builder latLngBoundsBuilder = LatLngBounds.builder();
		for (final SubjectMatterSearchResult listing : searchListings)
		{
			// Coordinates are stored as strings, so a value that is not a number throws
			// NumberFormatException here.
			latLngBoundsBuilder.include(
				new LatLng(
					Double.parseDouble(listing.getLatitude()),
					Double.parseDouble(listing.getLongitude())
				)
			);

			mMapMarkerManager.addListingToMap(mAirMapView, listing);
		}

		mAirMapView.setOnMarkerClickListener(new OnMapMarkerClickListener()
		{
			@Override
			public void onMapMarkerClick(
				String markerId)
			{
				handleMapMarkerClick(markerId);
			}

			@Override
			public void onMapMarkerClick(
				final Marker marker)
			{
				// get the listing Id passed with the Marker
				final GoogleMapMarkerManager googleMapMarkerManager = (GoogleMapMarkerManager) mMapMarkerManager;
				// The cast requires the map's marker manager to be a GoogleMapMarkerManager; any
				// other implementation throws ClassCastException on this path.
				final SubjectMatterSearchResult listing = googleMapMarkerManager.getListing(marker);
				if (listing != null)
				{
					handleMapMarkerClick(listing.getUniqueID());
				}
			}

		});

		mAirMapView.setInfoWindowAdapter(mapInfoWindowAdapter, mapInfoWindowAdapter);

		// adjust bounds and zoom level
		mAirMapView.setBounds(latLngBoundsBuilder.build(), mMapBoundingBoxPadding);

		// Bounds around one point have no extent, so a fixed zoom from resources replaces the zoom
		// chosen by setBounds.
		if (searchListings.size() == 1)
		{
			mAirMapView.setZoom(getResources().getInteger(R.integer.p2_single_listing_map_zoom_level));
		}

		// show viewpager at start if option not disabled
		final boolean isViewPagerVisible = !mHideViewPager && !mMapMarkerListings.isEmpty();
		setViewPagerVisible(isViewPagerVisible);

		// set/highlighted listing and marker at start
		if (mMapMarkerListings.size() > mLoopingListingPosition)
		{
			// The guard keeps a stale position from indexing past the list, for example after
			// fewer listings are loaded.
			setHighlightedListing(mMapMarkerListings.get(mLoopingListingPosition));

			// There is no previously highlighted marker to restore here, hence the null.
			mMapMarkerManager.highlightListingMarker(getActivity(), mAirMapView, null, highlightedListing);
		}
	}

	private void setupMapView()
	{
		// loadMarkers is driven by layout changes rather than called directly once map setup
		// finishes.
		mAirMapView.addOnLayoutChangeListener(mOnLayoutChangeListener);
		mAirMapView.setOnMapInitializedListener(new OnMapInitializedListener()
		{
			@Override
			public void onMapInitialized()
			{
			}
		});

		mAirMapView.setOnMapClickListener(new OnMapClickListener()
		{

			@Override
			public void onMapClick(
				final LatLng latLng)
			{
				Log.d("onCameraChanged", "onCameraChanged");
				setViewPagerVisible(false);
				// Resetting the position means the next marker load highlights the first listing.
				mLoopingListingPosition = 0;
			}

		});

		mAirMapView.setOnCameraChangeListener(new OnCameraChangeListener()
		{
			@Override
			public void onCameraChanged(
				final LatLng latLng,
				final int zoom)
			{
				Log.d("onCameraChanged", "onCameraChanged");

				// Only camera positions near (0, 0) at low zoom set hasSetBounds.
				if (isDefaultCamera(latLng, zoom))
				{
					hasSetBounds = true;
				}
			}
		});

		mAirMapView.setOnCameraMoveListener(new OnCameraMoveListener()
		{
			@Override
			public void onCameraMove()
			{
				Log.d("onCameraMove", "onCameraMove");
			}
		});

		mAirMapView.setOnInfoWindowClickListener(new OnInfoWindowClickListener()
		{
			@Override
			public void onInfoWindowClick(
				long markerId)
			{
				handleInfoWindowClick();
			}

			@Override
			public void onInfoWindowClick(
				final Marker marker)
			{
				handleInfoWindowClick();
			}
		});

		// Listeners are attached before initialize so none of the early map events are missed.
		mAirMapView.initialize(getChildFragmentManager());
	}

	private void setupViewPager()
	{
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(
				final int state)
			{
			}

			@Override
			public void onPageScrolled(
				final int position,
				float positionOffset,
				final int positionOffsetPixels)
			{
			}

			@Override
			public void onPageSelected(
				final int index)
			{
				onViewPagerPageSelected(index);
			}
		});

		// The page margin comes from the peek dimension resource.
		mViewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.map_search_results_viewpager_peek));

		// Create the adapter on first setup, otherwise refresh its items
		final MapListingsPagerAdapterBase mapListingsPagerAdapter = (MapListingsPagerAdapterBase) mViewPager.getAdapter();
		// The pager can keep its adapter across view recreation, in which case only its items are
		// replaced with the current list.
		if (mapListingsPagerAdapter == null)
		{
			mViewPager.setAdapter(new MapListingsViewPagerAdapter(mMapMarkerListings, getActivity()));
		}
		else
		{
			mapListingsPagerAdapter.setItems(mMapMarkerListings);
		}

		// Restores the shared position without animation so the pager and the highlighted marker
		// start on the same listing.
		mViewPager.setCurrentItem(mLoopingListingPosition, false);
	}

	/** End region of initialization methods */

	/** Start region of BaseCardContentFragment overrides */

	@Override
	protected boolean useToolbar()
	{
		return false;
	}

	@Override
	protected double getPortraitCardContentVisibleTopAreaRatio()
	{
		return 1.0;
	}

	@Override
	protected double getPortraitBackgroundFrameHeightRatio()
	{
		return 1.0;
	}

	@Override
	protected int getBackgroundViewId()
	{
		return R.layout.map_search_results_map_view;
	}

	/**
	 * The card starts showing only the pager height, leaving the rest of the screen to the map.
	 */
	@Override
	protected int getCardContentInitialVisibleHeight()
	{
		// no status bar height is added
		return getResources().getDimensionPixelOffset(R.dimen.search_map_view_pager_height) + 0;
	}

	@Override
	protected int getCardContentLayoutId()
	{
		return R.layout.map_search_results_peek;
	}

	@Override
	public void onCreate(
		final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mMapBoundingBoxPadding =
			getResources().getDimensionPixelOffset(R.dimen.map_search_results_bounding_box_padding);

		actionBarHeight = MiscUtils.getActionBarHeight(getActivity());

		// The extra must hold a List of SubjectMatterSearchResult; the cast is unchecked, so other
		// element types fail later when iterated.
		final Intent i = getActivity().getIntent();
		List<? extends SubjectMatterSearchResult> searchListing =
			(List<? extends SubjectMatterSearchResult>) i
				.getSerializableExtra("com.ralvenia.spotlight.jalise.intent.searchData");

		final int maxListingsInMap = getMaxListingsInMap();
		List<? extends SubjectMatterSearchResult> mapDisplaySearchListing = new ArrayList<SubjectMatterSearchResult>();

		// Keep only results of data type 1
		for (SubjectMatterSearchResult x : searchListing)
		{
			// Results that are not SearchResultWithCat are dropped along with those of any other
			// data type.
			if (x instanceof SearchResultWithCat && ((SearchResultWithCat)x).getDatatype() == 1) {
				((List) mapDisplaySearchListing).add(x);
			}
		}

		if (mapDisplaySearchListing != null && mapDisplaySearchListing.size() > maxListingsInMap)
		{
			// With 70 matching results this keeps indexes 0 to 49.
			mapDisplaySearchListing = mapDisplaySearchListing.subList(0, maxListingsInMap);
		}

		// Clearing first keeps a repeated onCreate from appending to earlier results; the pager
		// adapter is built on this same list.
		mMapMarkerListings.clear();
		mMapMarkerListings.addAll(mapDisplaySearchListing);
	}

	@Override
	public View onCreateView(
		final LayoutInflater layoutInflater,
		final ViewGroup container,
		final Bundle savedInstanceState)
	{
		final View v = super.onCreateView(layoutInflater, container, savedInstanceState);

		// Limits touch handling on the scroll container, presumably so the map area beneath can
		// still be panned.
		scrollView.setRestrictTouchArea(true);

		mapInfoWindowAdapter = InfoWindowAdapter.Factory.get((ViewGroup) v, getArguments().getString(KEY_TRACKING_POS));

		mViewPager = (ViewPager) v.findViewById(R.id.listings_looping_view_pager);

		mAirMapView = (AirbnbMapView) v.findViewById(R.id.map_view);

		// New bounds and a visible pager are allowed every time the view is recreated.
		mAllowNewBounds = true;
		mHideViewPager = false;
		setupMapView();

		scrollView.setPadding(0, 0, 0, 0);
		// The marker manager is read only after setupMapView has initialized the map, and before
		// any layout change can call loadMarkers.
		mMapMarkerManager = mAirMapView.getMapMarkerManager();
		setupViewPager();

		// run pending
		getChildFragmentManager().executePendingTransactions();
		return v;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onDestroyView()
	{
		// Removing the listener first stops a late layout from calling loadMarkers on a map that
		// is being torn down.
		mAirMapView.removeOnLayoutChangeListener(mOnLayoutChangeListener);
		mAirMapView.onDestroyView();
		mMapMarkerManager.clear();
		super.onDestroyView();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Hides the activity's indeterminate progress indicator whenever the fragment leaves the
		// foreground.
		getActivity().setProgressBarIndeterminateVisibility(false);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(
		final Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	protected void onViewPagerPageSelected(
		final int paramPosition)
	{
		final CircularArrayList<? extends SubjectMatterSearchResult> searchListing = mMapMarkerListings;
		// An empty list has no listing to highlight, so the selection is ignored.
		if (searchListing.size() == 0)
		{
			return;
		}

		mLoopingListingPosition = paramPosition;
		final SubjectMatterSearchResult listing = searchListing.get(mLoopingListingPosition);
		// The old highlightedListing is passed before setHighlightedListing replaces it, so the
		// manager gets both the previous and the new marker.
		mMapMarkerManager.highlightListingMarker(getActivity(), mAirMapView, highlightedListing, listing);
		setHighlightedListing(listing);
		mAirMapView.animateCenter(new LatLng(Double.parseDouble(highlightedListing.getLatitude()), Double.parseDouble(highlightedListing.getLongitude())));
	}

	protected void setViewPagerVisible(
		final boolean isVisible)
	{
		if (mViewPager != null)
		{
			// Called from marker taps and map taps, which may run when the pager is not bound.
			MiscUtils.setVisibleIf(mViewPager, isVisible);
		}
	}

	/**
	 * Use this static method to create new instances of this fragment
	 * 
	 * @param i intent whose extras become the fragment arguments
	 * @return New instance of this fragment.
	 */
	public static BrowsableListingsMapFragment newInstance(
		final Intent i)
	{
		final BrowsableListingsMapFragment f = new BrowsableListingsMapFragment();
		// Falling back to an empty bundle keeps getArguments non-null for onCreateView.
		Bundle bundle = i.getExtras();
		if (bundle == null)
		{
			bundle = new Bundle();
		}
		f.setArguments(bundle);
		return f;
	}

	public static BrowsableListingsMapFragment getInstance(
		final FragmentManager fragmentManager,
		final Intent i)
	{

		// An existing fragment with this tag is returned as it is and the intent is then ignored;
		// a new one is not added under the tag here.
		Fragment f = fragmentManager.findFragmentByTag("tag_property_map");
		if (f == null)
		{
			// no fragment with this tag yet, so create one
			f = newInstance(i);
		}
		return (BrowsableListingsMapFragment) f;
	}

}
