/*
 * Shows review snippets as an endlessly scrolling, swipe-to-refresh list. Rows are fetched ten at
 * a time by LoadReviewTask from a "search/<offset>/10" content URI. At offset 0 the result
 * replaces the adapter's cursor; at any other offset it is appended through a MergeCursor. The
 * offset, mTask and openCursors fields carry state between loads. Starting a load cancels the
 * previous one, and raw cursors stay open until onDestroy because the adapter only receives
 * non-closing wrappers. A separate count loader calls onRefresh whenever a count row arrives, and
 * scroll events are forwarded to the host activity, which must implement ScrollListener.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ScrollListener;
import com.ralvenia.spotlight.jalise.adapter.ReviewSnippetRecyclerViewAdapter2;
import com.ralvenia.spotlight.jalise.adapter.UnclosableCursor;
import com.ralvenia.spotlight.jalise.provider.AsyncTaskEx;
import com.ralvenia.spotlight.jalise.syncadapter.providers.PCCDataContentProvider;
import com.ralvenia.spotlight.jalise.ui.widget.InfiniteScrollListenerForRecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.adapters.SlideInBottomAnimationAdapter;

public class ReviewListFragment2 extends Fragment implements View.OnClickListener,
	SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener {

	private AppCompatActivity context;
	LinearLayoutManager lmanager;
	private static int REVIEW_ACTIVTIY_LOADER_ID = 654;

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private LoadReviewTask mTask;
	private RecyclerView list;
	private ProgressBar progress_bar;
	private ReviewSnippetRecyclerViewAdapter2 listAdapter;
	/**
	 * One static sort order serves every page query: review_rank first, then newest updateDate.
	 */
	private static String sortOrder = "review_rank,updateDate desc";
	int review_count = 0;
	private TextView empty;
	InfiniteScrollListenerForRecyclerView listener;
	
	/**
	 * Row index where the next page starts. It can be negative after a short first page (see
	 * onTaskFinished).
	 */
	private int offset;
	/**
	 * Every raw page cursor is kept here. The adapter holds only UnclosableCursor wrappers, so
	 * onDestroy is where these are closed.
	 */
	private final List<Cursor> openCursors = new ArrayList<Cursor>();
	private ScrollListener parentScrollListener;
	 private DecelerateInterpolator interpolator = new DecelerateInterpolator();
	 /**
	  * Both bounds are 0, so the clamp in onScrolled sets scrollDistance to 0 for any ydelta: 12
	  * becomes 0, and -8 becomes 0.
	  */
	 private float scrollUpperBound = 0.0F;
	 private float scrollLowerBound = 0.0F;

	/**
	 * Returns false only when something is visible and the first visible item is not position 0 or
	 * is not flush at top 0. A null layout manager or a list with nothing visible counts as at the
	 * top.
	 */
	public static boolean isFirstItemShownOnTop(LinearLayoutManager mLayoutManager) {
        if (mLayoutManager != null) {
            int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
            if (firstVisibleItemPosition != RecyclerView.NO_POSITION) {
                View firstVisibleItemView =
                        mLayoutManager.findViewByPosition(firstVisibleItemPosition);
                int top = firstVisibleItemView.getTop();
                if (firstVisibleItemPosition != 0 || top != 0) {
                    return false;
                }
            }
        }
      return true;
    }


	/**
	 * Advances one page of 10 before loading. After a full first page, offset goes from 0 to 10
	 * and the request asks for rows 10–19.
	 */
	private void appendBeforeToReviewsFeed(){
	offset=offset+10;
	loadInBackground();
}
	

@Override
public void onAttach(Activity activity) {
	// Both casts throw ClassCastException unless the activity is an AppCompatActivity that also
	// implements ScrollListener.
	context = (AppCompatActivity) activity;
	super.onAttach(activity);
	parentScrollListener = (ScrollListener) activity;
}


@SuppressLint("InflateParams")
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
 final View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_reviews_2, 
		 container, false);



 mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
 mSwipeRefreshLayout.setColorSchemeResources(R.color.primary,R.color.ripple,R.color.primary_dark);

 // Create and set list ( with no cursor )
