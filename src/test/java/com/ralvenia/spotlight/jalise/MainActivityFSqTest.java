/*
 * Robolectric tests of MainActivityFSq: each of its tabs shows the expected fragment resumed in
 * the pager, and each drawer item starts its screen with the signed-in user's data after a first
 * sync against the StandIn server. Each test starts from fresh process-wide state, with the device
 * providers registered and a current user set.
 */
package com.ralvenia.spotlight.jalise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.ralvenia.spotlight.jalise.fragments.HomeFragment;
import com.ralvenia.spotlight.jalise.fragments.NotificationListFragment;
import com.ralvenia.spotlight.jalise.fragments.OurContactsFragment;
import com.ralvenia.spotlight.jalise.fragments.RecentActivityFragment;
import com.ralvenia.spotlight.jalise.fragments.ReviewListFragment2;
import com.ralvenia.spotlight.jalise.models.PhoneNumber;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.server.LoginResponse;
import com.ralvenia.spotlight.jalise.server.ServerFunctionality;
import com.ralvenia.spotlight.jalise.server.ServerResponse;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Settings;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityFSqTest {

    private Application app;
    private User user;

    /**
     * The server is started once for the whole class, not per test.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    @Before
    public void setUp() {
        // Dropping the singletons comes first, so the Settings rebuilt for this test's application
        // is the one that receives the current user below.
        AppTestSupport.newProcess();
        DeviceProviders.register();
        app = RuntimeEnvironment.getApplication();
        user = new User();
        user.id = "user-main";
        user.setName("Ann Example");
        user.setMobileNo("+14155550177");
        Settings.setCurrentUser(user);
    }

    @Test
    public void fiveTabsEachShowingItsFragment() {
        // setup() takes the activity through create, start and resume, so its tabs and pager
        // exist.
        MainActivityFSq main = Robolectric.buildActivity(MainActivityFSq.class).setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        Class<?>[] fragments = {HomeFragment.class, RecentActivityFragment.class, ReviewListFragment2.class,
                OurContactsFragment.class, NotificationListFragment.class};
        assertEquals(fragments.length, tabs.getTabCount());
        for (int i = 0; i < fragments.length; i++) {
            assertNotNull(((ImageView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tabIcon)).getDrawable());
            tabs.getTabAt(i).select();
            // Idling lets the pager switch pages and run its fragment transactions before the
            // checks; for example selecting tab 2 must make page 2 current and show a resumed
            // ReviewListFragment2.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            // The tag is the one FragmentPagerAdapter gives the fragment at a position, built from
            // the pager's id and the index.
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
            assertTrue(fragments[i].isInstance(shown));
            assertTrue(shown.isResumed());
            assertNotNull(shown.getView());
        }
    }

    @Test
    public void drawerItemsOpenTheirScreensWithTheUsersData() throws Exception {
        ServerFunctionality service = CommonStuff.startServerInterface();
        StandIn.Answer<LoginResponse> created = new StandIn.Answer<>();
        service.createUser(user, created);
        // The user the server returns replaces the local one and is made current again, so the ids
        // used below come from it.
        user = created.get().getUser();
        Settings.setCurrentUser(user);
        SubjectMatter me = new SubjectMatter();
        // The user's own place, with the user's mobile as its number; the reviews-about-me item is
        // expected to carry this place.
        me.setUniqueID("sm-" + user.id);
        me.setSubjectmattername(user.getName());
        StandIn.Answer<ServerResponse<SubjectMatter>> saved = new StandIn.Answer<>();
        service.saveSubjectMatters(Collections.singletonList(me), saved);
        saved.get();
        PhoneNumber number = new PhoneNumber();
        number.setUniqueID("pn-" + user.id);
        number.setSubject_matter_uniqueid(me.getUniqueID());
        number.setTelephonenumber(user.getMobileNo());
        StandIn.Answer<ServerResponse<PhoneNumber>> savedNumber = new StandIn.Answer<>();
        service.saveSubjectMattersNumber(Collections.singletonList(number), savedNumber);
        savedNumber.get();

        // The account exists before the activity starts; the assertion below requires that the
        // activity queued at least one sync, and runs what was queued.
        shadowOf(AccountManager.get(app)).addAccount(new Account("Spotlight", "com.ralvenia.spotlight.jalise.sync"));
        MainActivityFSq main = Robolectric.buildActivity(MainActivityFSq.class).setup().get();
        assertTrue(HostSyncManager.runPendingSyncs() > 0); // the first full sync the main screen asks for
        NavigationView drawer = (NavigationView) main.findViewById(R.id.nav_view);

        // Reviews about me must carry the user's place and reviews by me the user; the two request
        // screens are only checked to open and stay open.
        Intent about = open(drawer, R.id.reviews_about_me, SubjectMatterActivity.class);
        assertEquals(me.getUniqueID(), ((SubjectMatter) about.getSerializableExtra("com.ralvenia.spotlight.jalise.intent.unSubs")).getUniqueID());
        Intent by = open(drawer, R.id.reviews_by_me, ReviewerProfileActivity.class);
        assertEquals(user.id, ((User) by.getSerializableExtra("com.ralvenia.spotlight.jalise.intent.user")).id);
        open(drawer, R.id.requests_from_me, RequestFMActivity.class);
        open(drawer, R.id.requests_to_me, RequestTMActivity.class);
    }

    /**
     * Fires the drawer item, takes the next started intent from the application, checks its
     * target, then builds that screen with the same intent and asserts it is not finishing, so a
     * screen that rejects its extras and closes fails the test.
     */
    private Intent open(NavigationView drawer, int item, Class<? extends Activity> screen) {
        drawer.getMenu().performIdentifierAction(item, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(opened.isFinishing());
        return intent;
    }
}
