package com.valnonor.haihai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valnonor.haihai.data.User;
import com.valnonor.haihai.util.DensityUtil;
import com.valnonor.haihai.util.media.ImageViewUtils;

import java.util.List;

/**
 * The round avatars of a list of users, one after another; it shows the list it was given, so the
 * caller refreshes it by changing that list and calling notifyDataSetChanged.
 */
public class UserAvatarAdapter extends BaseAdapter {

	private List<User> users;
	private Context mContext;
	private ImageViewUtils imageViewUtils = new ImageViewUtils();

	public UserAvatarAdapter(List<User> users, Context context) {
		this.users = users;
		mContext = context;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView avatar = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
		int size = DensityUtil.dip2px(mContext, 48);
		int padding = DensityUtil.dip2px(mContext, 4);
		avatar.setLayoutParams(new ViewGroup.LayoutParams(size, size));
		avatar.setPadding(padding, padding, padding, padding);
		avatar.setContentDescription(users.get(position).getUsername());
		imageViewUtils.displayCircleImage(mContext, users.get(position).getAvatar(), avatar);
		return avatar;
	}
}
