/*
 * Turns each row of a notification cursor into one of five list rows, chosen by notification type
 * and the seen flag, and binds it. getItemViewType and onCreateViewHolder share the view type
 * numbers 0 to 4, and onBindViewHolderCursor picks its branch from the holder's class. Most
 * branches fill the row in two steps: first straight from the cursor row, then from the full
 * AppNotification, which an AsyncTask loads from PCCDbSource and hands back on the main thread
 * through OnAppNotificationListener, often followed by a cached subject matter lookup. Row taps
 * either open a ReviewRequestDialog or queue a TaskIntentService sync with a PCCCommonCache key
 * and then start a review activity.
 */
package com.ralvenia.spotlight.jalise.adapter;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.AddReviewActivity;
import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ReviewActivity;
import com.ralvenia.spotlight.jalise.common.PCCCommonCache;
import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.fragments.dialog.ReviewRequestDialog;
import com.ralvenia.spotlight.jalise.managers.CategoryManager;
import com.ralvenia.spotlight.jalise.managers.PCUserManager;
import com.ralvenia.spotlight.jalise.managers.SubjectMatterManager;
import com.ralvenia.spotlight.jalise.models.AppNotification;
import com.ralvenia.spotlight.jalise.models.Category;
import com.ralvenia.spotlight.jalise.models.NotificationHeader;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.ReviewRequest;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.notifications.NotificationType;
import com.ralvenia.spotlight.jalise.syncadapter.TaskIntentService;
import com.ralvenia.spotlight.jalise.text.KontraPunktTypeFaceFactory;
import com.ralvenia.spotlight.jalise.text.TypeFaceFactory;
import com.ralvenia.spotlight.jalise.text.TypefaceTextAppearanceSpan;
import com.ralvenia.spotlight.jalise.ui.widget.AnimatedActionImageView;
import com.ralvenia.spotlight.jalise.ui.widget.ReviewerImageView;
import com.ralvenia.spotlight.jalise.ui.widget.StarRatingBar;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.ContactImageDownloader;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;

