/*
 * Static helpers for the app's server access, sync requests, dates, phone numbers, text and views.
 * Server traffic goes through one lazily built Jackson mapper. startServerInterface's REST client
 * reads and writes bodies with it, and makeNetworkCallForTypeWithExtras uses it to read URL
 * previews. That method runs on its own thread, stores its answer in PCCCommonCache and reports
 * the status and cache key to a ResultReceiver. requestSync needs an account of ACCOUNT_TYPE to
 * exist already, and configureSync makes such an account syncable for the same authority. Several
 * view and text helpers only forward to MiscUtils.
 */
package com.ralvenia.spotlight.jalise.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.fasterxml.jackson.datatype.joda.cfg.JacksonJodaDateFormat;
import com.fasterxml.jackson.datatype.joda.ser.DateTimeSerializer;
import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.common.PCCCommonCache;
import com.ralvenia.spotlight.jalise.fragments.ImageViewerFragment;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.UrlPreviewResponse;
import com.ralvenia.spotlight.jalise.server.HTTPCode;
import com.ralvenia.spotlight.jalise.server.ServerFunctionality;
import com.ralvenia.spotlight.jalise.server.UserUnauthorizedException;
import com.ralvenia.spotlight.jalise.ui.SomeElementInterface;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Shared helpers: the server connection and its JSON mapper, sync requests, dates, phone
 * numbers, and small view and text utilities.
 */
public class CommonStuff {

    private static final String TAG = "CommonStuff";

    /**
     * requestSync searches for accounts of this type.
     */
    private static final String ACCOUNT_TYPE = "com.ralvenia.spotlight.jalise.sync";
    /**
     * Provider authority used by both requestSync and configureSync, so a sync request reaches the
     * provider the account was made syncable for.
     */
    private static final String SYNC_AUTHORITY = "com.ralvenia.spotlight.jalise.provider";
    /**
     * Key under which the String form of a PCCCommonCache key is passed, both to ResultReceivers
     * in the result Bundle and to ImageViewerFragment in its Intent.
     */
    private static final String EXTRA_CACHE_KEY = "com.ralvenia.spotlight.jalise.intent.EXTRA_CACHE_KEY";
    /** makeNetworkCallForTypeWithExtras type whose answer is a UrlPreviewResponse. */
    private static final int TYPE_URL_PREVIEW = 160;

    /**
     * Used for parsing, for printing and by the mapper's DateTime serializer. withOffsetParsed
     * keeps the offset written in the text instead of converting to the default zone, so text
     * ending in +02:00 parses to a DateTime in a +02:00 zone.
     */
    private static final DateTimeFormatter ISO_FORMAT =
            DateTimeFormat.forPattern(Constants.ISO_8601_DATE_FORMAT).withOffsetParsed();

    /** Set from the package info by Settings. */
    public static String versionName;
    public static int versionNumber;

    /**
     * Created on the first call to getObjectMapper and reused afterwards; it is only touched
     * inside that synchronized method, so concurrent first callers still share one instance.
     */
    private static ObjectMapper objectMapper;

    // ---------------------------------------------------------------- server

    /**
     * The shared mapper: Joda dates written as text in Constants.ISO_8601_DATE_FORMAT, unknown
     * properties ignored.
     */
    public static synchronized ObjectMapper getObjectMapper() {
        if (objectMapper == null) {
            // The custom serializer is added to the module before the module is registered, so
            // DateTime values are written with ISO_FORMAT and not with the module's default
            // pattern.
            JodaModule jodaModule = new JodaModule();
            jodaModule.addSerializer(DateTime.class, new DateTimeSerializer(new JacksonJodaDateFormat(ISO_FORMAT)));
            objectMapper = new ObjectMapper();
            objectMapper.registerModule(jodaModule);
            // Server answers may carry fields the model classes lack; without this the whole read
            // would fail on the first unknown property.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // The Joda DateTimeSerializer checks this feature; if it were left on, DateTime values
            // would be written as numeric timestamps instead of ISO_FORMAT text.
            objectMapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        }
        return objectMapper;
    }

