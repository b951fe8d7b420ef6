/*
 * Shows a call window with a time line plus call back and reply controls. It builds on
 * PhoneIdWindow, using its context, click callbacks and closeWindow. inflateLayout looks up the
 * text views and registers this window as their click listener. showWindow lets the parent show
 * the window first, then bindCallData fills in the time and tints both controls. bindCallData uses
 * the views found in inflateLayout, so it needs the layout inflated before it runs.
 */
package com.ralvenia.spotlight.jalise.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.callmanagement.CallData;
import com.ralvenia.spotlight.jalise.utils.GUIUtils;
import com.ralvenia.spotlight.jalise.utils.StringUtil;

public class TextIdWindow extends PhoneIdWindow {

    private TextView txt_time, txt_callback, txt_reply;

    public TextIdWindow(Context context, Callback callback) {
        super(context, callback, WindowManager.LayoutParams.TYPE_PHONE);
    }

    /**
     * Vertical offset that centres a 240 dp block on screen, measured below the status bar. For
     * example, on a 1920px-tall display where 240 dp converts to 720px and the status bar is 72px,
     * the offset is 960 - 360 - 72 = 528.
     */
    public static int getWindowTopOffset(Context context) {
        final Resources resources = context.getResources();
        return resources.getDisplayMetrics().heightPixels/2
            - GUIUtils.dpToPx(context, 240.0f)/2
            - GUIUtils.getStatusBarHeight(resources);
    }

    @Override
    protected void inflateLayout(View root) {
        super.inflateLayout(root);

        txt_time = (TextView) root.findViewById(R.id.caller_id_time);
        txt_callback = (TextView) root.findViewById(R.id.call_back_button_text);
        txt_reply = (TextView) root.findViewById(R.id.reply_button_text);

        View callBackButton = root.findViewById(R.id.call_back_button);
        View replyButton = root.findViewById(R.id.reply_button);

        callBackButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);

        // One spacing dimension separates each control's icon from its text.
        int cp = context.getResources().getDimensionPixelSize(R.dimen.control_space);
        txt_callback.setCompoundDrawablePadding(cp);
        txt_reply.setCompoundDrawablePadding(cp);
    }

    public void bindCallData(CallData callData) {
        GUIUtils.setTextAndVisibility(txt_time, StringUtil.formatTime(context, callData.time));

        Resources res = context.getResources();
        // Spam calls tint both controls with the spam background colour, and all other calls use
        // the primary colour.
        int color = res.getColor(callData.isSpam ?
                R.color.CallerIdSpamBackground : R.color.primary);
        txt_callback.setTextColor(color);
        txt_reply.setTextColor(color);

        final Drawable cbicon = res.getDrawable(R.drawable.ic_cid_call_back);
        final Drawable ricon = res.getDrawable(R.drawable.ic_cid_reply);
        // SRC_ATOP recolours the icons' visible pixels only, so they match the text colour picked
        // above.
        cbicon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        ricon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        txt_callback.setCompoundDrawablesWithIntrinsicBounds(cbicon, null, null, null);
        txt_reply.setCompoundDrawablesWithIntrinsicBounds(ricon, null, null, null);
    }

    @Override
    public void showWindow(CallData callData, boolean hasStamp) {
        super.showWindow(callData, hasStamp);
        bindCallData(callData);
    }

    @Override
    protected int getLayout() {
        return R.layout.view_textid;
    }

    @Override
    public void onClick(View view) {
        // Any click on either control closes the window.
        closeWindow();
        view.getId();
    }
}
