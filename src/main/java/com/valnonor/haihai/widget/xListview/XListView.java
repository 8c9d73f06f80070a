/*
 * A ListView whose header row grows as the user drags down at the top of the list, and whose
 * footer row loads more when tapped. onTouchEvent keeps the finger's raw Y between events and
 * feeds the damped distance into setHeaderHeight. On release it either starts a refresh or
 * collapses the header; a footer click starts a load. The refreshing and loading flags block
 * repeat callbacks until the owner calls stopRefresh or stopLoadMore. Both rows are plain
 * TextViews whose labels are rebuilt from these flags on each update.
 */
package com.valnonor.haihai.widget.xListview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.haihai.util.DensityUtil;

/**
 * A list that refreshes when pulled down past its header and loads more when its footer is
 * tapped. The header and footer count as rows, so positions from clicks include the header.
 */
public class XListView extends ListView {

	/**
	 * onRefresh fires when a pull past the threshold is released, and onLoadMore fires when the
	 * footer is tapped; neither fires again until stopRefresh or stopLoadMore clears its flag.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * How far, in dp, the header must be pulled before letting go refreshes.
	 */
	private static final int PULL_TO_REFRESH = 60;

	private IXListViewListener listener;
	private TextView header;
	private TextView footer;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private boolean refreshing;
	private boolean loading;
	/**
	 * Raw Y of the previous touch event, or -1 when no gesture is tracked; in that case the next
	 * move counts as zero distance.
	 */
	private float lastY = -1;
	private String refreshTime;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = newRow(context);
		addHeaderView(header, null, false);
		footer = newRow(context);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pullLoadEnable && !loading && listener != null) {
					loading = true;
					updateFooter();
					listener.onLoadMore();
				}
			}
		});
		addFooterView(footer, null, false);
		// Collapses the header, which newRow sized at 48dp, and sets its first label; this relies
		// on the layout params newRow set.
		setHeaderHeight(0);
		updateFooter();
	}

	private TextView newRow(Context context) {
		TextView row = new TextView(context);
		row.setGravity(Gravity.CENTER);
		row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(context, 48)));
		return row;
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		updateFooter();
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
		setHeaderHeight(header.getLayoutParams().height);
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		updateFooter();
	}

	private void updateFooter() {
		footer.setVisibility(pullLoadEnable ? VISIBLE : GONE);
		footer.setText(loading ? "正在加载..." : "查看更多");
	}

	private void setHeaderHeight(int height) {
		int ready = DensityUtil.dip2px(getContext(), PULL_TO_REFRESH);
		header.getLayoutParams().height = Math.max(height, 0);
		header.setText((refreshing ? "正在刷新..." : height >= ready ? "松开刷新" : "下拉刷新")
				+ (refreshTime == null ? "" : "\n最近更新：" + refreshTime));
		header.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int height = header.getLayoutParams().height;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: previous Y 300 and current Y 390 give deltaY 90, so the header grows by 90
			// / 1.8 = 50 pixels.
			float deltaY = lastY == -1 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Acts only while the header row is the first visible row. A drag up shrinks the
			// header only if it is already open; otherwise the list scrolls as usual.
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (height > 0 || deltaY > 0)) {
				// resistance: the header grows slower than the finger moves
				setHeaderHeight(height + (int) (deltaY / 1.8f));
			}
			break;
		// Up, cancel and every other action end the gesture; height here is the header's height
		// before this event.
		default:
			lastY = -1;
			if (!refreshing && height >= DensityUtil.dip2px(getContext(), PULL_TO_REFRESH)
					&& listener != null) {
				refreshing = true;
				// Keeps the header open at its pulled height during the refresh and swaps in the
				// refreshing label.
				setHeaderHeight(height);
				listener.onRefresh();
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