list = (RecyclerView) view.findViewById(android.R.id.list);
list.setHasFixedSize(true);
list.setItemAnimator(new DefaultItemAnimator());
lmanager = new LinearLayoutManager(getActivity());
list.setLayoutManager(lmanager);



 listener = new InfiniteScrollListenerForRecyclerView(lmanager, 5) {
	 private float scrollDistance;
	 private int scrollState;
	@Override
     public void loadMore(int page, int totalItemsCount) {
		 // The infinite-scroll base class decides when loadMore fires. Each call fetches the next
		 // page after the current offset.
		 appendBeforeToReviewsFeed();
     }
	
   private boolean isListAtTop() {
       return isFirstItemShownOnTop(lmanager);
   }
   
  private boolean isScrolledPastHalf() {
      return scrollDistance > scrollLowerBound / 2;
  }

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		// The base class's paging logic runs first, and then the state is forwarded to the
		// activity.
		super.onScrollStateChanged(recyclerView, newState);
		parentScrollListener.onScrollStateChanged(newState);
		
		scrollState = newState;
		// When the list is at its top, the activity is asked to run its scroll animation.
		if (isListAtTop()) {
             parentScrollListener.animateOnScroll();
         } else if (isScrolledPastHalf()) {
        	 
         }
		
	}
	
	@Override
	public void onScrolled(RecyclerView recyclerView, int xdelta, int ydelta) {
		super.onScrolled(recyclerView, xdelta, ydelta);
		// The activity gets the unclamped ydelta; only this listener's own copy is clamped.
		parentScrollListener.onScrolled(ydelta);
		scrollDistance = ydelta;
		int state = scrollState;
		// Clamp the distance to the scroll bounds
		if (scrollDistance > scrollUpperBound) {
             scrollDistance = scrollUpperBound;
         } else if (scrollDistance < scrollLowerBound) {
             scrollDistance = scrollLowerBound;
         }

	}
};
 
 mSwipeRefreshLayout.setOnRefreshListener(this);
 list.addOnScrollListener(listener);


 empty = (TextView) view.findViewById(android.R.id.empty);
 String no_reviews = getResources().getString(R.string.no_reviews);
 empty.setText(no_reviews);
 empty.setVisibility(View.GONE);

 progress_bar =  (ProgressBar) view.findViewById(R.id.progress_bar);
 progress_bar.setVisibility(View.VISIBLE);

if (progress_bar != null) {
	progress_bar.setVisibility(View.VISIBLE);
	progress_bar.setIndeterminate(true);
	// getColor yields a color int, which MULTIPLY blends into the indeterminate drawable to tint
	// the spinner.
	int progressbar_color_id = getResources().getColor(R.color.primary);
	progress_bar.getIndeterminateDrawable().setColorFilter(progressbar_color_id, PorterDuff.Mode.MULTIPLY);
}

 // The adapter starts empty and is wrapped twice, so new items fade in and slide up from the
 // bottom over 1000 ms with an overshoot.
 listAdapter = new ReviewSnippetRecyclerViewAdapter2(getActivity(), null);

	AlphaInAnimationAdapter alphaAdapter = 
			new AlphaInAnimationAdapter(listAdapter);
			SlideInBottomAnimationAdapter scaleAdapter = 
			new SlideInBottomAnimationAdapter(alphaAdapter);
		  scaleAdapter.setInterpolator(new OvershootInterpolator());
		  scaleAdapter.setDuration(1000);
		// The first load must start at row 0, so the first result replaces the list instead of
		// being appended.
		offset = 0;
		list.setAdapter(scaleAdapter);
		 loadInBackground();
	 
 getActivity().getSupportLoaderManager().initLoader(REVIEW_ACTIVTIY_LOADER_ID, null, counterLoader);
 return view;
}





	private LoaderManager.LoaderCallbacks<Cursor> counterLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// The count query uses REVIEW_SNIPPETS_URI with "count" appended as an extra path
			// segment.
			Uri all_Reviews_count_uri = PCCDataContentProvider.REVIEW_SNIPPETS_URI.buildUpon().
						appendPath("count").build();
			CursorLoader cursorLoader = 
						new CursorLoader(PCCApplication.getAppContext(), all_Reviews_count_uri, null, null, null, null);
			return cursorLoader;
		}

		@Override
		public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
			// A null or empty count cursor is ignored, so no refresh happens.
			if (cursor != null && cursor.moveToFirst()) {
				int temp =  cursor.getInt(cursor.getColumnIndex("review_count"));
				// Refreshes on every count result, so the first nonzero count and snippet changes
				// (likes, comments) reload the list.
				onRefresh();
				review_count = temp;
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {

		}
	};

/**
 * Highlight a pattern on a text view by adding a foreground color span
 * and an italic style span on all places the pattern is found.
 * 
 * @param view
 * @param text
 * @param pattern
 */
