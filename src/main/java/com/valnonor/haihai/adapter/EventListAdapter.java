/*
 * Feeds a list of Event objects to a list view, inflating a fresh row on each call; a null list
 * gives no rows. Each row shows the title, the address and the formatted begin time, an icon
 * picked by type code 1 to 8, and a picture from getImageContent. That picture is either a bundled
 * drawable or the first remote image. The join button starts EventDetailActivity with the row's
 * event as an intent extra.
 */
package com.valnonor.haihai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnonor.haihai.R;
import com.valnonor.haihai.activity.event.EventDetailActivity;
import com.valnonor.haihai.data.Event;
import com.valnonor.haihai.util.DateUtils;
import com.valnonor.haihai.util.media.ImageViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EventListAdapter extends BaseAdapter {

	private static String TAG = "HAIHAIEventListAdapter";
	Context mContext;
	private final LayoutInflater mInflater;
	/**
	 * Kept by reference as passed in, not copied.
	 */
	private List<Event> vos;
	ImageViewUtils imageViewHelper = new ImageViewUtils();

	public EventListAdapter(Context context, List<Event> brandVos) {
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
		// Ids run one below the position, so the first row has id -1 and the third row has id 1.
		return position - 1;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		final Event vo = (Event) getItem(position);

		// convertView is never reused: every call inflates a new row and builds a new holder,
		// which is why the ViewHolder lint warning is suppressed.
		View v = mInflater.inflate(R.layout.listitem_event, parent, false);
		viewHolder.type = (ImageView) v.findViewById(R.id.type); 
		// 活动名
		viewHolder.eventName = (TextView) v.findViewById(R.id.event_name);
		// 活动时间
		viewHolder.eventTime = (TextView) v.findViewById(R.id.event_time);
		// 活动地点
		viewHolder.eventAddress = (TextView) v.findViewById(R.id.event_address);
		// 活动图片
		viewHolder.content = (ImageView) v.findViewById(R.id.iv_event);
		// Must come after the lookup of content above, since getImageContent draws into that view.
		getImageContent(viewHolder, vo);
		// 参与
		viewHolder.btnJoinIn = (Button) v.findViewById(R.id.btn_joinin);
		viewHolder.btnJoinIn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,EventDetailActivity.class);
				// putExtra only takes such an object through its Serializable or Parcelable
				// overloads, so Event must implement one of them.
				intent.putExtra("event", vo);
				mContext.startActivity(intent);
			}
		});
		viewHolder.eventName.setText(vo.getTitle());
		viewHolder.eventAddress.setText(vo.getAddress());
		// A new formatter is built for each row, and it uses the device's default locale and time
		// zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		viewHolder.eventTime.setText(DateUtils.getDateString(sdf, new Date(vo
				.getBeginTime())));
		// A type outside 1 to 8 sets no icon, leaving whatever image the row layout gives the
		// view.
		switch (vo.getType()) {
		case 1:
			viewHolder.type.setImageResource(R.drawable.img_zixi);
			break;
		case 2:
			viewHolder.type.setImageResource(R.drawable.img_bangmang);
			break;
		case 3:
			viewHolder.type.setImageResource(R.drawable.img_yundong);
			break;
		case 4:
			viewHolder.type.setImageResource(R.drawable.img_haige);
			break;
		case 5:
			viewHolder.type.setImageResource(R.drawable.img_yuefan);
			break;
		case 6:
			viewHolder.type.setImageResource(R.drawable.img_dianying);
			break;
		case 7:
			viewHolder.type.setImageResource(R.drawable.img_youxi);
			break;
		case 8:
			viewHolder.type.setImageResource(R.drawable.img_qita);
			break;

		default:
			break;
		}
		Log.d("tag", vo.getTitle());
		return v;
	}

	/**
	 * With no images, types 1 to 8 pick a bundled picture. Otherwise the first remote image is
	 * loaded.
	 */
	private void getImageContent(ViewHolder viewHolder, Event event) {
		// 显示图片
		
			if(event.getImages()==null||event.getImages().isEmpty()){
				// Types outside 1 to 8 leave the picture as the layout defines it.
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
			}else{
				ImageViewUtils imageViewUtils=new ImageViewUtils();
				// Only the first entry of a non-empty image list is shown.
				imageViewUtils.displayImage(mContext, event.getImages().get(0), viewHolder.content);
			}
	}

	class ViewHolder {
		// 活动的类型
		ImageView type;
		// 活动的图片
		ImageView content;
		// 活动名称
		TextView eventName;
		// 活动时间
		TextView eventTime;
		// 活动地点
		TextView eventAddress;
		// 参与
		Button btnJoinIn;
	}
}
