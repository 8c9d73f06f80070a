/*
 * Shows a list of image paths chosen for publishing, in which the last path is a fixed entry. The
 * last entry has no close button and is loaded with Picasso, fitted to its view. Each earlier path
 * is shown through ImageViewUtils and can be removed with its close button. Removal edits the
 * caller's list in place and then refreshes the adapter.
 */
package com.valnonor.haihai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valnonor.haihai.R;
import com.valnonor.haihai.util.media.ImageViewUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PublishImageAdapter extends BaseAdapter {
	private List<String> imageUris ;

	private Context context;
	private ImageViewUtils imageViewUtils = new ImageViewUtils();

	public PublishImageAdapter(List<String> imageUris, Context context) {
		this.imageUris = imageUris;
		this.context = context;
	}

	@Override
	public int getCount() {
		return imageUris.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(parent.getContext())
				.inflate(
						R.layout.publish_image_list_item,
						null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
		viewHolder.close= (ImageView) convertView.findViewById(R.id.imageView_close);
		// The last entry is the one that cannot be removed, so its close button is hidden and gets
		// no listener.
		if(position == imageUris.size()-1 ){
			viewHolder.close.setVisibility(View.GONE);
		} else {
			viewHolder.close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removes the path at the position captured when this row was built, then
					// notifies the adapter so every row is rebuilt with its new position. For
					// example, with paths [a, b, c], tapping close on b leaves [a, c].
					imageUris.remove(position);
					notifyDataSetChanged();
				}
			});			
		}
		
		String path = imageUris.get(position);
		// This is the same last-entry test as above, written with getCount, and it picks Picasso
		// with fit for that entry.
		if (position == getCount() - 1) {
			Picasso.with(context).load(path).fit().into(viewHolder.image);
		} else {
			imageViewUtils.displayImage(context, path,
					viewHolder.image);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView image;
		ImageView close;
	}

}
