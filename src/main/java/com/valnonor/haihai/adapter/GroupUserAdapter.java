/*
 * Shows a list of users as rows with a circular avatar and the username, inflating a new row on
 * each getView call; a null list gives no rows.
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
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.util.media.ImageViewUtils;

import java.util.List;

public class GroupUserAdapter extends BaseAdapter {
	Context mContext;
	private final LayoutInflater mInflater;

	ImageViewUtils imageViewHelper = new ImageViewUtils();

	private List<User> vos;

	public GroupUserAdapter(Context context, List<User> brandVos) {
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
		// getItem returns null only for a null list, and then getCount is zero, so no row is
		// requested.
		User vo = (User) getItem(position);

		View v = mInflater.inflate(R.layout.listitem_group_user, parent, false);
		viewHolder.imageAvatar = (ImageView) v.findViewById(R.id.imageView1);
		viewHolder.name=(TextView) v.findViewById(R.id.textView1);
		// The avatar is loaded as a circle through the shared imageViewHelper.
		imageViewHelper.displayCircleImage(mContext, vo.getAvatar(), viewHolder.imageAvatar);
		viewHolder.name.setText(vo.getUsername());
		return v;
	}

	class ViewHolder {
		// 用户的头像
		ImageView imageAvatar;
		//用户的名字
		TextView name;
	}

}
