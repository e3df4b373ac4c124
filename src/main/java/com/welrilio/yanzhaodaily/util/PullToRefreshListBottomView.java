/*
 * Tracks a downward drag that starts with the list scrolled to the top. It turns half the finger's
 * travel into visible header by shrinking the header's top padding, moving through NORMAL,
 * PULLING, RELEASE and REFRESHING. Scroll callbacks watch for the end of the list and ask for more
 * while no load is running. Neither load can start again until onRefreshComplete clears
 * loadingMore and resets the header.
 */
package com.welrilio.yanzhaodaily.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrilio.yanzhaodaily.R;

/**
 * ListView with a pull-down header that asks for a reload (onRefresh(0)) and a bottom trigger that
 * asks for the next page (onRefresh(1)) when the last item comes into view. The owner calls
 * onRefreshComplete() once the data is in.
 */
public class PullToRefreshListBottomView extends ListView implements OnScrollListener {
	private static final int NORMAL = 0;
	private static final int PULLING = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	public interface OnRefreshListener {
		void onRefresh(int tag);
	}

	private OnRefreshListener listener;
	private View header;
	private ImageView arrow;
	private ProgressBar progress;
	private TextView text;
	private int headerHeight;
	private int headerTop;
	private int state = NORMAL;
	private boolean tracking = false;
	private float startY;
	//bottom loading: running flag, and where the last check saw the list end
	private boolean loadingMore = false;
	private boolean wasAtEnd = false;
	private int endTotal = -1;

	public PullToRefreshListBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, null);
		arrow = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		progress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		text = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		
		// Measured once with unspecified size, so headerHeight is the header's natural height
		// before any padding change.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		headerTop = header.getPaddingTop();
		resetHeader();
		// Added as not selectable, and as position 0, so item positions start at 1.
		addHeaderView(header, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		listener = l;
	}

	public void onRefreshComplete() {
		loadingMore = false;
		resetHeader();
	}

	//top padding that leaves "visible" pixels of the header showing (0 = collapsed)
	private void setHeaderVisible(int visible) {
		// With headerHeight 60 and headerTop 0, visible 0 gives padding -60 and hides the header.
		// 60 gives 0 and shows all of it, and larger values stretch it further.
		header.setPadding(header.getPaddingLeft(), headerTop - headerHeight + visible,
				header.getPaddingRight(), header.getPaddingBottom());
	}

	private void resetHeader() {
		state = NORMAL;
		setHeaderVisible(0);
		text.setText(R.string.pull_to_refresh_pull_label);
		arrow.setRotation(0);
		arrow.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
	}

	private boolean atTop() {
		// True when the header is the first row and is not scrolled up, or when the list has no
		// children.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	//hands the list a copy of ev with another action, e.g. to cancel its own press or scroll
	private void sendToList(MotionEvent ev, int action) {
		MotionEvent e = MotionEvent.obtain(ev);
		e.setAction(action);
		super.onTouchEvent(e);
		e.recycle();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				// A drag only counts when it begins at the top; otherwise tracking starts later in
				// the move, once scrolling brings the list there.
				tracking = atTop();
				startY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (state == REFRESHING)
					break;
				if (!tracking && atTop())
				{
					tracking = true;
					startY = ev.getY();
				}
				if (!tracking)
					break;
				// Half of the finger's travel: moving 120 pixels down shows 60 pixels of header.
				int dist = (int) ((ev.getY() - startY) / 2);
				if (dist > 0)
				{
					if (state == NORMAL)
						sendToList(ev, MotionEvent.ACTION_CANCEL);
					// RELEASE once the whole header height is showing.
					state = dist >= headerHeight ? RELEASE : PULLING;
					setHeaderVisible(dist);
					text.setText(state == RELEASE ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
					arrow.setRotation(state == RELEASE ? 180 : 0);
					// Consumed so the list does not scroll while the header is being pulled.
					return true;
				}
				if (state != NORMAL)
				{
					//pushed back above the start: let the list scroll again from here
					resetHeader();
					// The list was sent a cancel when the pull began, so it needs this DOWN before
					// it will scroll again.
					sendToList(ev, MotionEvent.ACTION_DOWN);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				tracking = false;
				if (state == PULLING || state == RELEASE)
				{
					// Only an UP past the release point refreshes; a CANCEL, or an UP short of it,
					// snaps the header back.
					if (state == RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP)
					{
						state = REFRESHING;
						setHeaderVisible(headerHeight);
						text.setText(R.string.pull_to_refresh_refreshing_label);
						arrow.setVisibility(View.GONE);
						progress.setVisibility(View.VISIBLE);
						if (listener != null)
							listener.onRefresh(0);
					}
					else
						resetHeader();
					// Swallowed so lifting the finger after a pull does not click an item.
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (listener == null || loadingMore || state == REFRESHING)
			return;
		// Requires more rows than the header, so an empty list never asks for a page.
		boolean atEnd = totalItemCount > getHeaderViewsCount() && firstVisibleItem + visibleItemCount >= totalItemCount;
		//fire on reaching the end, or on new items while still there; not again for the same end,
		//so the relayout after onRefreshComplete does not start another load
		boolean fire = atEnd && (!wasAtEnd || totalItemCount != endTotal);
		wasAtEnd = atEnd;
		// Not updated while a load runs, because of the early return above. With 11 rows at the
		// end a load fires; the same 11 after relayout do not fire again; 13 still at the end do.
		endTotal = totalItemCount;
		if (fire)
		{
			loadingMore = true;
			listener.onRefresh(1);
		}
	}
}
