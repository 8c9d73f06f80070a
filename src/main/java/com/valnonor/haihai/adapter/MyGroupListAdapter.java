/*
 * Lists group Event objects much as GroupListAdapter does, inflating a new row on each call; a
 * null list gives none. Each row shows only the picture, the title, and the category label
 * prefixed with "#". The picture is a bundled drawable chosen by type 1 to 8 when getImage is
 * null; otherwise it is the remote image drawn as a circle.
 */
package com.valnonor.haihai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnonor.haihai.R;
import com.valnonor.haihai.data.Event;
import com.valnonor.haihai.util.IConstants;
import com.valnonor.haihai.util.media.ImageViewUtils;

import java.util.List;

public class MyGroupListAdapter extends BaseAdapter {

	private static String TAG = "HAIHAIEventListAdapter";
	Context mContext;
	private final LayoutInflater mInflater;
	private List<Event> vos;

	ImageViewUtils imageViewHelper = new ImageViewUtils();

	public MyGroupListAdapter(Context context, List<Event> brandVos) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.vos = brandVos;
	}

	@Override
	public int getCount() {
		return vos != null ? vos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return vos != null ? vos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids run one below the position, so row 0 reports id -1.
		return position - 1;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		final Event group = (Event) getItem(position);

		View v = mInflater.inflate(R.layout.listitem_mygroup, parent, false);
		// group名称
		viewHolder.eventName = (TextView) v.findViewById(R.id.event_name);
		// group图片
		viewHolder.content = (ImageView) v.findViewById(R.id.iv_event);
		//group类型
		viewHolder.eventType = (TextView) v.findViewById(R.id.event_type);
		// Runs before the text is set and needs content to have been looked up first.
		getImageContent(viewHolder, group);
		viewHolder.eventName.setText(group.getTitle());
		// The type indexes GROUPCATEGORY unchecked, so it must lie within that array; a type of 2
		// shows "#" followed by the array's entry at index 2.
		viewHolder.eventType.setText("#"+IConstants.GROUPCATEGORY[group.getType()]);
		Log.d("tag", group.getTitle());
		return v;
	}
	private void getImageContent(ViewHolder viewHolder, Event event) {
		// 显示图片

		if (event.getImage() == null) {
			// Types outside 1 to 8 leave the layout's own picture in place.
			switch (event.getType()) {
			case 1:
				viewHolder.content.setImageResource(R.drawable.img_1);
				break;
			case 2:
				viewHolder.content.setImageResource(R.drawable.img_2);
				break;

			case 3:
				viewHolder.content.setImageResource(R.drawable.img_3);
				break;
			case 4:
				viewHolder.content.setImageResource(R.drawable.img_4);
				break;

			case 5:
				viewHolder.content.setImageResource(R.drawable.img_5);
				break;
			case 6:
				viewHolder.content.setImageResource(R.drawable.img_6);
				break;

			case 7:
				viewHolder.content.setImageResource(R.drawable.img_7);
				break;
			case 8:
				viewHolder.content.setImageResource(R.drawable.img_8);
				break;

			default:
				break;
			}
		} else {
			ImageViewUtils imageViewUtils = new ImageViewUtils();
			// Unlike in GroupListAdapter, the remote picture is drawn as a circle here.
			imageViewUtils.displayCircleImage(mContext, event.getImage(),
					viewHolder.content);
		}
	}
	class ViewHolder {
		// 群组的图片
		ImageView content;
		// 群组名称
		TextView eventName;
		// 群组类型
		TextView eventType;
	}
}