public class NotificationCursorAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * Host activity; it provides the fragment manager for dialogs, the context for spans, intents
     * and sync requests, and it receives the AddReviewActivity result. Only the two-argument
     * constructor sets it.
     */
    private AppCompatActivity parent;
    /**
     * Supplies the bold and semi-light typefaces for every TypefaceTextAppearanceSpan built while
     * binding; only the two-argument constructor sets it.
     */
    private TypeFaceFactory typeFaceFactory;

    /**
     * Leaves parent and typeFaceFactory unset, while binding and the click handlers read both of
     * them.
     */
    public NotificationCursorAdapter(Cursor cursor) {
        super(cursor);
    }

    /**
     * Takes the typeface factory from the application instance rather than from ctx.
     */
    public NotificationCursorAdapter(AppCompatActivity ctx, Cursor cursor) {
        super(cursor);
        this.parent = ctx;
        this.typeFaceFactory = KontraPunktTypeFaceFactory.getInstance(PCCApplication.getInstance());
    }

    /**
     * Returns the view type for a row; onCreateViewHolder must use the same numbers. For example,
     * a ReviewRequest row with seen 0 gives 0 (unopened layout), and any non-zero seen gives 1.
     * ReviewMade and ReviewRequestServiced give 2, LikeOnReview and CommentOnReview give 3, and
     * every other type gives 4.
     */
    @Override
    public int getItemViewType(int position) {
        // This moves the adapter's shared cursor to the requested row, so any code that relies on
        // the cursor's position must position it again itself.
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);

        // Looks columns up by name, so the cursor must contain columns named notificationType and
        // seen.
        int val = cursor.getInt(cursor.getColumnIndex("notificationType"));
        int seen = cursor.getInt(cursor.getColumnIndex("seen"));

        int i = 0;

        NotificationType type = NotificationType.getValue(val);

        switch (type) {

            case ReviewRequest:
                if (seen == 0) {
                    i = 0;
                } else {
                    i = 1;
                }
                break;

            // ReviewMade has no body of its own and falls through to share view type 2 with
            // ReviewRequestServiced.
            case ReviewMade:

            case ReviewRequestServiced:
                i = 2;
                break;

            case LikeOnReview:
            case CommentOnReview:
                i = 3;
                break;

            // The default case covers every type without its own case and maps it to the generic
            // layout.
            default:
                i = 4;

        }

        return i;
    }

    /**
     * Fills a recycled holder for the cursor's current row. The instanceof tests run from subclass
     * to superclass: UnOpenedReviewTMViewHolder extends OpenedReviewTMViewHolder and is tested
     * first, and CommentOrLikeViewHolder extends GeneralNotificationViewHolder and is tested
     * before the final cast. Reordering these tests would send subclass holders to the wrong
     * branch.
     */
    @Override
    public void onBindViewHolderCursor(RecyclerView.ViewHolder vholder, Cursor cursor) {

        // Builds a header from the row's columns. Every branch's listeners capture this final
        // header, so a later tap acts on the row as it was bound.
        final NotificationHeader notif = NotificationHeader.fromCursor(cursor);

        final NotificationType notificationType = NotificationType.getValue(notif.getNotificationType());

        // Unopened review request, view type 0: sender avatar, a text with accept and ignore
        // buttons, and a delayed accept that opens AddReviewActivity.
        if (vholder instanceof UnOpenedReviewTMViewHolder) {

            final UnOpenedReviewTMViewHolder holder = (UnOpenedReviewTMViewHolder) vholder;

            final User user = notif.getFrom();

            // The avatar and distance text are filled in only when the buddy cache returns a user;
            // if the result is null they are left as they are.
            PCUserManager.getInstance().getBuddyCache(user.id, new PCUserManager.OnUserFoundListener() {
                @Override
                public void onUserFound(User user1) {
                    if (user1 != null) {
                        ContactImageDownloader contactImageDownloader = new ContactImageDownloader(holder.poster_header_photo);
                        contactImageDownloader.execute(user1.avatarURL);
                        holder.poster_header_photo.setText(user1.getDistance_to_current_user());
                    }
                }
            });

            // The avatar click is set on every bind and opens a ReviewRequestDialog for this
            // notification. The dialog's action listener is empty, so no action taken in the
            // dialog reaches the adapter.
            holder.poster_header_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    FragmentManager fragmentManager = parent.getSupportFragmentManager();
                    ReviewRequestDialog reviewRequestDialog = new ReviewRequestDialog();
                    reviewRequestDialog.setNotification(notif);
                    reviewRequestDialog.setOnActionTakenListener(new ReviewRequestDialog.OnActionTakenListener() {
                        @Override
                        public void OnActionTaken(ReviewRequest reviewRequest) {
                        }
                    });
                    reviewRequestDialog.show(fragmentManager, "new_dialog");
                }
            });

            // The type name is shown as a placeholder. The holder's headline and text are cleared
            // here because the holder may still show a recycled row, and the async load below
            // fills them later, only if the notification carries a review request.
            holder.display_name.setText(notificationType.toString());

            holder.headline.setText("");

            SpannableStringBuilder msgSpan = new SpannableStringBuilder();
            msgSpan.append(notif.getMessage());
            msgSpan.setSpan(new TypefaceTextAppearanceSpan(parent, R.style.comment_username_text_style, typeFaceFactory.getBold(14f)), 0, msgSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.accepted_text.setText("");

            // Resets the accept button from any earlier row: no click listener, no running
            // animation, not completed. The button only becomes active again if the subject matter
            // lookup below succeeds.
            holder.accepted_button.setOnClickListener(null);

            holder.accepted_button.endBackgroundAnimation();

            holder.accepted_button.setCompleted(false);

            // Runs on the main thread with the array built in doInBackground, in the order
            // notification, category names, category list. A cast or index change on one side must
            // be matched on the other.
            final OnAppNotificationListener listener = new OnAppNotificationListener() {
                @Override
                public void onOnAppNotificationReturned(Serializable[] objs) {

                    final AppNotification appNotification = (AppNotification) objs[0];

                    final ReviewRequest reviewrequest = appNotification.getReviewRequest();

                    String categories = (String) objs[1];

                    final ArrayList<Category> cats = (ArrayList<Category>) objs[2];

                    // If there is no review request nothing more is filled, so the row keeps its
                    // cleared headline and text and its accept button has no listener.
                    if (reviewrequest != null) {
                        // The subject matter callback is where the headline and request text are
                        // set and where the accept button gets its listener.
                        SubjectMatterManager.getInstance().getFromCache(reviewrequest.getSubject_matter_uniqueid(), new SubjectMatterManager.OnSubjectMatterLoadedListener() {

                            @Override
                            public void onSubjectMattersLoaded(final SubjectMatter sbj) {
                                if (sbj != null) {
                                    String phonenumbers = sbj.getPhoneNumbers();
                                    holder.headline.setText(categories);

                                    String subjectmattername = sbj.getSubjectmattername();
                                    String from_username = user.getName();

                                    // Builds "<sender name> requested a review of <subject matter
                                    // name> (<phone numbers>)", then a newline and the request
                                    // text. The names are bold and the rest semi-light; each part
                                    // is styled on its own SpannableString before it is appended,
                                    // so its span covers exactly that part.
                                    SpannableStringBuilder longmsgSpannable = new SpannableStringBuilder();
                                    SpannableString from_usernameSpan = new SpannableString(from_username);
                                    from_usernameSpan.setSpan(new TypefaceTextAppearanceSpan(parent, R.style.comment_username_text_style,
                                            typeFaceFactory.getBold(14f)), 0, from_usernameSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                                    SpannableString msg_textSpannable = new SpannableString(" requested a review of ");
                                    msg_textSpannable.setSpan(new TypefaceTextAppearanceSpan(parent, R.style.comment_msg_text_style,
                                            typeFaceFactory.getSemiLight()), 0, msg_textSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                                    SpannableString subjectmatternameSpan = new SpannableString(subjectmattername);
                                    subjectmatternameSpan.setSpan(new TypefaceTextAppearanceSpan(parent, R.style.comment_username_text_style, typeFaceFactory.getBold(14f)),
                                            0, subjectmatternameSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                                    StringBuilder sphonenumbers = new StringBuilder();
                                    sphonenumbers.append(" (").append(phonenumbers).append(")");

                                    SpannableString phonenumberSpan = new SpannableString(sphonenumbers);
                                    phonenumberSpan.setSpan(new TypefaceTextAppearanceSpan(parent, R.style.comment_msg_text_style,
                                            typeFaceFactory.getSemiLight()), 0, phonenumberSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                                    longmsgSpannable.append(from_usernameSpan);
                                    longmsgSpannable.append(msg_textSpannable);
                                    longmsgSpannable.append(subjectmatternameSpan);
                                    longmsgSpannable.append(phonenumberSpan);

                                    // Records the length before the newline is appended, so the
                                    // semi-light span covers the newline plus the request text.
                                    // For example, a 40-character prefix and a 12-character
                                    // request give a span from 40 to 53. setSpan is called on the
                                    // builder after both appends, so its length() argument is the
                                    // new length.
                                    int requestTextStart = longmsgSpannable.length();
                                    longmsgSpannable.append("\n").append(reviewrequest.getReviewRequestText())
                                            .setSpan(new TypefaceTextAppearanceSpan(parent, R.style.comment_msg_text_style,
                                                            typeFaceFactory.getSemiLight()), requestTextStart, longmsgSpannable.length(),
                                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    holder.accepted_text.setText(longmsgSpannable);


                                    // Accepting disables the view, starts the button animation and
                                    // schedules the rest 1500 ms later on the view's message
                                    // queue.
                                    holder.accepted_button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(final View view) {
                                            view.setClickable(false);
                                            holder.accepted_button.startBackgroundAnimation();

                                            view.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The button is disabled on tap and again here. A
                                                    // later bind attaches a click listener again, and
                                                    // setOnClickListener turns clickable back on.
                                                    view.setClickable(false);
                                                    holder.accepted_button.endBackgroundAnimation();
                                                    // Saves the review request to the local database
                                                    // before the sync is queued and the add-review
                                                    // screen opens.
                                                    PCCDbSource datasources = PCCDbSource.getInstance();

                                                    datasources.saveTMReviewRequest(reviewrequest);

                                                    Bundle bundle = new Bundle();
                                                    // Sync type 30 is sent with a PCCCommonCache key for
                                                    // the loaded AppNotification, the same pair the
                                                    // review rows send when a row is tapped.
                                                    bundle.putInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE", 30);
                                                    // Only the long key returned by PCCCommonCache.put
                                                    // goes into the bundle, not the notification itself.
                                                    bundle.putLong("com.ralvenia.spotlight.jalise.intent.NOTIFICATION_OBJECT", PCCCommonCache.put(appNotification));
                                                    TaskIntentService.requestSync(parent, bundle);

                                                    // AddReviewActivity receives the subject matter, the
                                                    // category list from the background load and the
                                                    // review request as extras. It is started for a
                                                    // result with request code 9999 on the host
                                                    // activity.
                                                    Intent intent = new Intent(parent, AddReviewActivity.class);
                                                    intent.putExtra("com.ralvenia.spotlight.jalise.intent.selectedSubjectMatter", (Serializable) sbj);
                                                    intent.putExtra("com.ralvenia.spotlight.jalise.intent.selectedCategories", cats);
                                                    intent.putExtra("com.ralvenia.spotlight.jalise.intent.selectedReviewRequest", reviewrequest);


                                                    parent.startActivityForResult(intent, 9999);
                                                }
                                            }, 1500);

                                        }
                                    });
                                }
                            }

                        });
                    }
                }

            };


            // Does the database and category reads off the main thread. A missing request or a
            // null category set gives an empty name string and an empty list instead of a lookup.
            AsyncTask<Void, Void, Serializable[]> asyncTask = new AsyncTask<Void, Void, Serializable[]>() {
                @Override
                protected Serializable[] doInBackground(Void... params) {

                    PCCDbSource datasources = PCCDbSource.getInstance();
                    AppNotification appNotification = datasources.loadNotification(notif.getUniqueID());

                    ReviewRequest request = appNotification.getReviewRequest();
                    String categoryNames = "";
                    ArrayList<Category> categoryList = new ArrayList<>();

                    if (request != null && request.getCategories() != null) {
                        categoryNames = CategoryManager.getInstance().getCategoriesNamesList1(request.getCategories());
                        categoryList = CategoryManager.getInstance().getCategoriesList1(request.getCategories());
                    }


                    // The array order here is the index contract read by the listener above.
                    return new Serializable[]{appNotification, categoryNames, categoryList};
                }

                @Override
                protected void onPostExecute(Serializable[] val) {
                    listener.onOnAppNotificationReturned(val);
                }
            };

            // Each bind starts a new task; a task from an earlier bind of the same holder can
            // still finish and write into it.
            asyncTask.execute();


            // Ignoring only queues sync type 31, and it passes the cursor-row header, not the
            // loaded notification, through PCCCommonCache. Nothing in this adapter changes the row
            // itself.
            holder.ignore_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE", 31);
                    bundle.putLong("com.ralvenia.spotlight.jalise.intent.NOTIFICATION_OBJECT_TO_BE_DELETED", PCCCommonCache.put(notif));
                    TaskIntentService.requestSync(parent, bundle);
                }
            });

        } else if (vholder instanceof OpenedReviewTMViewHolder) {

            // Opened review request, view type 1: the same sender and request text as the unopened
            // row, plus a "Review Request for <subject matter>" title, and no buttons.
            final OpenedReviewTMViewHolder holder = (OpenedReviewTMViewHolder) vholder;

            final User user = notif.getFrom();

            // Unlike the unopened branch, the avatar click listener is attached only inside this
            // callback, when the buddy cache returns a user.
            PCUserManager.getInstance().getBuddyCache(user.id, new PCUserManager.OnUserFoundListener() {
                @Override
                public void onUserFound(User user1) {
                    if (user1 != null) {
                        ContactImageDownloader contactImageDownloader = new ContactImageDownloader(holder.poster_header_photo);
                        contactImageDownloader.execute(user1.avatarURL);
                        holder.poster_header_photo.setText(user1.getDistance_to_current_user());

                        holder.poster_header_photo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                FragmentManager fragmentManager = parent.getSupportFragmentManager();
                                ReviewRequestDialog reviewRequestDialog = new ReviewRequestDialog();
                                reviewRequestDialog.setNotification(notif);
                                reviewRequestDialog.setOnActionTakenListener(new ReviewRequestDialog.OnActionTakenListener() {
                                    @Override
                                    public void OnActionTaken(ReviewRequest reviewRequest) {
                                    }
                                });
                                reviewRequestDialog.show(fragmentManager, "new_dialog");
                            }
                        });
                    }

                }
            });

            // The type name and the plain message with a bold span are shown until the async load
            // and the subject matter lookup replace them.
            holder.display_name.setText(notificationType.toString());

            holder.headline.setText("");

            SpannableStringBuilder msgSpan = new SpannableStringBuilder();
            msgSpan.append(notif.getMessage());
            msgSpan.setSpan(new TypefaceTextAppearanceSpan(parent, R.style.comment_username_text_style, typeFaceFactory.getBold(14f)), 0, msgSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.accepted_text.setText(msgSpan);

            // Reads the loaded notification and the category name string; the category list at
            // index 2 is not used by this branch.
            final OnAppNotificationListener listener = new OnAppNotificationListener() {
                @Override
                public void onOnAppNotificationReturned(Serializable[] objs) {

                    final AppNotification appNotification = (AppNotification) objs[0];

                    final ReviewRequest reviewrequest = appNotification.getReviewRequest();

                    final String categories = (String) objs[1];

                    // Assumes the loaded notification carries a review request. A null subject
                    // matter leaves the row as it is.
                    SubjectMatterManager.getInstance().getFromCache(reviewrequest.getSubject_matter_uniqueid(), new SubjectMatterManager.OnSubjectMatterLoadedListener() {
                        @Override
                        public void onSubjectMattersLoaded(SubjectMatter subjectMatter) {
                            if (subjectMatter == null) {
                                return;
                            }
                            String phonenumbers = subjectMatter.getPhoneNumbers();
                            holder.headline.setText(categories);

                            String subjectmattername = subjectMatter.getSubjectmattername();
                            String from_username = user.getName();

                            // The title "Review Request for <subject matter name>" replaces the
                            // type name in display_name.
                            SpannableStringBuilder titleSpannable = new SpannableStringBuilder();
                            Spannable titleSpannable1 = new SpannableString("Review Request");
                            titleSpannable1.setSpan(new TypefaceTextAppearanceSpan(parent, R.style.comment_msg_text_style,
                                    typeFaceFactory.getBold(14f)), 0, titleSpannable1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            Spannable titleSpannable2 = new SpannableString(" for ");
                            titleSpannable2.setSpan(new TypefaceTextAppearanceSpan(parent, R.style.comment_msg_text_style,
                                    typeFaceFactory.getSemiLight()), 0, titleSpannable2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            Spannable titleSpannable3 = new SpannableString(subjectmattername);
                            titleSpannable3.setSpan(new TypefaceTextAppearanceSpan(parent, R.style.comment_username_text_style,
                                    typeFaceFactory.getBold(14f)), 0, titleSpannable3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            titleSpannable.append(titleSpannable1);
                            titleSpannable.append(titleSpannable2);
                            titleSpannable.append(titleSpannable3);

                            SpannableString boldUserName = new SpannableString("");
                            boldUserName.setSpan(new StyleSpan(Typeface.BOLD), 0, boldUserName.length(), 0);

                            SpannableString boldReviewDate = new SpannableString("");
                            boldReviewDate.setSpan(new StyleSpan(Typeface.BOLD), 0, boldReviewDate.length(), 0);

                            SpannableString boldReviewScore = new SpannableString("");
                            boldReviewScore.setSpan(new StyleSpan(Typeface.BOLD), 0, boldReviewScore.length(), 0);

                            String temp = parent.getResources().getString(R.string.template_string);

                            CharSequence expanded = TextUtils.expandTemplate(temp, boldUserName, boldReviewDate, boldReviewScore);

                            holder.display_name.setText(titleSpannable);

                            // The body follows the same layout as the unopened row: sender, fixed
                            // phrase, subject matter, phone numbers in brackets, then a newline
                            // and the request text.
                            SpannableStringBuilder longmsgSpannable = new SpannableStringBuilder();

                            SpannableString from_usernameSpan = new SpannableString(from_username);
                            from_usernameSpan.setSpan(new TypefaceTextAppearanceSpan(parent, R.style.comment_username_text_style,
                                    typeFaceFactory.getBold(14f)), 0, from_usernameSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                            SpannableString msg_textSpannable = new SpannableString(" requested a review of ");
                            msg_textSpannable.setSpan(new TypefaceTextAppearanceSpan(parent, R.style.comment_msg_text_style,
                                    typeFaceFactory.getSemiLight()), 0, msg_textSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                            SpannableString subjectmatternameSpan = new SpannableString(subjectmattername);
                            subjectmatternameSpan.setSpan(new TypefaceTextAppearanceSpan(parent, R.style.comment_username_text_style,
                                    typeFaceFactory.getBold(14f)), 0, subjectmatternameSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            StringBuilder sphonenumbers = new StringBuilder();
                            sphonenumbers.append(" (").append(phonenumbers).append(")");

                            TypefaceTextAppearanceSpan msgspan = new TypefaceTextAppearanceSpan(parent, R.style.comment_msg_text_style,
                                    typeFaceFactory.getSemiLight());


                            SpannableString phonenumberSpan = new SpannableString(sphonenumbers);
                            phonenumberSpan.setSpan(new TypefaceTextAppearanceSpan(parent, R.style.comment_msg_text_style,
                                    typeFaceFactory.getSemiLight()), 0, phonenumberSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                            longmsgSpannable.append(from_usernameSpan);
                            longmsgSpannable.append(msg_textSpannable);
                            longmsgSpannable.append(subjectmatternameSpan);
                            longmsgSpannable.append(phonenumberSpan);

                            longmsgSpannable.append("\n").append(reviewrequest.getReviewRequestText())
                                    .setSpan(msgspan, longmsgSpannable.length(), longmsgSpannable.length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            holder.accepted_text.setText(longmsgSpannable);
                        }
                    });


                }
            };

            // Unlike the unopened branch, this task calls getReviewRequest and getCategories with
            // no null checks, so it relies on the notification carrying a review request with
            // categories.
            AsyncTask<Void, Void, Serializable[]> asyncTask = new AsyncTask<Void, Void, Serializable[]>() {
                @Override
                protected Serializable[] doInBackground(Void... params) {

                    PCCDbSource datasources = PCCDbSource.getInstance();
                    AppNotification appNotification = datasources.loadNotification(notif.getUniqueID());
                    ReviewRequest request = appNotification.getReviewRequest();
                    String categoryNames = CategoryManager.getInstance().getCategoriesNamesList1(request.getCategories());
                    ArrayList<Category> categoryList = CategoryManager.getInstance().getCategoriesList1(request.getCategories());

                    return new Serializable[]{appNotification, categoryNames, categoryList};
                }

                @Override
                protected void onPostExecute(Serializable[] val) {
                    listener.onOnAppNotificationReturned(val);
                }
            };

            asyncTask.execute();

        } else if (vholder instanceof ReviewNotificationViewHolder) {

            // Review notification, view type 2, used for ReviewMade and ReviewRequestServiced:
            // reviewer avatar, a title, category line, time, review text and star rating.
            final ReviewNotificationViewHolder holder = (ReviewNotificationViewHolder) vholder;

            final User user = notif.getFrom();

            // The callback's parameter hides the outer user. When the cache returns null, the
            // sender from the cursor row is used, so the avatar, distance text and click listener
            // are set whether or not the cache finds the user.
            PCUserManager.getInstance().getBuddyCache(user.id, new PCUserManager.OnUserFoundListener() {
                @Override
                public void onUserFound(User user) {
                    if (user == null) {
                        user = notif.getFrom();
                    }
                    ContactImageDownloader contactImageDownloader = new ContactImageDownloader(holder.reviewer_header_photo);
                    contactImageDownloader.execute(user.avatarURL);
                    holder.reviewer_header_photo.setText(user.getDistance_to_current_user());

                    holder.reviewer_header_photo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FragmentManager fragmentManager = parent.getSupportFragmentManager();
                            ReviewRequestDialog reviewRequestDialog = new ReviewRequestDialog();
                            reviewRequestDialog.setNotification(notif);
                            reviewRequestDialog.setOnActionTakenListener(new ReviewRequestDialog.OnActionTakenListener() {
                                @Override
                                public void OnActionTaken(ReviewRequest reviewRequest) {
                                }
                            });
                            reviewRequestDialog.show(fragmentManager, "new_dialog");
                        }
                    });
                }
            });

            // Placeholder title, empty topic and the cursor message are shown until the loaded
            // review replaces them.
            holder.notification_header_title.setText(notificationType.toString());

            holder.topic_header_title.setText("");

            holder.review_text.setText(notif.getMessage());

            // The dark overlay is shown for seen notifications and removed for unseen ones; both
            // cases are set because the holder may be recycled.
            if (notif.isSeen()) {
                holder.overlay.setVisibility(View.VISIBLE);
            } else {
                holder.overlay.setVisibility(View.GONE);
            }

            // This branch's array order differs from the request branches: the review at index 0,
            // category names at 1, the notification at 2.
            final OnAppNotificationListener listener = new OnAppNotificationListener() {
                @Override
                public void onOnAppNotificationReturned(Serializable[] objs) {


                    final Review review = (Review) objs[0];

                    SubjectMatterManager.getInstance().getFromCache(review.getSubject_matter_uniqueid(), new SubjectMatterManager.OnSubjectMatterLoadedListener() {
                        @Override
                        public void onSubjectMattersLoaded(SubjectMatter subjectMatter) {

                            if (subjectMatter != null) {

                                // The subject matter name and the sender name both go through
                                // CommonStuff.getFirstName and then capitalize before they are
                                // shown.
                                String subjectmattername = CommonStuff.capitalize(CommonStuff.getFirstName(subjectMatter.getSubjectmattername()));
                                final String categories = (String) objs[1];
                                final AppNotification appN = (AppNotification) objs[2];
                                holder.topic_header_title.setText(CommonStuff.capitalize(categories));
                                String from_username = CommonStuff.capitalize(CommonStuff.getFirstName(user.getName()));

                                // The time label comes from the review's updated date, not from
                                // the notification's send time.
                                holder.review_time_since_post.setText(CommonStuff.getTimeString(review.getUpdatedDate()));

                                SpannableStringBuilder titleSpannable = new SpannableStringBuilder();

                                // ReviewMade: "<sender> reviewed You", otherwise "<sender> reviewed <subject matter>"

                                if (appN.getNotificationType() == NotificationType.ReviewMade.getValue()) {

                                    Spannable titlesp1 = new SpannableString(from_username);
                                    titlesp1.setSpan(new TypefaceTextAppearanceSpan(parent, R.style.name_text_style,
                                            typeFaceFactory.getBold(14f)), 0, titlesp1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    Spannable titlesp2 = new SpannableString(" reviewed ");
                                    titlesp2.setSpan(new TypefaceTextAppearanceSpan(parent, R.style.comment_msg_text_style,
                                            typeFaceFactory.getSemiLight()), 0, titlesp2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    Spannable titlesp3 = new SpannableString("You");
                                    titlesp3.setSpan(new TypefaceTextAppearanceSpan(parent, R.style.name_text_style,
                                            typeFaceFactory.getBold(14f)), 0, titlesp3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    titleSpannable.append(titlesp1);
                                    titleSpannable.append(titlesp2);
                                    titleSpannable.append(titlesp3);

                                } else {

                                    Spannable titlesp1 = new SpannableString(from_username);
                                    titlesp1.setSpan(new TypefaceTextAppearanceSpan(parent, R.style.name_text_style,
                                            typeFaceFactory.getBold(14f)), 0, titlesp1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    Spannable titlesp2 = new SpannableString(" reviewed ");
                                    titlesp2.setSpan(new TypefaceTextAppearanceSpan(parent, R.style.comment_msg_text_style,
                                            typeFaceFactory.getSemiLight()), 0, titlesp2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    Spannable titlesp3 = new SpannableString(subjectmattername);
                                    titlesp3.setSpan(new TypefaceTextAppearanceSpan(parent, R.style.name_text_style,
                                            typeFaceFactory.getBold(14f)), 0, titlesp3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    titleSpannable.append(titlesp1);
                                    titleSpannable.append(titlesp2);
                                    titleSpannable.append(titlesp3);
                                }

                                // The title picked above replaces the placeholder type name set at
                                // bind time.
                                holder.notification_header_title.setText(titleSpannable);

                                holder.review_text.setText(review.getReviewtext());

                                holder.rating_bar.setRating(review.getStars());

                                // One handler serves both the overlay and the container, so a tap
                                // works whether or not the seen overlay is covering the row. It
                                // queues sync type 30 for this notification and opens
                                // ReviewActivity with the review.
                                View.OnClickListener clickaction = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        Bundle bundle = new Bundle();
                                        bundle.putInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE", 30);
                                        bundle.putLong("com.ralvenia.spotlight.jalise.intent.NOTIFICATION_OBJECT", PCCCommonCache.put(appN));
                                        TaskIntentService.requestSync(parent, bundle);

                                        Intent openReviewIntent = new Intent(parent, ReviewActivity.class);
                                        openReviewIntent.putExtra("com.ralvenia.spotlight.jalise.intent.clickedReview", review);
                                        parent.startActivity(openReviewIntent);
                                    }
                                };


                                // The click listeners are set only after the async load and a
                                // non-null subject matter lookup; until then this branch gives the
                                // row no click handler.
                                holder.overlay.setOnClickListener(clickaction);
                                holder.container.setOnClickListener(clickaction);
                            }


                        }
                    });
                }
            };

            // Reads the review from the loaded notification and builds category names with
            // getCategoriesNamesList, a different method from the one the request branches use.
            AsyncTask<Void, Void, Serializable[]> asyncTask = new AsyncTask<Void, Void, Serializable[]>() {
                @Override
                protected Serializable[] doInBackground(Void... params) {

                    PCCDbSource datasources = PCCDbSource.getInstance();
                    AppNotification appNotification = datasources.loadNotification(notif.getUniqueID());
                    Review request = appNotification.getReview();
                    String catsNames = CategoryManager.getInstance().getCategoriesNamesList(request.getCategories());


                    return new Serializable[]{request, catsNames, appNotification};
                }

                @Override
                protected void onPostExecute(Serializable[] val) {
                    listener.onOnAppNotificationReturned(val);
                }
            };

            asyncTask.execute();


        } else if (vholder instanceof CommentOrLikeViewHolder) {
            // Comment or like notification, view type 3: generic layout, with the tap handled as
            // it is for review notifications.
            final CommentOrLikeViewHolder holder = (CommentOrLikeViewHolder) vholder;

            holder.txtTitle.setText(notificationType.toString());

            holder.txtSubTitle.setText(notif.getMessage());

            // The raw send time string is the fallback text. It is replaced by
            // CommonStuff.getTimeString only when parseDateTime returns a non-null DateTime.
            String s = notif.getTimeSent();

            DateTime tmp = CommonStuff.parseDateTime(notif.getTimeSent());
            if (tmp != null) {
                s = CommonStuff.getTimeString(tmp);
            }

            holder.txtTime.setText(s);

            if (notif.isSeen()) {
                holder.overlay.setVisibility(View.VISIBLE);
            } else {
                holder.overlay.setVisibility(View.GONE);
            }

            // Reads the review at index 0 and the notification at index 1, as built by the task
            // below. Once both are loaded, the same sync-and-open-review handler is attached to
            // the overlay and the row container.
            final OnAppNotificationListener listener = new OnAppNotificationListener() {
                @Override
                public void onOnAppNotificationReturned(Serializable[] objs) {
                    final Review review = (Review) objs[0];
                    final AppNotification appN = (AppNotification) objs[1];

                    View.OnClickListener clickaction = new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE", 30);
                            bundle.putLong("com.ralvenia.spotlight.jalise.intent.NOTIFICATION_OBJECT", PCCCommonCache.put(appN));
                            TaskIntentService.requestSync(parent, bundle);

                            Intent openReviewIntent = new Intent(parent, ReviewActivity.class);
                            openReviewIntent.putExtra("com.ralvenia.spotlight.jalise.intent.clickedReview", review);
                            parent.startActivity(openReviewIntent);
                        }
                    };

                    holder.overlay.setOnClickListener(clickaction);
                    holder.notifications_list_items_holder.setOnClickListener(clickaction);
                }
            };

            // Loads only the notification and its review; no category work is done for this row
            // type.
            AsyncTask<Void, Void, Serializable[]> asyncTask = new AsyncTask<Void, Void, Serializable[]>() {
                @Override
                protected Serializable[] doInBackground(Void... params) {

                    PCCDbSource datasources = PCCDbSource.getInstance();
                    AppNotification appNotification = datasources.loadNotification(notif.getUniqueID());
                    Review request = appNotification.getReview();
                    return new Serializable[]{request, appNotification};
                }

                @Override
                protected void onPostExecute(Serializable[] val) {
                    listener.onOnAppNotificationReturned(val);
                }
            };

            asyncTask.execute();

            ReviewerImageView imgIcon = holder.imgIcon;

            ContactImageDownloader contactImageDownloader = new ContactImageDownloader(imgIcon);
            contactImageDownloader.execute();

            // Here the avatar comes straight from the cursor's sender, with no buddy cache lookup.
            User user = notif.getFrom();

            ContactImageDownloader contactImageDownloader1 = new ContactImageDownloader(imgIcon);
            contactImageDownloader1.execute(user.avatarURL);
            imgIcon.setText(user.getDistance_to_current_user());

            // Tapping the avatar opens the request dialog, while tapping the row opens the review
            // through the handler set after loading.
            imgIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentManager fragmentManager = parent.getSupportFragmentManager();
                    ReviewRequestDialog reviewRequestDialog = new ReviewRequestDialog();
                    reviewRequestDialog.setNotification(notif);
                    reviewRequestDialog.setOnActionTakenListener(new ReviewRequestDialog.OnActionTakenListener() {
                        @Override
                        public void OnActionTaken(ReviewRequest reviewRequest) {
                        }
                    });
                    reviewRequestDialog.show(fragmentManager, "new_dialog");
                }
            });


        } else {
            // Any other holder, view type 4: this cast assumes onCreateViewHolder created a
            // GeneralNotificationViewHolder. The row is filled only from the cursor, with no async
            // load.
            final GeneralNotificationViewHolder holder = (GeneralNotificationViewHolder) vholder;
            holder.txtTitle.setText(notificationType.toString());

            holder.txtSubTitle.setText(notif.getMessage());

            // Same time formatting as the comment-or-like branch: parsed and reformatted when
            // possible, otherwise shown raw.
            String s = notif.getTimeSent();

            DateTime tmp = CommonStuff.parseDateTime(notif.getTimeSent());
            if (tmp != null) {
                s = CommonStuff.getTimeString(tmp);
            }

            holder.txtTime.setText(s);

            if (notif.isSeen()) {
                holder.overlay.setVisibility(View.VISIBLE);
            } else {
                holder.overlay.setVisibility(View.GONE);
            }

            // Both the row container and the avatar open the same ReviewRequestDialog for this
            // notification.
            holder.notifications_list_items_holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fragmentManager = parent.getSupportFragmentManager();
                    ReviewRequestDialog reviewRequestDialog = new ReviewRequestDialog();
                    reviewRequestDialog.setNotification(notif);
                    reviewRequestDialog.setOnActionTakenListener(new ReviewRequestDialog.OnActionTakenListener() {
                        @Override
                        public void OnActionTaken(ReviewRequest reviewRequest) {
                        }
                    });
                    reviewRequestDialog.show(fragmentManager, "new_dialog");
                }
            });

            // The avatar and distance text come from the cursor's sender, with no cache lookup.
            User user = notif.getFrom();

            ContactImageDownloader contactImageDownloader = new ContactImageDownloader(holder.imgIcon);
            contactImageDownloader.execute(user.avatarURL);
            holder.imgIcon.setText(user.getDistance_to_current_user());

            holder.imgIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fragmentManager = parent.getSupportFragmentManager();
                    ReviewRequestDialog reviewRequestDialog = new ReviewRequestDialog();
                    reviewRequestDialog.setNotification(notif);
                    reviewRequestDialog.setOnActionTakenListener(new ReviewRequestDialog.OnActionTakenListener() {
                        @Override
                        public void OnActionTaken(ReviewRequest reviewRequest) {
                        }
                    });
                    reviewRequestDialog.show(fragmentManager, "new_dialog");
                }
            });
        }
    }

    /**
     * Inside this method, parent is the RecyclerView passed in and hides the activity field of the
     * same name. Inflation uses that parent's context and attachToRoot false, because RecyclerView
     * attaches the item view itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View itemView = null;
        // The case numbers must match the values getItemViewType returns; a type number with no
        // case falls to the generic layout.
        switch (viewType) {
            // Type 0 is an unseen review request and uses the layout with accept and ignore
            // buttons.
            case 0:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.review_request_notification_list_item_new, parent, false);

                vh = new UnOpenedReviewTMViewHolder(itemView);

                break;

            case 1:

                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.read_review_notification, parent, false);

                vh = new OpenedReviewTMViewHolder(itemView);
                break;

            // Type 2 is a review notification with a rating bar and a time label.
            case 2:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.review_notification_list_item, parent, false);


                vh = new ReviewNotificationViewHolder(itemView);
                break;

            // Type 3 uses the generic layout but becomes CommentOrLikeViewHolder, so it binds
            // through the comment-or-like branch.
            case 3:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.generic_notification_list_item, parent, false);


                vh = new CommentOrLikeViewHolder(itemView);
                break;

            // Types 4 and any unlisted value use the generic layout with the plain holder, which
            // binds through the final else branch.
            case 4:
            default:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.generic_notification_list_item, parent, false);

                vh = new GeneralNotificationViewHolder(itemView);
                break;
        }

        // Every case assigns vh, so the method does not return null for any view type.
        return vh;
    }

    /**
     * Adds no fields. It exists so that bind can tell comment and like rows apart from general
     * rows by class, even though both use the same layout.
     */
    public static class CommentOrLikeViewHolder extends GeneralNotificationViewHolder {
        public CommentOrLikeViewHolder(View convertView) {
            super(convertView);
        }
    }

    /**
     * Looks up the generic layout's views once, when the holder is created; the comment-or-like
     * subclass depends on the same ids.
     */
    public static class GeneralNotificationViewHolder extends RecyclerView.ViewHolder {
        View overlay;
        TextView txtTitle;
        TextView txtSubTitle;
        TextView txtTime;
        public ReviewerImageView imgIcon;
        View notifications_list_items_holder;

        public GeneralNotificationViewHolder(View convertView) {
            super(convertView);

            // The overlay and the row container are plain Views, used only for visibility and
            // click handling.
            overlay = convertView.findViewById(R.id.dark_bg_overlay);
            txtTitle = (TextView) convertView.findViewById(R.id.contactName);
            txtSubTitle = (TextView) convertView.findViewById(R.id.notifications_list_item_line_2);
            txtTime = (TextView) convertView.findViewById(R.id.contact_last_loggedon_time);
            imgIcon = (ReviewerImageView) convertView.findViewById(R.id.notifications_list_item_icon_1);
            notifications_list_items_holder = (View) convertView.findViewById(R.id.notifications_list_items_holder);
        }
    }

    /**
     * Holder for review request rows. It is also the base of the unopened holder, which is why the
     * unopened test in bind has to come first.
     */
    public static class OpenedReviewTMViewHolder extends RecyclerView.ViewHolder {
        TextView display_name;
        TextView headline;
        TextView accepted_text;
        public ReviewerImageView poster_header_photo;

        public OpenedReviewTMViewHolder(View convertView) {
            super(convertView);

            display_name = (TextView) convertView.findViewById(R.id.display_name);
            headline = (TextView) convertView.findViewById(R.id.headline);
            accepted_text = (TextView) convertView.findViewById(R.id.accepted_text);
            poster_header_photo = (ReviewerImageView) convertView.findViewById(R.id.poster_header_photo);
        }
    }

    /**
     * Adds the ignore and accept buttons, which exist only in the unseen request layout.
     * accepted_button is an AnimatedActionImageView because bind starts and ends its background
     * animation and sets its completed state.
     */
    public static class UnOpenedReviewTMViewHolder extends OpenedReviewTMViewHolder {
        View ignore_button;
        AnimatedActionImageView accepted_button;

        public UnOpenedReviewTMViewHolder(View convertView) {
            super(convertView);
            ignore_button = (View) convertView.findViewById(R.id.ignore_button);
            accepted_button = (AnimatedActionImageView) convertView.findViewById(R.id.accepted_button);
        }
    }

    /**
     * Holder for review notification rows. Its fields are public and are all looked up from the
     * review notification layout.
     */
    public static class ReviewNotificationViewHolder extends RecyclerView.ViewHolder {
        public TextView notification_header_title;
        public TextView topic_header_title;
        public TextView review_time_since_post;
        public TextView review_text;
        public ReviewerImageView reviewer_header_photo;
        public View overlay;
        public View container;
        public StarRatingBar rating_bar;


        public ReviewNotificationViewHolder(View convertView) {
            super(convertView);

            notification_header_title = (TextView) convertView.findViewById(R.id.notification_header_title);
            topic_header_title = (TextView) convertView.findViewById(R.id.topic_header_title);
            review_time_since_post = (TextView) convertView.findViewById(R.id.review_time_since_post);
            review_text = (TextView) convertView.findViewById(R.id.review_text);
            reviewer_header_photo = (ReviewerImageView) convertView.findViewById(R.id.reviewer_header_photo);
            // The overlay and the notification container both receive the same click handler once
            // the review has loaded.
            overlay = convertView.findViewById(R.id.dark_bg_overlay);
            container = convertView.findViewById(R.id.notification_container);
            rating_bar = (StarRatingBar) convertView.findViewById(R.id.rating_bar);
        }
    }

    /**
     * Callback each bind branch uses to receive its AsyncTask result on the main thread. The
     * array's length, order and element types are set by the branch that builds it, not by this
     * interface.
     */
    public interface OnAppNotificationListener {
        public void onOnAppNotificationReturned(Serializable[] objs);
    }
}
