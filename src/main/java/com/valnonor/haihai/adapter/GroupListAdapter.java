/*
 * Lists group Event objects, inflating a fresh row on each call; a null list gives none. Each row
 * shows the title, a category label taken from IConstants.GROUPCATEGORY at the index of the
 * event's type, and a picture from getImageContent. join asks the server to add the stored user to
 * a group. Once both the HTTP status and the body code are 200, it marks the event joined and
 * shows a toast.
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
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.valnonor.haihai.R;
import com.valnonor.haihai.data.Event;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.EventApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.util.IConstants;
import com.valnonor.haihai.util.JsonHelper;
import com.valnonor.haihai.util.media.ImageViewUtils;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {

	private static String TAG = "HAIHAIEventListAdapter";
	Context mContext;
	private final LayoutInflater mInflater;
	private List<Event> vos;

	ImageViewUtils imageViewHelper = new ImageViewUtils();

	public GroupListAdapter(Context context, List<Event> brandVos) {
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
		// No view is recycled here: each call builds a new holder and a new row, so the holder is
		// never stored as a tag.
		ViewHolder viewHolder = new ViewHolder();

		final Event group = (Event) getItem(position);

		View v = mInflater.inflate(R.layout.listitem_group, parent, false);
		// group的类型
		viewHolder.type = (ImageView) v.findViewById(R.id.iv_type);
		// group名称
		viewHolder.eventName = (TextView) v.findViewById(R.id.event_name);
		// group图片
		viewHolder.content = (ImageView) v.findViewById(R.id.iv_event);
		viewHolder.tvType = (TextView) v.findViewById(R.id.tv_type);
		getImageContent(viewHolder, group);
		// The next statement uses the type unchecked as an array index, so it must fall inside
		// GROUPCATEGORY or an ArrayIndexOutOfBoundsException is thrown.
		viewHolder.eventName.setText(group.getTitle());
		// group类型
		viewHolder.tvType.setText(IConstants.GROUPCATEGORY[group.getType()]);
		Log.d("tag", group.getTitle());
		return v;
	}

	protected void join(final Event group, String id) {
		// The group id comes from the id argument, not from the group object, which only receives
		// the joined flag.
		EventApiClient.getInstance().joinCirCle(id,
				UserModule.getInstance().getSharedUserToken(mContext), true,UserModule.getInstance().getSharedUserId(mContext),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.d("tag1", "onSuccess" + content);
						if (statusCode == 200) {
							DataJsonResult<JSONObject> dataJsonResult=JsonHelper.parseDataJson(content);
							// The body carries its own code as a string, checked after the HTTP
							// status; both must equal 200 for the join to count.
							if(dataJsonResult.getCode().equals("200")){
								group.setJoined(1);
								Toast.makeText(mContext, "加入群组成功", Toast.LENGTH_SHORT).show();
							}
							
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// A failed request is only logged, and the joined flag is left unchanged.
						Log.d("tag2", "onFailure" + content);
					}
				});
	}

	/**
	 * A single image string decides the picture. Only null falls back to the bundled drawable for
	 * types 1 to 8, so an empty string still goes to the loader.
	 */
	private void getImageContent(ViewHolder viewHolder, Event event) {
		// 显示图片

		if (event.getImage() == null) {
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
			imageViewUtils.displayImage(mContext, event.getImage(),
					viewHolder.content);
		}
	}

	class ViewHolder {
		// 群组的类型
		ImageView type;
		// 群组的图片
		ImageView content;
		// 群组名称
		TextView eventName;
		//群组类型
		TextView tvType;
	}
}