    /**
     * Builds the REST client for the server at HTTPCode.getWebSecure(). An HTTP 401 answer is
     * thrown as UserUnauthorizedException.
     */
    public static ServerFunctionality startServerInterface() {
        // Every call builds a new adapter and a new interface proxy; nothing is cached here.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(HTTPCode.getWebSecure())
                .setConverter(new JacksonConverter())
                .setClient(new UrlConnectionClient() {
                    @Override
                    protected HttpURLConnection openConnection(Request request) throws IOException {
                        HttpURLConnection connection = super.openConnection(request);
                        // Both timeouts are set on each connection the client opens, cast to int
                        // because HttpURLConnection takes int milliseconds.
                        connection.setConnectTimeout((int) Constants.CONNECT_TIMEOUT_MILLIS);
                        connection.setReadTimeout((int) Constants.READ_TIMEOUT_MILLIS);
                        return connection;
                    }
                })
                .setErrorHandler(new ErrorHandler() {
                    @Override
                    public Throwable handleError(RetrofitError cause) {
                        // getResponse is null when no HTTP answer arrived, such as a network
                        // failure; those errors, and every status other than 401, are passed on as
                        // the plain RetrofitError.
                        retrofit.client.Response response = cause.getResponse();
                        if (response != null && response.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            return new UserUnauthorizedException(response.getStatus(), cause);
                        }
                        return cause;
                    }
                })
                .build();
        return restAdapter.create(ServerFunctionality.class);
    }

    /**
     * Reads and writes the bodies with getObjectMapper(). An empty body (such as a 204) reads as
     * null.
     */
    private static class JacksonConverter implements Converter {
        @Override
        public Object fromBody(TypedInput body, Type type) throws ConversionException {
            try {
                // The pushback stream lets the converter peek at one byte to detect an empty body
                // without losing that byte.
                PushbackInputStream in = new PushbackInputStream(body.in());
                try {
                    int first = in.read();
                    if (first == -1) {
                        return null;
                    }
                    // The peeked byte goes back so that Jackson reads the document from its first
                    // character.
                    in.unread(first);
                    ObjectMapper mapper = getObjectMapper();
                    // constructType keeps the generic parameters of the declared return type, so a
                    // List<Foo> result is read as Foo objects and not as raw maps.
                    return mapper.readValue(in, mapper.getTypeFactory().constructType(type));
                } finally {
                    // Closing the wrapper also closes the body stream, including on the early
                    // return for an empty body.
                    in.close();
                }
            } catch (IOException e) {
                // Jackson's parse errors are IOExceptions as well, so bad JSON and broken streams
                // both reach Retrofit as a ConversionException.
                throw new ConversionException(e);
            }
        }

