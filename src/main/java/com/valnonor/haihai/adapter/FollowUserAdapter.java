/*
 * Shows users from a list of FollowUser entries. Each row has a circular avatar, the username, and
 * the university name followed by the enrollment year. Rows are inflated once and their holder is
 * stored as the view's tag, so recycled rows skip the view lookups. follow sends a follow request
 * with the stored user token; on a positive reply it updates both the given image and the entry's
 * relation.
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
import com.valnonor.haihai.data.FollowUser;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.UserApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.util.JsonHelper;
import com.valnonor.haihai.util.media.ImageViewUtils;

import java.util.List;

public class FollowUserAdapter extends BaseAdapter {

	private List<FollowUser> users;
	Context mContext;
	private final LayoutInflater mInflater;

	ImageViewUtils imageViewHelper = new ImageViewUtils();

	public FollowUserAdapter(List<FollowUser> users, Context context) {
		this.users = users;
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return users != null ? users.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		return users != null ? users.get(index) : null;

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no row can be recycled, so the holder made here is saved with
		// setTag for the else branch to fetch later.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_user, parent, false);
			viewHolder.imageAvatar = (ImageView) convertView.findViewById(R.id.image_avatar);
			viewHolder.imageFollowRelation = (ImageView) convertView.findViewById(R.id.image_followrelation);
			viewHolder.textName = (TextView) convertView.findViewById(R.id.text_name);
			viewHolder.textUniversity = (TextView) convertView.findViewById(R.id.text_university);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Reads the list directly; a null list never gets here because getCount then reports zero
		// rows.
		FollowUser followUser = users.get(position);
		final User user = followUser.getUser();
		imageViewHelper.displayCircleImage(mContext, user.getAvatar(), viewHolder.imageAvatar);

		viewHolder.textName.setText(user.getUsername());
		viewHolder.textUniversity.setText(user.getUniversityName() + "  " + user.getEnrollYear());

		return convertView;
	}

	class ViewHolder {
		ImageView imageAvatar;
		ImageView imageFollowRelation;
		TextView textName;
		TextView textUniversity;
	}

	private void follow(final ImageView src, final FollowUser user) {
		UserApiClient.getInstance().follow(UserModule.getInstance().getSharedUserToken(mContext),
				user.getUser().getId(), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.d("tag", "onSuccess" + content);
						// Only a body with HTTP status 200 is parsed; other statuses are ignored
						// without any message.
						if (statusCode == 200) {
							DataJsonResult<Boolean> dataJsonResult = JsonHelper.parseDataJson(content);
							Boolean data = dataJsonResult.getData();
							// The null check avoids unboxing a missing value. Only an explicit
							// true changes the image and sets relation code 3 on the entry.
							if (data != null && data) {
								src.setImageResource(R.drawable.btn_huxiangguanzhu);
								user.setFollowRelation(3);
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// A failed request is only logged, so the image and the relation stay as
						// they were.
						Log.d("tag", "onFailure" + content);
					}
				});
	}
}
