/*
 * Backs a list of the user's MyComment notifications, building one row per entry in getView from
 * the listitem_mycomment layout. Each row shows the notifier's circular avatar, name, relative
 * time and the related trend image. Type 1 entries also show their text, while every other type
 * shows the imagezan icon instead. Counts and items come straight from the list passed in, which
 * the adapter reads but never changes.
 */
package com.valnonor.haihai.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnonor.haihai.R;
import com.valnonor.haihai.data.MyComment;
import com.valnonor.haihai.util.DateUtils;
import com.valnonor.haihai.util.media.ImageViewUtils;

import java.util.List;

public class MyMessageAdapter extends BaseAdapter {

	Context mContext;
	List<MyComment> mcomments;
	private final LayoutInflater mInflater;
	private int screenWidth;
	ImageViewUtils imageViewHelper = new ImageViewUtils();

	/**
	 * The context must be an Activity, because the constructor casts it to reach the window
	 * manager and read the display width in pixels.
	 */
	public MyMessageAdapter(Context context, List<MyComment> myComment) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mcomments = myComment;
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows no rows.
		if (mcomments != null) {
			return mcomments.size();
		} else
			return 0;

	}

	@Override
	public Object getItem(int position) {
		// Returns null only when no list was given, which is a case where getCount reports zero
		// rows.
		if (mcomments != null) {
			return mcomments.get(position);
		} else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a new row on every call without reusing convertView. The ViewHolder is a local
	 * bundle of the row's views and lives only for this call.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();

		final MyComment myComment = (MyComment) getItem(position);
		convertView = mInflater.inflate(R.layout.listitem_mycomment, null);
		viewHolder.imageAvatar = (ImageView) convertView
				.findViewById(R.id.imageAvatar);
		viewHolder.name = (TextView) convertView.findViewById(R.id.text_name);
		viewHolder.textTime = (TextView) convertView
				.findViewById(R.id.text_time);
		viewHolder.textContent = (TextView) convertView
				.findViewById(R.id.comment_text);
		viewHolder.imagezan = (ImageView) convertView
				.findViewById(R.id.imagezan);
		viewHolder.trendImage = (ImageView) convertView
				.findViewById(R.id.trendimage);

		imageViewHelper.displayCircleImage(mContext, myComment.getNotifier()
				.getAvatar(), viewHolder.imageAvatar);
		viewHolder.name.setText(myComment.getNotifier().getUsername());
		viewHolder.textTime.setText(DateUtils.getTimeAgo(myComment.getCreatedAt()));
		
		imageViewHelper.displayImage(mContext, myComment.getImage(), viewHolder.trendImage);

		// Type 1 entries carry text, so the content view is shown and the imagezan icon is hidden.
		// Any other type swaps the two.
		if (myComment.getType() == 1) {
			Log.d("commentcontent", "" + myComment.getContent());
			viewHolder.textContent.setVisibility(View.VISIBLE);
			viewHolder.textContent.setText(myComment.getContent());
			viewHolder.imagezan.setVisibility(View.GONE);
		} else {
			viewHolder.imagezan.setVisibility(View.VISIBLE);
			viewHolder.textContent.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imageAvatar;
		TextView name;
		TextView textContent;
		TextView textTime;
		ImageView imagezan;
		ImageView trendImage;
	}
}
