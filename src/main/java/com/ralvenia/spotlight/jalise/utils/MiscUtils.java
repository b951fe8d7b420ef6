package com.ralvenia.spotlight.jalise.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;
import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ui.widget.TextSizeAndBaselineSpan;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MiscUtils {
    public static final String COLORED_SUBSTRING_TOKEN = "#%SUBSTRING%#";
    private static final long INVALID_DATE = -1;
    private static final int FAKE_OVERLAY_CLICK_DURATION_MILLIS = 150;
    private static final String[] ASIA_COUNTRIES =
            new String[]{
                    Locale.CHINA.getCountry(),
                    Locale.JAPAN.getCountry(),
                    Locale.KOREA.getCountry(),
                    Locale.TAIWAN.getCountry(),
                    "HK", "ID", "IN", "MY", "PH", "SG", "TH", "VN", ""
            };

    private static String androidId; // Do not access directly; use getAndroidId()
    private static String appVersion;
    private static Boolean mIsWideMode = null;
    private static Integer mStatusBarHeightLandscape = null;
    private static Integer mStatusBarHeightPortrait = null;

    private static final Set<String> TRADITIONAL_CHINESE = new HashSet<>(Arrays.asList(
            "tw", // Taiwan
            "mo", // Macau
            "hk" // Hong Kong
    ));

    /**
     * Return code depends on the specified span.
     *
     * @see Spannable#setSpan(Object, int, int, int)
     */
    public static Spannable applySpan(final Object span, final String originalText, final String stringToApplySpanTo) {
        return applySpan(span, originalText, stringToApplySpanTo, true);
    }

    /**
     * Return code depends on the specified span.
     *
     * @see Spannable#setSpan(Object, int, int, int)
     */
    public static Spannable applySpan(final Object span, final String originalText, final String stringToApplySpanTo,
            boolean isCaseSensitive) {
        final SpannableStringBuilder builder = new SpannableStringBuilder(originalText);

        // Only the first match gets the span. If there is no match, the text is returned without
        // any span.
        int startIndex = isCaseSensitive
                ? originalText.indexOf(stringToApplySpanTo)
                : originalText.toLowerCase().indexOf(stringToApplySpanTo.toLowerCase());

        if (startIndex != -1) {
            // INCLUSIVE_EXCLUSIVE means text inserted at the span's start takes on the style, but
            // text appended at its end does not.
            builder.setSpan(span, startIndex, stringToApplySpanTo.length() + startIndex,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public static boolean canDoRecommendedContacts() {
        return !("xiaomi".equalsIgnoreCase(Build.MANUFACTURER) ||
                "pantech".equalsIgnoreCase(Build.MANUFACTURER));
    }

    /**
     * Verify that the device has an activity that will specifically handle the given intent. Use
     * this method before launching third-party apps in response to user interaction, to avoid
     * crashes when the desired application is not available.
     *
     * @param context The current context
     * @param intent  The intent to be launched
     * @return Whether the intent can be launched
     */
    public static boolean canHandleIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // resolveActivity returns null when no activity can take the intent.
        return intent.resolveActivity(packageManager) != null;
    }

    public static String capitalize(String string) {
        if (!TextUtils.isEmpty(string)) {
            int strLen = string.length();
            StringBuilder buf = new StringBuilder(strLen);
            boolean isWhitespaceChar = true;
            // Only the first character after whitespace, or at the very start, is title-cased.
            // Other characters are left as they are, so "hello  wORLD" becomes "Hello  WORLD".
            // Null or empty input is returned unchanged.
            for (int i = 0; i < strLen; i++) {
                char ch = string.charAt(i);
                if (Character.isWhitespace(ch)) {
                    buf.append(ch);
                    isWhitespaceChar = true;
                    continue;
                }
                if (isWhitespaceChar) {
                    buf.append(Character.toTitleCase(ch));
                    isWhitespaceChar = false;
                } else {
                    buf.append(ch);
                }
            }
            return buf.toString();
        }
        return string;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T cloneParcelable(T parcelable) {
        Parcel parcel = Parcel.obtain();
        parcel.writeValue(parcelable);
        // The reader must be rewound to the start before it can read back what writeValue wrote.
        // The parcel is recycled afterwards and must not be touched again.
        parcel.setDataPosition(0);
        T clone = (T) parcel.readValue(parcelable.getClass().getClassLoader());
        parcel.recycle();
        return clone;
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            // A null input does nothing, and only an IOException is swallowed.
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException exception) {
            // Do nothing
        }
    }

    public static String convertStreamToString(InputStream is) throws IOException {
        // The reader uses the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // Every line, including the last, gets a trailing "\n", and CRLF endings come out as
            // "\n". An empty stream gives "".
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    public static void copyToClipboard(final Context context, final String str) {
        // The toast is shown before the copy is made.
        Toast.makeText(context, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
        ClipboardManager clipboardManager =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("airbnb-text", str);
        clipboardManager.setPrimaryClip(clip);
    }

    public static Dialog createErrorDialog(final Context context,
            final int errorMessageRes) {
        return createErrorDialog(context, context.getString(errorMessageRes));
    }

    public static Dialog createErrorDialog(final Context context,
            final CharSequence errorMessage) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.error)
                .setMessage(errorMessage)
                .setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                    }
                })
                .create();
    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for positive input. For
        // example, 1dp at density 2.75 is 3.25, which becomes 3.
        return (int) (dp * scale + 0.5f);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Bitmap.createBitmap throws if either intrinsic size is 0 or less, as it is for
            // drawables with no intrinsic size.
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888
            );

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    /**
     * Flashes the vertical scroll bar by scrolling the list one pixel down and back up.
     */
    public static void flashVerticalScrollBar(ListView listView) {
        // The net scroll is zero, but moving the list is what makes the scroll bar show.
        listView.scrollBy(0, 1);
        listView.scrollBy(0, -1);
    }

    /**
     * Converts 0.0 to "0"; 5.0 to "5"; 5.6 to "5.6"; 7.99 to "7.99".
     *
     * @param value the value to print
     * @return the value as a String
     */
    public static String floatToString(float value) {
        // A fraction below 0.01 is dropped by truncating. For example, 5.004 gives "5".
        if (Math.abs(value % 1) < 0.01) {
            return String.valueOf((int) value);
        }
        return String.valueOf(value);
    }

    public static void forceOverflowMenuItemToShow(Context context) {
        try {
            ViewConfiguration config = ViewConfiguration.get(context);
            // This sets a private framework field through reflection. Any failure, including the
            // field not existing, is ignored, and the menu is left unchanged. Setting it to false
            // makes the framework show the overflow button.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }
    }

    /**
     * A wrapper for {@link Html#fromHtml(String)} that handles the case where
     * {@link Html#fromHtml(String)} throws a RuntimeException caused by an {@link IOException}.
     * Defaults to a {@link Spannable.Factory} that returns the input String if such an exception
     * is thrown. Returns null for a null input.
     *
     * @param html Html passed to Html.fromHtml()
     * @return a Spanned representation of the input string
     */
    public static Spanned fromHtmlSafe(String html) {
        Spanned out = null;
        try {
            out = (html == null) ?
                    null :
                    Html.fromHtml(html.replace("\r\n", "<br>").replace("\n", "<br>"));
        } catch (RuntimeException ex) {
            if (ex.getCause() instanceof IOException)  {
                // The fallback is the raw input, with no tags parsed. Any RuntimeException that
                // does not wrap an IOException is rethrown.
                out = new Spannable.Factory().newSpannable(html);
            } else {
                throw ex;
            }
        }
        return out;
    }

    public static int getActionBarHeight(Context context) {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // This gives 0 when the theme does not define actionBarSize.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight =
                    TypedValue.complexToDimensionPixelSize(tv.data,
                            context.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    private static int getAndroidDimension(Context context, String dimension) {
        Resources resources = context.getResources();

        int height = 0;

        try {
            int resourceId = resources.getIdentifier(dimension, "dimen", "android");
            // getIdentifier returns 0 when the name does not exist, so missing dimensions give 0.
            if (resourceId > 0) {
                height = resources.getDimensionPixelSize(resourceId);
            }
        } catch (Resources.NotFoundException e) {
            return 0;
        }
        return height;
    }

    public static String getAndroidId(Context context) {
        // This is cached for the life of the process, so only the first caller's context is ever
        // used.
        if (androidId == null) {
            androidId = android.provider.Settings.Secure.getString(
                    context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    public static String getAppVersion(Context context) {
        if (appVersion == null) {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                appVersion = "";
            }
        }
        return appVersion;
    }

    public static boolean getBooleanFromAttribute(Activity activity, int access) {
        TypedValue ta = new TypedValue();
        // The attribute resolves to a style resource, and the same attribute is then read from
        // that style, defaulting to false.
        activity.getTheme().resolveAttribute(access, ta, true);
        final int[] a = {access};
        final TypedArray t = activity.obtainStyledAttributes(ta.data, a);
        final boolean output = t.getBoolean(0, false);
        t.recycle();
        return output;
    }

    /**
     * Resolves the given theme attribute and returns it as a dimension in pixels.
     *
     * @param activity  The activity
     * @param dimension The dimension attribute to retrieve
     * @return The size to be used for the dimension
     */
    public static int getDimenSizeFromAttribute(Activity activity, int dimension) {
        TypedValue tv = new TypedValue();
        activity.getTheme().resolveAttribute(dimension, tv, true);
        return TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
    }

    /**
     * Returns the system UI flags used for entering immersive mode.
     *
     * @see android.view.View#SYSTEM_UI_FLAG_LOW_PROFILE
     * @see android.view.View#SYSTEM_UI_FLAG_FULLSCREEN
     * @see android.view.View#SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
     * @see android.view.View#SYSTEM_UI_FLAG_IMMERSIVE_STICKY
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int getImmersiveModeFlags() {
        //noinspection ResourceType
        return View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    public static int getNavBarHeight(Context context) {
        int barHeight;
        // Verify that the navbar height value has been stored in memory.
        // If not, load it from the system.
        if (isPortraitMode()) {
            if (mStatusBarHeightPortrait == null) {
                mStatusBarHeightPortrait =
                        getAndroidDimension(context, "navigation_bar_height");
            }
            barHeight = mStatusBarHeightPortrait;
        } else {
            if (mStatusBarHeightLandscape == null) {
                mStatusBarHeightLandscape =
                        getAndroidDimension(context, "navigation_bar_height_landscape");
            }
            barHeight = mStatusBarHeightLandscape;
        }
        return barHeight;
    }

    /**
     * If the view is positioned offscreen, the function returns the number of pixels needed to scroll
     * scrollView to get the view fully onscreen. It is basically the scrollView equivalent of
     * {@link #getPixelsToScrollViewToCenter}.
     */
    public static int getPixelsToScrollToGetViewFullyInView(View view, ScrollView scrollView) {
        int[] viewLoc = new int[2];
        view.getLocationOnScreen(viewLoc);
        int viewTop = viewLoc[1];
        int viewBottom = viewTop + view.getHeight();

        int[] scrollLoc = new int[2];
        scrollView.getLocationOnScreen(scrollLoc);
        int scrollViewTop = scrollLoc[1];
        int scrollViewBottom = scrollViewTop + scrollView.getHeight();

        if (viewTop < scrollViewTop) { // If the top of the view is offscreen
            // A negative result means the scroll view scrolls up. For example, a view top of 100
            // under a scroll view top of 150 gives -50. If the view is taller than the scroll
            // view, aligning its top wins.
            return -(scrollViewTop - viewTop); // Scroll up
        } else if (viewBottom > scrollViewBottom) { // If the bottom of the view is offscreen
            return viewBottom - scrollViewBottom; // Scroll down
        }
        return 0; // Stay put
    }

    /**
     * Returns the number of pixels a ScrollView must scroll so that the top of the given view is
     * aligned with the ScrollView's vertical center. Note that the position is not adjusted for
     * the status bar.
     */
    public static int getPixelsToScrollViewToCenter(View view, ScrollView scrollView) {
        int[] viewLoc = new int[2];
        view.getLocationOnScreen(viewLoc);
        int viewTopPosition = viewLoc[1];

        int[] scrollViewLoc = new int[2];
        scrollView.getLocationOnScreen(scrollViewLoc);
        int scrollViewCenterY = scrollViewLoc[1] + scrollView.getHeight() / 2;

        // For example, a view top of 900 with a scroll view at 100 that is 1000 tall gives a
        // center of 600, so the result is 300. A negative result means the view is above the
        // center.
        return viewTopPosition - scrollViewCenterY;
    }

    public static int getScreenHeight(Context context) {
        return getScreenSize(context).y;
    }

    /**
     * Return the location of the given view in screen coordinates, shifted up by the height of
     * the status bar.
     */
    public static Rect getScreenLocationMinusStatusBar(
            AppCompatActivity appCompatActivity, View listView) {
        Rect r = new Rect();
        int[] loc = new int[2];
        listView.getLocationOnScreen(loc); // returns the view's top-left screen position in pixels
        int statusBar = MiscUtils.getStatusBarHeight(appCompatActivity);
        // The rectangle is moved up by the status bar so it is relative to the area below it.
        r.set(loc[0], loc[1] - statusBar, loc[0] + listView.getWidth(), loc[1] + listView.getHeight() - statusBar);

        return r;
    }

    /**
     * Get the size of the device's screen in pixels
     *
     * @return a Point whose coordinates represent the width and height, respectively
     */
    public static Point getScreenSize() {
        return getScreenSize(PCCApplication.getInstance());
    }

    /**
     * Get the size of the device's screen in pixels
     *
     * @return a Point whose coordinates represent the width and height, respectively
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Get the width of the device's screen in pixels
     *
     * @return width
     */
    public static int getScreenWidth() {
        return getScreenSize().x;
    }

    /**
     * Get the width of the device's screen in pixels
     *
     * @return width
     */
    public static int getScreenWidth(Context context) {
        return getScreenSize(context).x;
    }

    /**
     * This is equal to the composite height of the action bar and status bar.
     */
    public static int getStatusBarActionBarHeight(AppCompatActivity appCompatActivity) {
        return getStatusBarHeight(appCompatActivity) +
                appCompatActivity.getSupportActionBar().getHeight();
    }

    public static int getStatusBarHeight(Activity activity) {
        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;

        // The visible frame's top is 0 before layout or when the window is fullscreen. In that
        // case the system status_bar_height dimension is used instead.
        return statusBarHeight > 0 ?
                statusBarHeight : getAndroidDimension(activity, "status_bar_height");
    }

    public static String getStringFromFile(Resources resources, String filePath)
            throws IOException {
        InputStream inputStream = resources.getAssets().open(filePath);
        String jsonBuf = convertStreamToString(inputStream);
        inputStream.close();
        return jsonBuf;
    }

    /**
     * Color resources for the SwipeRefreshLayout progress indicator.
     */
    public static int[] getSwipeRefreshColors() {
        return new int[]{
                R.color.batman_white_alpha40,
                R.color.batman_white_alpha70,
                R.color.batman_white_alpha70,
                R.color.batman_white_alpha85
        };
    }

    public static String getTelephonyOperatorName(Context context) {
        // The result is null on devices without telephony.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return ((TelephonyManager) PCCApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        } else {
            return null;
        }
    }

    public static Rect getViewBounds(View view) {
        Rect r = new Rect();
        int[] loc = new int[2];
        view.getLocationOnScreen(loc); // returns the view's top-left screen position in pixels
        r.set(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight());
        return r;
    }

    /**
     * Unlike {@link #getViewBounds}, this does NOT return the bounds of the entire view,
     * but only the area that isn't padding.
     */
    public static Rect getViewBoundsNoPadding(View view) {
        Rect r = new Rect();
        int[] loc = new int[2];
        view.getLocationOnScreen(loc); // returns the view's top-left screen position in pixels
        r.set(loc[0] + view.getPaddingLeft(), loc[1] + view.getPaddingTop(),
                loc[0] + view.getWidth() - view.getPaddingRight(),
                loc[1] + view.getHeight() - view.getPaddingBottom());
        return r;
    }

    private static String getWhitespace(int numCharacters) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < numCharacters; i++) {
            builder.append(" ");
        }
        return builder.toString();
    }

    private static String hashBytes(MessageDigest digest, byte[] bytes) {
        digest.update(bytes);
        byte[] messageDigest = digest.digest();
        StringBuilder hexString = new StringBuilder();
        for (byte element : messageDigest) {
            // A byte is sign-extended when shifted, so the mask is needed. For 0xFF (-1), -1 >> 4
            // is -1, and & 0xf gives 15, which is "f". Every byte becomes exactly two lowercase
            // hex digits, so a SHA-1 result is 40 characters long.
            int firstHex = (element >> 4) & 0xf;
            int secondHex = element & 0xf;
            hexString.append(Integer.toHexString(firstHex));
            hexString.append(Integer.toHexString(secondHex));
        }
        return hexString.toString();
    }

    private static String hashWithAlgorithm(String algorithm, String toHash) {
        // getBytes uses the platform default charset. An algorithm that is not supported gives
        // null instead of an exception.
        final byte[] bytes = toHash.getBytes();
        String output = null;
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            output = hashBytes(digest, bytes);
        } catch (NoSuchAlgorithmException exception) {
            // Do nothing
        }
        return output;
    }

    public static byte[] hashWithAlgorithm(byte[] bytesToHash, String algorithm) {
        byte[] hash = null;

        try {
            // An algorithm that is not supported gives null.
            final MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(bytesToHash);
            hash = digest.digest();
        } catch (NoSuchAlgorithmException exception) {
            // Do nothing
        }

        return hash;
    }

    public static boolean isAsiaLocaleCountry() {
        List<String> supportedLocList = new ArrayList<>(Arrays.asList(ASIA_COUNTRIES));
        String country = Locale.getDefault().getCountry().toUpperCase();
        // The country is upper-cased before being compared with the list.
        return supportedLocList.contains(country);
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Returns true if any of the given lists is null or empty.
     */
    public static boolean isEmpty(List... lists) {
        // A null or empty element returns true at once. An empty varargs call returns false.
        for (List list : lists) {
            if (isEmpty(list)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isLandscapeMode() {
        return !isPortraitMode();
    }

    public static boolean isPhoneScreen(Context context) {
        return !isTabletScreen(context);
    }

    public static boolean isPortraitMode() {
        Point size = getScreenSize();
        // A square screen is reported as not portrait, so isLandscapeMode returns true for it.
        return size.x < size.y;
    }

    public static boolean isSystemPreinstall() {
        ApplicationInfo ai = PCCApplication.getInstance().getApplicationInfo();
        return (ai.flags & (ApplicationInfo.FLAG_SYSTEM)) != 0;
    }

    public static boolean isTabletScreen() {
        return isTabletScreen(PCCApplication.getInstance());
    }

    public static boolean isTabletScreen(Context context) {
        // This is cached after the first call. Later calls ignore their context and any change in
        // configuration.
        if (mIsWideMode == null) {
            mIsWideMode = context.getResources().getBoolean(R.bool.is_tablet);
        }
        return mIsWideMode;
    }

    /**
     * Check if TalkBack is currently running
     */
    public static boolean isTalkBackEnabled() {
        AccessibilityManager accessibilityManager = (AccessibilityManager) PCCApplication
                .getInstance().getSystemService(Context.ACCESSIBILITY_SERVICE);
        return accessibilityManager.isTouchExplorationEnabled();
    }

    public static boolean isUsZipCode(String zipCode) {
        // matches() needs the whole string to match. Five digits are accepted, with an optional
        // "-" and four more digits, such as "12345-6789".
        return Pattern.matches("^\\d{5}(-\\d{4})?$", zipCode);
    }

    public static boolean isUserAMonkey() {
        return ActivityManager.isUserAMonkey();
    }

    public static boolean isValidAchName(String name) {
        // At least one character is needed, and only ASCII letters, digits, spaces, hyphens,
        // commas and periods are allowed.
        return Pattern.matches("^[-,.A-Za-z0-9 ]+$", name);
    }

    public static void lightenText(TextView textView) {
        Resources res = textView.getResources();
        textView.setTextColor(res.getColor(R.color.white));
    }

    /**
     * Finds the links in an HTML string and returns the input string with Spannables added to make
     * them work. Unlike {@link Html#fromHtml(String)}, this also finds links in plain text instead
     * of only those already marked with {@code <a>} tags.
     */
    public static Spannable linkifyHtml(String htmlString, int linkifyMask) {
        Spanned spanned = fromHtmlSafe(htmlString);
        String textWithoutLinks = spanned.subSequence(0, spanned.length()).toString();
        for (URLSpan urlSpan : spanned.getSpans(0, spanned.length(), URLSpan.class)) {
            int start = spanned.getSpanStart(urlSpan);
            int end = spanned.getSpanEnd(urlSpan);
            // Each link that the HTML already marked is overwritten with the same number of
            // spaces. Linkify then cannot find it a second time, and because the length stays the
            // same, every index in textWithoutLinks still points at the same character in spanned.
            textWithoutLinks = textWithoutLinks.substring(0, start) + getWhitespace(end - start) +
                    textWithoutLinks.substring(end);
        }

        // Linkify the links
        SpannableString tempString = new SpannableString(textWithoutLinks);
        Linkify.addLinks(tempString, linkifyMask);
        URLSpan[] linksFromHtmlString = tempString.getSpans(0, tempString.length(), URLSpan.class);

        // Pull in the links from the HTML
        SpannableString finalString = new SpannableString(spanned);
        // Linkify ran on the blanked copy, but its offsets match spanned one for one. So its
        // URLSpans can be moved onto a copy of spanned, which keeps the original HTML links as
        // well.
        for (URLSpan linkSpan : linksFromHtmlString) {
            finalString.setSpan(
                    linkSpan, tempString.getSpanStart(linkSpan), tempString.getSpanEnd(linkSpan), 0);
        }

        return finalString;
    }

    public static String localizePercentage(int percentage) {
        NumberFormat format = NumberFormat.getPercentInstance();
        // The percent format multiplies by 100 and follows the default locale. For example, 25
        // becomes 0.25, which is formatted as "25%" in a US locale.
        return format.format((float) percentage / 100f);
    }

    public static Spannable makeBold(int textRes) {
        return makeBold(PCCApplication.getInstance().getString(textRes));
    }

    public static Spannable makeBold(String originalText) {
        return makeBold(originalText, originalText);
    }

    public static Spannable makeBold(String originalText, String stringToBold) {
        return makeBold(originalText, stringToBold, true);
    }

    /**
     * Return a spannable string made up of originalText, where stringToBold is in bold.
     *
     * @see Spannable
     */
    public static Spannable makeBold(String originalText, String stringToBold,
            boolean isCaseSensitive) {
        return applySpan(new StyleSpan(Typeface.BOLD), originalText, stringToBold, isCaseSensitive);
    }

    /**
     * Given a string with many parts where each part is represented by "#%SUBSTRING%#", apply a
     * color to each of the substrings and return a SpannableString
     *
     * @param colorRes  the color resource to apply
     * @param substring The substrings to colorize, each denoted with {@link #COLORED_SUBSTRING_TOKEN}
     */
    public static SpannableString makeColoredSubstring(int textRes, Context context, int colorRes,
            String... substring) {
        String[] stringTokenArray = new String[substring.length];
        for (int i = 0; i < stringTokenArray.length; i++) {
            stringTokenArray[i] = COLORED_SUBSTRING_TOKEN;
        }

        String pureText = context.getString(textRes, (Object[]) stringTokenArray);

        int color = context.getResources().getColor(colorRes);
        List<SpanRecord> spanRecords = new ArrayList<>();

        int i = 0;
        int indexofToken;
        // The resource is formatted with one token per substring, and the tokens are then replaced
        // in order. replaceFirst reads its pattern as a regex and gives '$' and '\' a meaning in
        // the replacement, so both are quoted. If there are more tokens than substrings, the loop
        // stops and the extra tokens stay in the text.
        while ((indexofToken = pureText.indexOf(COLORED_SUBSTRING_TOKEN)) != -1) {
            i++;
            if (i > substring.length) break; // Secondary safeguard in case it's not set
            String replacement = substring[i - 1];
            // use a RegEx escape sequence to avoid reserved ASCII chars in the replacement String
            pureText = pureText.replaceFirst(Pattern.quote(COLORED_SUBSTRING_TOKEN),
                    Matcher.quoteReplacement(replacement));
            // The token was found before it was replaced, and replaceFirst replaces that same
            // first token, so indexofToken is where the replacement now starts. For example, with
            // "Pay #%SUBSTRING%#" and "$5", the span covers 4 to 6. Tokens further on are searched
            // for again on the next pass, so earlier replacements cannot shift them out of place.
            spanRecords.add(new SpanRecord(indexofToken, indexofToken + replacement.length(),
                    new ForegroundColorSpan(color)));
        }

        SpannableString spannableString = new SpannableString(pureText);
        for (SpanRecord record : spanRecords) {
            spannableString.setSpan(record.span, record.start, record.end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Given a string with a replaceable part denoted by {@link #COLORED_SUBSTRING_TOKEN}, apply a
     * color to the replaced {@link #COLORED_SUBSTRING_TOKEN} with the provided string.
     *
     * @param replaceableStr denoted with a {@link #COLORED_SUBSTRING_TOKEN}
     * @param color          the color value to apply
     */
    public static SpannableString makeColoredSubstring(String replaceableStr, String substringStr,
            int color) {
        int position = replaceableStr.indexOf(COLORED_SUBSTRING_TOKEN);
        if (position != -1) {
            SpannableString spannableString =
                    new SpannableString(replaceableStr.replace(COLORED_SUBSTRING_TOKEN,
                            substringStr));
            spannableString.setSpan(new ForegroundColorSpan(color), position,
                    position + substringStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return spannableString;
        } else {
            return new SpannableString(replaceableStr);
        }
    }

    /**
     * Given a string, returns a string with the corresponding substring styled to be smaller,
     * superscript text. Return value depends on the specified span.
     */
    public static Spanned makeSuperscript(String originalText, String stringToSuperscript) {
        return applySpan(TextSizeAndBaselineSpan.forSuperscript(), originalText,
                stringToSuperscript);
    }

    public static void measureView(Window window, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // UNSPECIFIED lets the view take its preferred size. The display dimensions are passed
        // only as hints.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.UNSPECIFIED));
    }

    public static long murmurHash3(String str) {
        return Hashing.murmur3_32().newHasher()
                .putString(str, Charsets.UTF_8)
                .hash()
                .padToLong();
    }

    /**
     * Uses InputMethodManager to open the keyboard for the input view
     *
     * @param inputView the view that should be focused
     */
    public static void openKeyboard(Context context, View inputView) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Formats a string that represents an HTML list by putting each list item on its own line,
     * preceded by a marker character.
     *
     * @param str An HTML string
     */
    public static String prettyPrintListHtml(String str) {
        if (str == null) {
            return "";
        }

        // A line break and the marker are put before each item, and a break after each closing
        // tag. trim removes only surrounding whitespace, not the added tags.
        str = str.replace("<li>", "<br> \ufffd <li>");
        str = str.replace("</li>", "</li><br>");

        return str.trim();
    }

    public static float pxToDp(Context context, float px) {
        // There are 160 dpi per dp unit. For example, at 480 dpi, 90px is 30dp.
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Read from parcel into the given map.  It's a little spiffier than just using readMap().
     */
    public static <K, V> void readParcelableIntoMap(Parcel in, Map<K, V> map,
            Class<K> keyClass, Class<V> valueClass) {
        // This format must match writeParcelableMap: an int count, then key and value in turns,
        // with keys read by readValue and values by readParcelable. Entries already in the map are
        // kept, and a duplicate key overwrites the earlier value.
        final int numItems = in.readInt();
        for (int i = 0; i < numItems; i++) {
            K key = (K) in.readValue(keyClass.getClassLoader());
            V value = in.readParcelable(valueClass.getClassLoader());
            map.put(key, value);
        }
    }

    public static void requestFocusAndOpenKeyboard(Context context, View view) {
        view.requestFocus();
        openKeyboard(context, view);
    }

    public static void setBoldIf(TextView textView, boolean isBold) {
        Typeface tf = textView.getTypeface();
        textView.setTypeface(tf, isBold ? Typeface.BOLD : Typeface.NORMAL);
    }

    public static void setGoneIf(final View view, final boolean condition) {
        // A null view is ignored.
        if (view != null) {
            view.setVisibility(condition ? View.GONE : View.VISIBLE);
        }
    }

    public static void setImageResource565(Resources resources, ImageView imageView,
            int drawableId) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        imageView.setImageBitmap(BitmapFactory.decodeResource(resources, drawableId, options));
    }

    /**
     * Set whether view should be invisible.  If it should not be invisible, then it is made visible.
     */
    public static void setInvisibleIf(final View view, final boolean condition) {
        if (view != null) {
            view.setVisibility(condition ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public static void setMinMaxLines(TextView textView, int minLinesResId, int maxLinesResId) {
        Resources resources = textView.getContext().getResources();
        textView.setMinLines(resources.getInteger(minLinesResId));
        textView.setMaxLines(resources.getInteger(maxLinesResId));
    }

    public static void setPaddingBottom(View view, int bottom) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
    }

    public static void setTextAndColorSubstring(TextView textView, String text, String substring,
            int color) {
        // BufferType.SPANNABLE is what makes the cast of getText() below valid.
        textView.setText(text, TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) textView.getText();
        int i = text.indexOf(substring);
        // A substring that is missing is an error here, not a silent no-op.
        if (i == -1) {
            throw new RuntimeException("substring not found");
        }
        spannable.setSpan(new ForegroundColorSpan(color), i, i + substring.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static void setVisibleAndFadeInIf(View view, boolean visible, int duration) {
        // A view that is already visible does not fade in again, so repeated calls do not restart
        // the animation. Alpha is set to 0 before the view becomes VISIBLE, so it never flashes at
        // full opacity. Hiding is always immediate.
        if (!visible || !(view.getVisibility() == View.VISIBLE)) {
            if (visible) {
                view.setAlpha(0);
                view.setVisibility(View.VISIBLE);
                view.animate().alpha(1).setDuration(duration);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    public static void setVisibleIf(final View view, final boolean condition) {
        if (view != null) {
            view.setVisibility(condition ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Compute the SHA-1 hash of the given text
     *
     * @param str the text to hash
     * @return the SHA-1 hash
     */
    public static String sha1Hash(String str) {
        return hashWithAlgorithm("SHA-1", str);
    }

    public static boolean shouldDisableTranslations() {
        return true;
    }

    public static void showTextViewIfNeeded(TextView textView, int text) {
        // Passing -1 hides the view without setting any text.
        boolean textExists = text == -1;
        if (!textExists) {
            textView.setText(text);
        }
        setGoneIf(textView, textExists);
    }

    public static void showTextViewIfNeeded(TextView textView, String text) {
        // Null or empty text hides the view, and any earlier text is left in place.
        boolean textExists = TextUtils.isEmpty(text);
        if (!textExists) {
            textView.setText(text);
        }
        setGoneIf(textView, textExists);
    }

    /**
     * Replaces '\r' and '\n' characters with spaces so that they are not shown when displayed.
     *
     * @param str Original String
     * @return String with '\r' and '\n' replaced with a space.
     */
    public static String stripString(String str) {
        if (str == null) {
            return "";
        } else {
            // Null gives "". Each line break becomes a space, and the ends are then trimmed.
            return str.replace("\n", " ").replace("\r", " ").trim();
        }
    }

    /**
     * Write values of a map into a Parcel as Parcelables.  It's a little
     * spiffier than just using writeMap().
     */
    public static void writeParcelableMap(Parcel out, Map<?, ? extends Parcelable> map) {
        // The count comes first so that readParcelableIntoMap knows how many key/value pairs to
        // read. Changing this order breaks any data parceled earlier in the same format.
        out.writeInt(map.size());
        for (Map.Entry<?, ? extends Parcelable> entry : map.entrySet()) {
            out.writeValue(entry.getKey());
            out.writeParcelable(entry.getValue(), 0);
        }
    }

    private static class SpanRecord {
        public final int start, end;
        public final ForegroundColorSpan span;

        public SpanRecord(int start, int end, ForegroundColorSpan span) {
            this.start = start;
            this.end = end;
            this.span = span;
        }
    }
}