public void setAndHighlight(TextView view, String text, String pattern) {
    // The plain text is set first. Each match then rebuilds from view.getText(), so spans from
    // earlier matches are kept.
    view.setText(text);

    // Check for the search pattern
    if (pattern != null && !pattern.isEmpty()) {
        // Both the text and the pattern are lowercased, so matching ignores case.
        pattern = pattern.toLowerCase();
        String textString = text.toLowerCase();
        // For the text "Great Pizza, great staff" and the pattern "GREAT", the lowercase search
        // finds 0 and 13, so [0,5) and [13,18) are colored and italicized.
        int indexOfHighlightedText = textString.indexOf(pattern, 0);
        int patternLength = pattern.length();
        

        int primary = PCCApplication.getAppContext().getResources().getColor(R.color.primary);

		while (indexOfHighlightedText >= 0
                && indexOfHighlightedText < textString.length()) {
            SpannableStringBuilder sb = new SpannableStringBuilder(
                    view.getText());
            sb.setSpan(new ForegroundColorSpan(primary),
                    indexOfHighlightedText, indexOfHighlightedText
                            + patternLength,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            sb.setSpan(new StyleSpan(Typeface.ITALIC),
                    indexOfHighlightedText, indexOfHighlightedText
                            + patternLength,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            view.setText(sb);

            // The search resumes after the end of each match, so overlapping matches are skipped:
            // "aa" in "aaa" highlights only [0,2).
            indexOfHighlightedText = textString.indexOf(pattern,
                    indexOfHighlightedText + patternLength);
            patternLength = pattern.length();
        }

    }
}
	@Override
	public void onClick(View view) {}




	@Override
public void onActivityResult(int requestCode, int resultCode, Intent intent) {}

	@Override
public void onDestroy() {
	super.onDestroy();
	// Any page load still running is cancelled before the cursors it would feed are closed.
	if (mTask != null) {
		mTask.cancel(true);
		mTask = null;
	}
	// Closes every raw page cursor here, since the adapter only held non-closing wrappers for
	// them.
	for (Cursor openCursor : openCursors) {
		openCursor.close();
	}
	openCursors.clear();
}

	@Override
public void onRefresh() {
	// Resetting the offset makes the next result replace the whole list instead of being appended.
	offset = 0;
	loadInBackground();
}


@Override
public void onResume() {
	super.onResume();
}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	/**
	 * Search text does not filter this list. Returning false leaves handling to the SearchView.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}
private void loadInBackground() {
	// Only one page load runs at a time. A newer request cancels the older one.
	if (mTask != null) {
		mTask.cancel(true);
		mTask = null;
	}
	LoadReviewTask.TaskStatusObserver observer = new LoadReviewTask.TaskStatusObserver() {
		@Override
		public void onTaskFinished(Cursor cursor) {
			if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
				mSwipeRefreshLayout.setRefreshing(false);
			}

			// The raw cursor is recorded so that onDestroy can close it.
			openCursors.add(cursor);
			Cursor unclosableCursor = new UnclosableCursor(cursor);
			Cursor currentCursor = listAdapter.getCursor();
			// Offset 0 (first load or refresh) or an empty adapter replaces the list; any other
			// offset appends the new rows after the current ones.
			if(offset != 0 && currentCursor!=null && currentCursor.moveToFirst() && currentCursor.getCount()!=0){				
				Cursor[] cursorArray = new Cursor[] {currentCursor, unclosableCursor};
				// After the second page the current cursor is already a MergeCursor, so each
				// appended page adds one more level of nesting.
				MergeCursor unclosableMergeCursor = new MergeCursor(cursorArray);
				listAdapter.swapCursor(unclosableMergeCursor);
				
			}else {
				listAdapter.swapCursor(unclosableCursor);
			}
			// Page size is 10. After the swap, offset is pulled back by the rows that did not
			// arrive: offset 20 with 0 rows becomes 10, with 4 rows becomes 14; at offset 0 a
			// short first page of 7 rows sets offset to -3, so the next page starts at 7.
			if ((offset > 0) && (cursor.getCount()==0)) {
				offset = offset - 10;
			}else if ((offset > 0) && (cursor.getCount()<10)) {
				offset = offset - (10 - cursor.getCount());
			}else if ((cursor.getCount()<10)) {
				offset = cursor.getCount() - 10;
			}
			// The empty label is judged on the adapter's count after the swap, so appending an
			// empty page to existing rows keeps the list visible.
			if (listAdapter.getItemCount() == 0) {
				empty.setVisibility(View.VISIBLE);
			}else {
				empty.setVisibility(View.GONE);
			}
			progress_bar.setVisibility(View.GONE);
		}
	};
	// The task keeps its own copy of offset, so later changes to the field do not alter the
	// request already made.
	mTask = new LoadReviewTask(getActivity(), observer, offset);
	mTask.execute();
}

/**
 * Reports results through TaskStatusObserver instead of touching the fragment directly.
 */
public static class LoadReviewTask extends AsyncTaskEx<Void, Void, Cursor> {
	TaskStatusObserver mObserver;
	Context mContext;
	int offset;

	LoadReviewTask(Context context, TaskStatusObserver observer,int offsetStart) {
		mContext = context;
		mObserver = observer;
		offset = offsetStart;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Cursor doInBackground(Void... params) {

		// The offset and the page size 10 are encoded as path segments, so offset 20 gives
		// ".../search/20/10".
		Uri reviewUri = PCCDataContentProvider.REVIEW_SNIPPETS_URI.buildUpon()
				.appendPath("search").appendPath(String.valueOf(offset))
				.appendPath(String.valueOf(10)).build();
		return mContext.getContentResolver().query(reviewUri, null, null, null, sortOrder);
	}

	@Override
	protected void onPostExecute(Cursor snippetCursor) {
		// The cursor is passed to the observer unchanged, and it may be null if the provider
		// returned none.
		mObserver.onTaskFinished(snippetCursor);
	}


	public interface TaskStatusObserver {
		 public void onTaskFinished(Cursor cursor);
	    }
}

}
