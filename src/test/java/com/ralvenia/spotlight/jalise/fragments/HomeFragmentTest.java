package com.ralvenia.spotlight.jalise.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.ralvenia.spotlight.jalise.SubjectMatterActivity;
import com.ralvenia.spotlight.jalise.adapter.HomePageAdapter;

import com.ralvenia.spotlight.jalise.AppTestSupport;
import com.ralvenia.spotlight.jalise.DeviceProviders;
import com.ralvenia.spotlight.jalise.MainActivityFSq;
import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.StandIn;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.server.ServerResponse;
import com.ralvenia.spotlight.jalise.utils.Settings;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    @Before
    public void setUp() {
        AppTestSupport.newProcess();
        User user = new User();
        user.id = "home-user";
        user.setName("Home User");
        user.setMobileNo("+441234567890");
        Settings.setCurrentUser(user);
        Application app = RuntimeEnvironment.getApplication();
        // Location is granted by default. The permission test denies it again before opening the
        // screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The main screen's next tab reads the device's call log and SMS: here they are empty.
        DeviceProviders.register();
    }

    private static void at(double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The shadow LocationManager returns this fix as the last known GPS location.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    private static void store(String name, double lat, double lng) throws Exception {
        SubjectMatter sm = new SubjectMatter();
        sm.setSubjectmattername(name);
        sm.setLatitude(String.valueOf(lat));
        sm.setLongitude(String.valueOf(lng));
        List<SubjectMatter> rows = new ArrayList<>();
        rows.add(sm);
        StandIn.Answer<ServerResponse<SubjectMatter>> answer = new StandIn.Answer<>();
        // get() waits for the server to answer, so the data exists before the screen asks for it.
        PCCApplication.getInstance().getService().saveSubjectMatters(rows, answer);
        answer.get();
    }

    /**
     * Holds the list of the screen most recently built by openHome().
     */
    private static RecyclerView list;

    private static HomeFragment openHome() {
        MainActivityFSq activity = Robolectric.buildActivity(MainActivityFSq.class).setup().get();
        list = activity.findViewById(R.id.rvBrowseSuggestions);
        // The home tab is taken to be the first fragment the main screen adds.
        return (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Always idles at least once. On timeout it returns without failing, and the assertions
        // that follow report the problem.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }

    /** What each row of the list shows: its name, then its distance. */
    private static List<String> rows() {
        HomePageAdapter adapter = (HomePageAdapter) list.getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is bound for each position, so every row is read even if it is not
            // laid out on screen.
            HomePageAdapter.FeaturedViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            shown.add(row.venueName.getText() + " " + row.venueDistance.getText());
        }
        return shown;
    }

    @Test
    public void listsThoseWithinTheRadiusNearestFirstAndARowOpensItsSubjectMatter() throws Exception {
        // Seen from -41.0, 174.01, Near is 0.01° of longitude away, about 0.84 km. Far is 0.5° of
        // latitude away, about 55.6 km. Out is 4° away, about 445 km, and falls outside the
        // radius.
        store("Far", -41.5, 174.0);
        store("Near", -41.0, 174.0);
        store("Out", -45.0, 174.0);
        at(-41.0, 174.01);
        HomeFragment home = openHome();
        assertEquals("Beauty Cars Home Scams", home.hibIntentBar.tvPrimarySearch0.getText() + " "
                + home.hibIntentBar.tvPrimarySearch1.getText() + " " + home.hibIntentBar.tvPrimarySearch2.getText()
                + " " + home.hibIntentBar.tvPrimarySearch3.getText());
        // The quick-search grid has 15 entries.
        assertEquals(15, home.gvExploreQuickSearch.getAdapter().getCount());
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Rows are ordered nearest first. Distances under 1 km show as text, and the others show
        // in km with two decimals.
        assertEquals(Arrays.asList("Near Less than 1 km", "Far 55.60km"), rows());

        HomePageAdapter.FeaturedViewHolder row = ((HomePageAdapter) list.getAdapter()).createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        // Clicking a row opens SubjectMatterActivity with that row's SubjectMatter as a
        // serializable extra.
        row.itemView.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SubjectMatterActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Near", ((SubjectMatter) opened.getSerializableExtra("com.ralvenia.spotlight.jalise.intent.unSubs"))
                .getSubjectmattername());
        SubjectMatterActivity screen = Robolectric.buildActivity(SubjectMatterActivity.class, opened).setup().get();
        assertEquals("Near", ((TextView) screen.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void loadsTheNextPageOnScrollAndRefreshesByPull() throws Exception {
        // Thirteen shops at steps of 0.02° of latitude, about 2.2 km apart. Distance grows with i,
        // so the nearest-first order is a to m.
        for (int i = 0; i < 13; i++) store("Shop " + (char) ('a' + i), 10.02 + i * 0.02, 20.0);
        at(10.0, 20.0);
        HomeFragment home = openHome();
        // The first page holds ten rows.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(10, list.getAdapter().getItemCount());
        // Scrolling to the last loaded row asks for the next page, which adds the remaining three.
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        List<String> names = rows();
        assertEquals(13, names.size());
        for (int i = 0; i < 13; i++) assertTrue(names.get(i), names.get(i).startsWith("Shop " + (char) ('a' + i)));

        // Shop new sits on the device location at distance 0. After the refresh it leads a fresh
        // first page of ten, and a to i shift down by one place.
        store("Shop new", 10.0, 20.0);
        home.onRefresh();
        waitFor(() -> rows().size() == 10);
        List<String> refreshed = rows();
        assertEquals(10, refreshed.size());
        assertTrue(refreshed.get(0).startsWith("Shop new"));
        for (int i = 1; i < 10; i++) assertEquals(names.get(i - 1), refreshed.get(i));
    }

    @Test
    public void asksForTheLocationAndLoadsOnceGranted() throws Exception {
        store("Asked", 30.0, 31.0);
        at(30.0, 31.0);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeFragment home = openHome();
        ShadowActivity.PermissionsRequest asked = shadowOf(home.getActivity()).getLastRequestedPermission();
        // Robolectric records the permission request but never answers it. The test grants the
        // permissions and delivers the result by hand.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        home.getActivity().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Asked Less than 1 km"), rows());
    }

    @Test
    public void anEmptyResultSaysSo() throws Exception {
        // No stored subject matter lies near this point, so the search comes back empty.
        at(0.0, -140.0);
        openHome();
        ViewAnimator views = list.getRootView().findViewById(R.id.view_animator);
        TextView error = list.getRootView().findViewById(R.id.tvError);
        // Waits until the error view is shown and its message has been filled in.
        waitFor(() -> views.getDisplayedChild() == HomeFragment.active_view.error.ordinal() && error.length() > 0);
        assertEquals(HomeFragment.active_view.error.ordinal(), views.getDisplayedChild());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.infra_error_ugh_title), error.getText().toString());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
