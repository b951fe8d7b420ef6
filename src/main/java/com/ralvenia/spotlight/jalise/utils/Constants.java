/*
 * Holds app-wide fixed values: log and action strings, preference keys, content-type strings,
 * timeouts, distance thresholds, and numeric codes for categories, feeds, callbacks and sync
 * kinds. It also holds a year range computed once when the class loads. Several groups reuse the
 * same small integers; 2, for example, is a category, a callback code and a filter value. Each
 * code is therefore distinct only within its own group.
 */
package com.ralvenia.spotlight.jalise.utils;

import java.util.Calendar;

public class Constants {

	// Low level debug logging output tag
	public static final String LOG_TAG = "Spotlight Log: ";

    public static String SOCIAL_NETWORK_TAG = "SOCIAL_NETWORK_TAG";

	// Processed entity classes
	public static final String REVIEWER_PROFILE_CONTENT_TYPE = "vnd.android.cursor.item/vnd.nobledesign.spotlight.jalise.reviewerprofile";
	/**
	 * Both strings use Android's vnd.android.cursor.item/ prefix, the MIME form for a single row
	 * of content.
	 */
	public static final String UNSUB_PROFILE_CONTENT_TYPE = "vnd.android.cursor.item/vnd.nobledesign.spotlight.jalise.unsubprofile";

    /**
     * Only the key names live here; the values stored under them are read and written elsewhere.
     */
    public static final String PREF_SETUP_COMPLETE = "setup_complete";
    public static final String PREF_CONTACTS_SWITCHED_ON_COMPLETE ="contactsSwitchedOn";
    public static final String PREF_CONTACT_SYNC_RUNNING = "contacts_upload_happening";

    // Notification actions
    public static final String ACTION_OPEN = "com.ralvenia.notifications.open";
    public static final String ACTION_DISMISS = "com.ralvenia.notifications.dismiss";

    public static  int START_YEAR=0;
    static int MAX_YEAR=0;
    /**
     * Read once when the class loads, so the range stays fixed for the life of the process, even
     * across a change of year.
     */
    static int CURRENT_YEAR=Calendar.getInstance().get(Calendar.YEAR);

    static {
        // Runs after the field initialisers above it, so CURRENT_YEAR is already set. For a
        // current year Y, START_YEAR becomes Y-75 and MAX_YEAR becomes Y.
        START_YEAR = CURRENT_YEAR-75;
        MAX_YEAR = CURRENT_YEAR;
    }

    /**
     * Declared after the static block, so it sees the updated START_YEAR and equals Y-76. If it
     * were placed above the block, it would read START_YEAR as 0 and become -1.
     */
    public static int YEARS_WITH_HYPHEN = START_YEAR-1;

    public static float SHORT_DISTANCE_KM = 10.0f;
    public static float DISTANCE_KM = 100.0f;
    public static float DISTANCE_KM_2 = 500;

    public static int NOTIFICATION_ID = 1;

	/**
	 * 600 * 1000 is evaluated as the int 600000 and then widened to long, which is well within int
	 * range.
	 */
	public static final long READ_TIMEOUT_MILLIS = 600 * 1000; // 10 minutes
	public static final long CONNECT_TIMEOUT_MILLIS = 600 * 1000; // 10 minutes

    public static final int REVIEW_REQUEST = 1;
    public static final int MAX_REVIEW_CHARS = 1000;
    public static final int MAX_NOTIFICATION_INBOX_COUNT =  4;

    public static final String DebugGoogleplusclientID = "YOUR_DEBUG_CLIENT_ID.apps.googleusercontent.com";
    public static final String ReleaseGoogleplusclientID = "YOUR_RELEASE_CLIENT_ID.apps.googleusercontent.com";

	public static final String SENDER_ID = "YOUR_SENDER_ID";

	/**
	 * SimpleDateFormat-style pattern: 'T' is a quoted literal, SSS is milliseconds and ZZ is the
	 * zone offset.
	 */
	public static final String ISO_8601_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZZ";