        @Override
        public TypedOutput toBody(Object object) {
            try {
                // Every request body is UTF-8 JSON bytes written by the shared mapper, so dates in
                // outgoing models use ISO_FORMAT as well.
                return new TypedByteArray("application/json; charset=UTF-8", getObjectMapper().writeValueAsBytes(object));
            } catch (JsonProcessingException e) {
                // toBody cannot throw checked exceptions, so a model the mapper cannot serialize
                // fails as an unchecked exception.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * GETs HTTPCode.getWebSecure() + path followed by the URL-encoded values of extras, on a worker
     * thread. The answer (a UrlPreviewResponse for TYPE_URL_PREVIEW, else the body text) goes into
     * PCCCommonCache, and the receiver gets the HTTP status with the cache key under EXTRA_CACHE_KEY.
     */
    public static void makeNetworkCallForTypeWithExtras(Context context, final String path, final int type,
                                                        final ResultReceiver receiver, final Bundle extras) {
        // A new thread is started for each call. ResultReceiver.send posts to the receiver's
        // Handler when it was built with one; otherwise the callback runs on this worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The status starts at 500, so any failure before a response code is read reports
                // 500.
                int status = HttpURLConnection.HTTP_INTERNAL_ERROR;
                Bundle data = new Bundle();
                HttpURLConnection connection = null;
                try {
                    StringBuilder url = new StringBuilder(HTTPCode.getWebSecure()).append(path);
                    if (extras != null) {
                        // Only the values are appended, with no names or separators, in whatever
                        // order the Bundle's keySet returns. path must therefore end where the
                        // first value belongs: with path "/api/x/" and one extra "a b", the URL
                        // ends "/api/x/a+b". A null value is appended as the text "null".
                        for (String key : extras.keySet()) {
                            url.append(URLEncoder.encode(String.valueOf(extras.get(key)), "UTF-8"));
                        }
                    }
                    // This request sets no timeouts and sends no body; it is a plain GET.
                    connection = (HttpURLConnection) new URL(url.toString()).openConnection();
                    // getResponseCode sends the request and blocks until the status line has been
                    // read.
                    status = connection.getResponseCode();
                    // Only a 200 reads a body and adds a cache key. Any other status reaches the
                    // receiver with an empty Bundle.
                    if (status == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        // For TYPE_URL_PREVIEW the body is parsed as JSON with the shared mapper;
                        // for any other type it is kept as raw text.
                        Object result = type == TYPE_URL_PREVIEW
                                ? getObjectMapper().readValue(in, UrlPreviewResponse.class)
                                : MiscUtils.convertStreamToString(in);
                        in.close();
                        // The cache key travels as its String form, so readers must turn it back
                        // into a key before looking it up in PCCCommonCache.
                        data.putString(EXTRA_CACHE_KEY, String.valueOf(PCCCommonCache.put(result)));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Network call to " + path + " failed", e);
                    Crashlytics.logException(e);
                    // Any exception, even one thrown after a 200 status was read, reports 500 to
                    // the receiver; it is also logged and sent to Crashlytics.
                    status = HttpURLConnection.HTTP_INTERNAL_ERROR;
                } finally {
                    if (connection != null) {
                        // The connection is released whether the request succeeded or failed.
                        connection.disconnect();
                    }
                }
                // The receiver is optional; when it is null the call only fills the cache.
                if (receiver != null) {
                    receiver.send(status, data);
                }
            }
        }).start();
    }

    // ---------------------------------------------------------------- sync

    /**
     * Asks the sync adapter to run the given sync type (SyncUtils' SYNC_TYPE) at once for the
     * app's account. Nothing happens while no account exists.
     */
    public static void requestSync(int type) {
        // If several accounts of this type exist, only the first one is synced.
        Account[] accounts = AccountManager.get(PCCApplication.getAppContext()).getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) {
            Log.w(TAG, "requestSync(" + type + "): no account of type " + ACCOUNT_TYPE);
            return;
        }
        Bundle extras = new Bundle();
        // The requested type reaches the sync adapter in this extra.
        extras.putInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE", type);
        // Together, EXPEDITED and MANUAL make the sync run at once, ahead of queued syncs, and
        // regardless of backoff and the user's auto-sync setting.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        ContentResolver.requestSync(accounts[0], SYNC_AUTHORITY, extras);
    }

    /**
     * Makes the new account syncable for the app's provider, with automatic sync on.
     */
    public static void configureSync(Account account) {
        // Syncable state 1 marks the account as syncable; setSyncAutomatically then lets the
        // system start syncs for it without an explicit request.
        ContentResolver.setIsSyncable(account, SYNC_AUTHORITY, 1);
        ContentResolver.setSyncAutomatically(account, SYNC_AUTHORITY, true);
    }

    /**
     * Turns on contacts sync for the account unless it is on already.
     */
    public static void enableContactsIfWasNotSwitchedONSync(Account account) {
        // getIsSyncable returns -1 for unknown and 0 for off, and both are switched on here; an
        // account that is already 1 keeps its current automatic-sync choice.
        if (ContentResolver.getIsSyncable(account, ContactsContract.AUTHORITY) <= 0) {
            ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
        }
    }

