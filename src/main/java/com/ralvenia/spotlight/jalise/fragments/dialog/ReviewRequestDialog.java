/*
 * Shows a review request notification in an alert dialog: the sender's name, their degree of
 * separation as an ordinal, and the message. When the notification stored in the database carries
 * a review request, that request's text replaces the message and its subject matter name fills the
 * title once the cache lookup calls back. setNotification has to be called before the dialog is
 * created, since onCreateDialog reads the notification only there. The dialog has no buttons.
 */
package com.ralvenia.spotlight.jalise.fragments.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.managers.SubjectMatterManager;
import com.ralvenia.spotlight.jalise.models.NotificationHeader;
import com.ralvenia.spotlight.jalise.models.ReviewRequest;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

public class ReviewRequestDialog extends PCCDialog {

    /**
     * The four TextView fields point at views of the inflated layout and are set in
     * onCreateDialog.
     */
    TextView name;

    TextView degree_separation;

    TextView title;

    TextView subtitle;

    private View.OnClickListener clickListener;

    private OnActionTakenListener listener;

    private NotificationHeader notification;

    /**
     * Stores the callback for an action on a ReviewRequest; a later call replaces the earlier one.
     */
    public void setOnActionTakenListener(OnActionTakenListener listener) {
        this.listener = listener;
    }

    /**
     * The notification to show: its sender and message, and the request stored with it, if any.
     */
    public void setNotification(NotificationHeader notification) {
        this.notification = notification;
    }

    public interface OnActionTakenListener {
        void OnActionTaken(ReviewRequest selected);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to request code 1 returning RESULT_OK.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            data.getStringExtra("country_code");
        }
    }


    /**
     * Fragments need a public no-argument constructor so the system can re-create them.
     */
    public ReviewRequestDialog() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.CustomDialogTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction

        // Fall back to the platform dialog theme before Honeycomb
        final Activity ctx = getActivity();
        Context dctx;
        if (CommonStuff.isHoneyCombAndAbove()) {
            dctx = new ContextThemeWrapper(ctx, R.style.CustomDialogTheme);
        } else {
            dctx = new ContextThemeWrapper(ctx, android.R.style.Theme_Dialog);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(dctx);

        View content = ctx.getLayoutInflater().inflate(R.layout.review_request_action, null);

        name = (TextView) content.findViewById(R.id.name);
        degree_separation = (TextView) content.findViewById(R.id.degree_separation);
        title = (TextView) content.findViewById(R.id.title);
        subtitle = (TextView) content.findViewById(R.id.subtitle);

        // With no notification set, the layout's own text stays in place.
        if (notification != null) {
            name.setText(notification.getFrom().getName());
            // The sender's distance to the current user is turned into an ordinal string using the
            // activity as context.
            degree_separation.setText(CommonStuff.getOrdinal(notification.getFrom().getDistance_to_current_user(), ctx));
            // The notification message is set first and stays as the subtitle when no review
            // request is found.
            subtitle.setText(notification.getMessage());
            // Loads the notification again from the database by its unique ID to get the review
            // request stored with it.
            ReviewRequest request = PCCDbSource.getInstance().loadNotification(notification.getUniqueID()).getReviewRequest();
            if (request != null) {
                subtitle.setText(request.getReviewRequestText());
                // The subject matter is fetched from the manager's cache by ID; a null result
                // leaves the title unchanged.
                SubjectMatterManager.getInstance().getFromCache(request.getSubject_matter_uniqueid(), new SubjectMatterManager.OnSubjectMatterLoadedListener() {
                    @Override
                    public void onSubjectMattersLoaded(SubjectMatter subjectMatter) {
                        if (subjectMatter != null) {
                            title.setText(subjectMatter.getSubjectmattername());
                        }
                    }
                });
            }
        }

        builder.setView(content);

        // Create the AlertDialog object and return it
        return builder.create();
    }


    @Override
    public void onStart() {
        super.onStart();
        // The cast holds because onCreateDialog returns an AlertDialog.
        AlertDialog alertDialog = (AlertDialog) getDialog();

        CommonStuff.showAlert(alertDialog);
    }

}