	public static final int COMPUTE_SNIPPETS_FOR_ALL_REVIEWS = 3;
	public static final int COMPUTE_SNIPPET_ONE_REVIEW = 4;

	//subject matter category IDs
	public static final int HOME_AND_GARDEN = 1;
	public static final int CARS_AND_AUTOMOTIVE = 2;
	public static final int BEAUTY = 3;
	public static final int TRAVEL = 4;
	public static final int HEALTH_FITNESS = 5;
	public static final int MEDICAL = 6;
	public static final int PETS = 7;
	public static final int PROPERTY = 8;
	public static final int WEDDINGS = 9;
	public static final int BABY = 10;
	public static final int TRANSPORT = 11;
	public static final int SCAMS = 12;
	public static final int GENERAL_CAT = 13;
	public static final int SHOPPING_CAT = 14;
	public static final int EATING_CAT = 15;
	public static final int NUMBER_OF_CATS_TO_SHOW_CALLER = 3;
	public static final int NUMBER_OF_LOCATIONS_TO_SHOW_CALLER = 1;

	public static final int NUMBER_OF_DISPLAY_ITEMS = 10;
	public static final int NUMBER_OF_NOTIFICATION_ITEMS = 7;

	/**
	 * The feed selectors 95 to 98 lie outside the category range 1 to 15.
	 */
	public static final int NEAREST = 96;
	public static final int TRENDING = 95;
    public static final int TOP_PICKS = 97;
    public static final int ALL = 98;

	// Callback operations
	public static final int REVIEW_ADDING = 2;
	/**
	 * Besides REVIEW_ADDING, this group runs from 26 to 32, and REVIEW_ADDING's value 2 also
	 * equals CARS_AND_AUTOMOTIVE and COMMENTED_ON.
	 */
	public static final int CREATE_REVIEW_FROM_UI = 26;
    public static final int CREATE_REVIEW_REQUEST_FROM_UI = 27;
    public static final int SAVE_SINGLE_REVIEW = 28;
    public static final int SAVE_NOTIFICATION = 29;
    public static final int SAVE_NOTIFICATION_AS_READ = 30;
     public static final int DELETE_NOTIFICATION = 31;
    public static final int SAVE_MANY_REVIEWS = 32;

	// ID sync related
	public static final int ID_SYNC = 191919;
	public static final int ID_SYNC_ERROR = 99999;
	public static final int SYNC_ALL = 999;

	//identifiers for syncing
	public static final int SYNC_LIKES = 7;
	public static final int SYNC_COMMENTES= 8;
	public static final int SYNC_REVIEWS = 9;
	public static final int SYNC_CATEGORY = 10;
	public static final int SYNC_USERS = 11;
	public static final int SYNC_SUBJECT_MATTERS = 12;
    public static final int SYNC_REVIEW_REQUESTS = 13;


	// Contact sync related
	public static final String CONTACTS_SYNC_TIMESTAMP = "contacts_sync_timestamp";
	public static final int CONTACT_SYNC_TIME_MINS = 3600;

	public static final int CONTACT_IS_USER = 1;
	public static final int CONTACT_IS_SUBJECT_MATTER = 2;

    public static final int SAVE_USER = 6;

    public static final int LOGIN_USER = 35;
    public static final int SUBJECT_MATTER = 33;


    //Feeds
    public static final int SUBJECT_MATTER_VIEW = 36;
    public static final int SUBJECT_MATTER_LIKE = 37;
    public static final int VIEWS = 34;

	// local notifications filter
	public static final int LIKED = 1;
	public static final int COMMENTED_ON = 2;
	public static final int CATEGORY = 5;

    /**
     * Public and non-final, so assigning any of these changes the column name every reader sees.
     */
    public static String phoneColumn="sync1";
    public static String userIDColumn="sync2";
    public static String subjectmatterIDColumn="sync3";
    public static String PhotoUrlColumn="sync4";



}
