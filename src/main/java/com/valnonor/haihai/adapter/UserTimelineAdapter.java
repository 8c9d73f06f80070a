/*
 * Shows a user's timeline of trends and events in one list, kept as plain Objects in data. Items
 * added with addSeparatorItem have their index recorded in trendSet and render as a Trend image
 * row. All other indices render as Event rows with a type icon, title, start time and address.
 * getView inflates one of two layouts and caches their views in a ViewHolder set as the row's tag.
 */
package com.valnonor.haihai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnonor.haihai.R;
import com.valnonor.haihai.data.Event;
import com.valnonor.haihai.data.Trend;
import com.valnonor.haihai.util.DateUtils;
import com.valnonor.haihai.util.media.ImageViewUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 活动、动态时间轴
 */
public class UserTimelineAdapter extends BaseAdapter {

	Context mContext;
	private final LayoutInflater mInflater;
	private static final int TYPE_TREND = 0;
	private static final int TYPE_EVENT = 1;
	private static final int TYPE_MAX_COUNT = TYPE_EVENT + 1;

	private List<Object> data = new ArrayList<Object>();
	/**
	 * Holds the indices of Trend items. Items are only appended here and never removed, so a
	 * recorded index keeps pointing at the same item.
	 */
	private Set<Integer> trendSet = new HashSet<Integer>();
	ImageViewUtils imageViewHelper = new ImageViewUtils();

	public UserTimelineAdapter(Context context) {

		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		return data != null ? data.get(index) : null;
	}

	public void addItem(final Object item) {
		data.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Records the new item's index as a trend row. An item added through addItem is instead
	 * treated as an event, and getView casts it to Event.
	 */
	public void addSeparatorItem(final Object item) {
		data.add(item);
		trendSet.add(data.size() - 1);
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Two view types let the ListView hand back only a view of the same type, so the holder read
	 * from a recycled view has the fields that type needs.
	 */
	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		return (trendSet.contains(position)) ? TYPE_TREND : TYPE_EVENT;
	}

	@Override
	@SuppressLint({ "ViewHolder", "InflateParams" })
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);
		ViewHolder viewHolder = null;
		// A fresh view gets a holder with only its own type's fields filled; the other fields stay
		// null.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			switch (type) {
			case TYPE_TREND:
				convertView = mInflater.inflate(R.layout.listitem_trend_simple,
						null);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.image);
				break;
			case TYPE_EVENT:
				convertView = mInflater.inflate(R.layout.listitem_event_simple,
						null);
				viewHolder.eventType = (ImageView) convertView
						.findViewById(R.id.image_type);
				viewHolder.eventName = (TextView) convertView
						.findViewById(R.id.text_event);
				viewHolder.eventTime = (TextView) convertView
						.findViewById(R.id.text_time);
				viewHolder.eventAddress = (TextView) convertView
						.findViewById(R.id.text_address);
				break;
			default:
				break;
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		switch (type) {
		case TYPE_TREND:
			final Trend trend = (Trend) data.get(position);
			imageViewHelper.displayImage(mContext, trend.getImage(),
					viewHolder.image);
			break;
		case TYPE_EVENT:
			Event event = (Event) data.get(position);
			// Types 1 to 8 pick an icon. Any other type sets none, leaving whatever image the view
			// already had.
			switch (event.getType()) {
			case 1:
				viewHolder.eventType.setImageResource(R.drawable.img_zixi);
				break;
			case 2:
				viewHolder.eventType.setImageResource(R.drawable.img_bangmang);
				break;
			case 3:
				viewHolder.eventType.setImageResource(R.drawable.img_yundong);
				break;
			case 4:
				viewHolder.eventType.setImageResource(R.drawable.img_haige);
				break;
			case 5:
				viewHolder.eventType.setImageResource(R.drawable.img_yuefan);
				break;
			case 6:
				viewHolder.eventType.setImageResource(R.drawable.img_dianying);
				break;
			case 7:
				viewHolder.eventType.setImageResource(R.drawable.img_youxi);
				break;
			case 8:
				viewHolder.eventType.setImageResource(R.drawable.img_qita);
				break;
			default:
				break;
			}
			viewHolder.eventAddress.setText(event.getAddress());
			viewHolder.eventName.setText(event.getTitle());
			viewHolder.eventTime.setText(DateUtils.getTimeAgo(event
					.getBeginTime()));
			break;
		default:
			break;
		}
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		ImageView eventType;
		TextView eventName;
		TextView eventTime;
		TextView eventAddress;
	}
}