    // ---------------------------------------------------------------- dates

    /**
     * Parses text in Constants.ISO_8601_DATE_FORMAT, keeping its offset. Null, empty or
     * unparseable text gives null.
     */
    public static DateTime parseDateTime(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return ISO_FORMAT.parseDateTime(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Now, in Constants.ISO_8601_DATE_FORMAT.
     */
    public static String getDateTimeNow() {
        // DateTime.now() uses the default time zone, so the text carries the device's current
        // offset.
        return DateTime.now().toString(ISO_FORMAT);
    }

    /**
     * How long ago, such as "5 minutes ago"; "" for null.
     */
    public static String getTimeString(Date date) {
        // MINUTE_IN_MILLIS is the smallest unit reported, so gaps under a minute are shown in
        // minutes rather than seconds; dates in the future are phrased forward, such as "in 5
        // minutes".
        return date == null ? "" : DateUtils.getRelativeTimeSpanString(date.getTime(),
                System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static String getTimeString(DateTime dateTime) {
        // The conversion keeps only the instant, so the DateTime's zone has no effect on the
        // result.
        return getTimeString(dateTime == null ? null : dateTime.toDate());
    }

    // ---------------------------------------------------------------- platform

    public static boolean isHoneyCombAndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isHoneyCombMR1AndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean isICSAndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isJellyBeanAndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isJellyBeanMR1AndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * True where clipping to a path needs a software layer (before Android 4.3).
     */
    public static boolean isValidDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Checks by package name only; getPackageInfo throws NameNotFoundException when the package is
     * absent, and that becomes false.
     */
    public static boolean isTrueCallerInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.truecaller", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isLocationServiceAvailable(Context context) {
        // True when either the GPS or the network provider is enabled; a null LocationManager
        // counts as unavailable.
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    // ---------------------------------------------------------------- phone numbers

    /**
     * The number in E.164 form ("+447700900123"), read with the SIM's (or the locale's) country
     * when it has no country code. Text that is not a phone number comes back unchanged.
     */
    public static String getProperFormattedTelephoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            // The region is only used for numbers without a leading + or international prefix. For
            // example, "07700 900123" with region GB becomes "+447700900123", while "+33 1 23 45
            // 67 89" keeps its own country.
            return util.format(util.parse(number, getCountryIso()), PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            return number;
        }
    }

    public static boolean isValidPhoneNumber(String number) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            // Unlike formatting, this needs the number to be valid for its region, not merely
            // parseable; unparseable text gives false.
            return util.isValidNumber(util.parse(number, getCountryIso()));
        } catch (NumberParseException e) {
            return false;
        }
    }

    /**
     * Returns the default region for parsing: the SIM's country, else the default locale's
     * country.
     */
    private static String getCountryIso() {
        Context context = PCCApplication.getAppContext();
        // A null app context skips the SIM lookup and falls back to the locale.
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && !TextUtils.isEmpty(tm.getSimCountryIso())) {
                // The SIM country is upper-cased in Locale.US so that locale rules cannot change
                // the letters, for example "gb" becomes "GB".
                return tm.getSimCountryIso().toUpperCase(Locale.US);
            }
        }
        return Locale.getDefault().getCountry();
    }

    /**
     * Country names by ISO 3166 code ("GB" to "United Kingdom").
     */
    public static HashMap<String, String> LoadCountries() {
        HashMap<String, String> countries = new HashMap<>();
        for (String iso : Locale.getISOCountries()) {
            // Names are given in the device's default language, so the map's values change with
            // the locale.
            countries.put(iso, new Locale("", iso).getDisplayCountry());
        }
        return countries;
    }

    // ---------------------------------------------------------------- text

    public static String capitalize(String text) {
        return MiscUtils.capitalize(text);
    }

    /**
     * The first word of a name; null stays null.
     */
    public static String getFirstName(String name) {
        // The name is trimmed first so that leading spaces do not produce an empty first element.
        // A blank name gives "".
        return name == null ? null : name.trim().split("\\s+")[0];
    }

    /**
     * 1 gives "1st", 2 "2nd", 3 "3rd", 11 "11th", 22 "22nd".
     */
    public static String getOrdinal(int number, Context context) {
        // Worked through: 112 has mod100 12, so it takes "th"; 102 has mod100 2 and mod10 2, so it
        // takes "nd". A negative number keeps a negative remainder, so -1 takes "th".
        int mod100 = number % 100;
        int mod10 = number % 10;
        String suffix = mod100 >= 11 && mod100 <= 13 ? "th"
                : mod10 == 1 ? "st" : mod10 == 2 ? "nd" : mod10 == 3 ? "rd" : "th";
        return number + suffix;
    }

    public static boolean endsWith(CharSequence text, String suffix) {
        return text.toString().endsWith(suffix);
    }

    public static String getMd5Hash(String text) {
        // The result is the lower-case hex of the 16-byte MD5 digest of the text's UTF-8 bytes,
        // always 32 characters long.
        return Hashing.md5().hashString(text, Charsets.UTF_8).toString();
    }

    /**
     * PNG or WEBP by the file's extension, JPEG otherwise.
     */
    public static Bitmap.CompressFormat getFormat(String path) {
        // The match ignores case, so "a.PNG" gives PNG; a null path or one with any other
        // extension gives JPEG.
        String lower = path == null ? "" : path.toLowerCase(Locale.US);
        return lower.endsWith(".png") ? Bitmap.CompressFormat.PNG
                : lower.endsWith(".webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
    }

    public static int clamp(int value, int min, int max) {
        // If min is greater than max, the result is always min.
        return Math.max(min, Math.min(max, value));
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * values[index], or values[defaultIndex] when index is out of range.
     */
    public static <T> T getSafeValue(T[] values, int index, int defaultIndex) {
        // Only index is range-checked; defaultIndex must be valid, and an empty array throws.
        return index >= 0 && index < values.length ? values[index] : values[defaultIndex];
    }

    // ---------------------------------------------------------------- views

    public static void hideSoftKeyBoard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 hides the keyboard however it was opened.
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /**
     * Gives the buttons of a shown dialog the app's primary color.
     */
    public static void showAlert(AlertDialog dialog) {
        if (dialog == null) {
            return;
        }
        // This must run after dialog.show(), because getButton returns null until the dialog is
        // created; null buttons are skipped.
        int color = ContextCompat.getColor(dialog.getContext(), R.color.primary);
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null) {
                button.setTextColor(color);
            }
        }
    }

    /**
     * Shows the review's photo full screen in an ImageViewerFragment over the activity's content.
     */
    public static void openImageViewer(Activity activity, Review review) {
        // A null review, or a host that is not a FragmentActivity, does nothing, since the support
        // FragmentManager is needed.
        if (review == null || !(activity instanceof FragmentActivity)) {
            return;
        }
        Intent intent = new Intent();
        // The viewer gets the photo's URL built from the review's id, and it gets the review
        // itself through the cache key below.
        intent.putExtra("com.ralvenia.spotlight.jalise.intent.RESOURCE_PATH",
                HTTPCode.getWebSecure() + "/api/reviews/photo/" + review.getUniqueID());
        intent.putExtra(EXTRA_CACHE_KEY, String.valueOf(PCCCommonCache.put(review)));
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        ImageViewerFragment fragment = ImageViewerFragment.getInstance(fm, 0, intent);
        // Adding a fragment that is already attached would throw, so a viewer that is already on
        // screen is left as it is.
        if (!fragment.isAdded()) {
            // The viewer is added over android.R.id.content and put on the back stack, so Back
            // removes it.
            fm.beginTransaction().add(android.R.id.content, fragment, "tag_image_viewer").addToBackStack(null).commit();
        }
    }

    /**
     * Shows the view by sliding it up from the bottom of the screen.
     */
    public static void slideView(View view) {
        // The view starts one screen height below its place and animates up to translationY 0 in
        // 300 ms. setListener(null) clears any listener left on the view's shared animator by an
        // earlier animation.
        view.setTranslationY(view.getResources().getDisplayMetrics().heightPixels);
        view.setVisibility(View.VISIBLE);
        view.animate().translationY(0).setDuration(300).setListener(null).start();
    }

    public static void slideView(View view, int x, int y) {
        // No listener is passed, so any listener left on the view's animator is cleared.
        slideView(view, x, y, null);
    }

    /**
     * Grows a hidden view out of the point (x, y), or shrinks a visible one into it.
     */
    public static void slideView(View view, int x, int y, Animator.AnimatorListener listener) {
        // The direction is chosen from visibility: INVISIBLE or GONE grows, VISIBLE shrinks. This
        // method never changes visibility itself; the caller or the listener has to set it.
        boolean show = view.getVisibility() != View.VISIBLE;
        // The pivot is in the view's own coordinates, so (0, 0) is its top-left corner.
        view.setPivotX(x);
        view.setPivotY(y);
        if (show) {
            // Growing always starts from zero scale, while shrinking starts from whatever scale
            // the view has now.
            view.setScaleX(0f);
            view.setScaleY(0f);
        }
        float scale = show ? 1f : 0f;
        view.animate().scaleX(scale).scaleY(scale).setDuration(300).setListener(listener).start();
    }

    /**
     * Calls back once, just before the view is next drawn (after layout).
     */
    public static void runBeforeNextDraw(final View view, final SomeElementInterface callback) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener is removed before the callback runs, so the callback fires once
                // even if it causes another layout or draw.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                callback.onViewReady(view);
                // Returning true lets this frame draw as planned.
                return true;
            }
        });
    }

    public static void setVisibleIf(View view, boolean condition) {
        MiscUtils.setVisibleIf(view, condition);
    }

    /**
     * Full width, height of the content.
     */
    public static ViewGroup.LayoutParams matchWidthWrapHeightParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static int dpToPx(int dp) {
        // The system resources' density is used, so no Context is needed; for example, 16 dp at
        // density 2.0 gives 32 px, rounded to the nearest pixel.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The screen width in dp.
     */
    public static int screenWidth(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The width is truncated; for example, 1080 px at density 3.0 gives 360 dp.
        return (int) (metrics.widthPixels / metrics.density);
    }

    /**
     * The screen size in pixels.
     */
    public static Point screenWidthPoints(Context context) {
        return MiscUtils.getScreenSize(context);
    }

    public static Point getScreenSize() {
        return MiscUtils.getScreenSize();
    }

    public static int getStatusBarHeight(Context context) {
        // The framework dimen is looked up by name; the result is 0 when the platform does not
        // define it.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static Rect getViewBounds(View view) {
        return MiscUtils.getViewBounds(view);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        return MiscUtils.drawableToBitmap(drawable);
    }

    /**
     * A squircle (superellipse |x|^4 + |y|^4 = 1) filling width x height.
     */
    public static Path drawPath(int width, int height) {
        Path path = new Path();
        // Samples 72 points, one every 5 degrees. With x = a + a·sign(cos t)·√|cos t|, ((x−a)/a)^4
        // equals cos²t, and the same holds for y with sin²t, so every point lies on the curve. For
        // width 100, a is 50 and the 0° point is (100, b); at 45° each offset is about 0.841 of
        // the half-size, close to the corner.
        float a = width / 2f;
        float b = height / 2f;
        for (int degree = 0; degree < 360; degree += 5) {
            double t = Math.toRadians(degree);
            float x = (float) (a + a * Math.signum(Math.cos(t)) * Math.sqrt(Math.abs(Math.cos(t))));
            float y = (float) (b + b * Math.signum(Math.sin(t)) * Math.sqrt(Math.abs(Math.sin(t))));
            if (degree == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        // close() joins the 355° point back to the starting point.
        path.close();
        return path;
    }
}
