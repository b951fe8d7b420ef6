/*
 * A caller-id overlay window built on PhoneIdWindow with the system-error window type.
 * inflateLayout finds the ripple, number and location views, and on Honeycomb and above it keeps
 * the ripple centred on the rating badge whenever the badge is laid out. showWindow runs the base
 * display and then showRipples. For inward calls that shows the ripple and fills the location and
 * the prefixed number; otherwise it hides the ripple. onCallDataReceived closes the window when it
 * gets non-null data.
 */
package com.ralvenia.spotlight.jalise.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.callmanagement.CallData;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.GUIUtils;
import com.ralvenia.spotlight.jalise.utils.StringUtil;

public class CallerIdWindow extends PhoneIdWindow {

    protected TextView phonenumbers;
    private TextView location;
    private RippleView rippleView;
    private boolean ready;

    public CallerIdWindow(final Context context, final Callback callback) {
        super(context, callback, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
    }

    public static int computeWindowY(Context context) {
        final Resources r = context.getResources();
        final DisplayMetrics displayMetrics = r.getDisplayMetrics();
        int height = GUIUtils.dpToPx(context, 180.0F);
        // Centres a 180dp-tall window on the screen and subtracts the status bar. Example:
        // heightPixels 1920, 180dp as 540 px and a 72 px status bar give 960 - 270 - 72 = 618.
        return (displayMetrics.heightPixels / 2) - (height / 2) - GUIUtils.getStatusBarHeight(r);
    }

    @Override
    protected void showSwipeHint() {
        super.showSwipeHint();
        // Marks that the swipe hint has been shown, after the base class shows it.
        ready = true;
    }

    @Override
    @SuppressLint("NewApi")
    protected void inflateLayout(final View view) {
        super.inflateLayout(view);
        rippleView = (RippleView) view.findViewById(R.id.rippleView);
        phonenumbers = (TextView) view.findViewById(R.id.caller_id_phonenumbers);
        location = (TextView) view.findViewById(R.id.caller_id_location);

        if (CommonStuff.isHoneyCombAndAbove()) {
            badge_rating.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight,
                                           int oldBottom) {
                    // left and top are the badge's position in its parent, so adding half its size
                    // gives its centre in the same coordinates.
                    rippleView.setCenter(left + view.getWidth() / 2, top + view.getHeight() / 2);
                }
            });
        }
    }

    public void onCallDataReceived(final CallData data) {
        if (data != null) {
            rippleView.setVisibility(View.VISIBLE);
            closeWindow();
        }
    }

    @Override
    public void showWindow(final CallData data, boolean inward) {
        super.showWindow(data, inward);

        showRipples(data, inward);
    }

    @Override
    protected int getLayout() {
        return R.layout.view_callerid;
    }

    @SuppressLint("NewApi")
    public void showRipples(CallData data, boolean inward) {
        // For outward calls the ripple is hidden and the text views keep whatever they held.
        int rippleVisibility = View.GONE;

        if (inward) {
            rippleVisibility = View.VISIBLE;
            if (StringUtil.hasValue(data.phoneNumber)) {}

            //Reset the number of lines for the text views.
            phonenumbers.setMaxLines(1);
            // TextView.setTextSize(float) takes sp units, so these are 10sp and 9sp.
            phonenumbers.setTextSize(10);
            location.setMaxLines(1);
            location.setTextSize(9);
            GUIUtils.setTextAndVisibility(location, data.caller.getLocationText());
            //Set the common phonenumbers format
            final String prefix = context.getString(R.string.CallerIDCellphoneNumberTitle);
            final String phoneNumber = data.caller.getTelephoneNumber();
            // The localized prefix is upper-cased and then joined with the caller's number by
            // StringUtil.joinWithComma.
            GUIUtils.setTextAndVisibility(phonenumbers, StringUtil.joinWithComma(new String[]{prefix.toUpperCase(), phoneNumber}));
        }
        rippleView.setVisibility(rippleVisibility);
    }

    @Override
    //Consume clicks.
    public void onClick(View v) {
    }

}
