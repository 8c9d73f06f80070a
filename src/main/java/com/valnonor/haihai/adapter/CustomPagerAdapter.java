package com.valnonor.haihai.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valnonor.haihai.util.media.ImageViewUtils;

import java.util.List;

/**
 * Pages of pictures: an item is an image URL, or "ID" followed by a drawable's resource id. A tap
 * on a page counts as a click on the pager.
 */
public class CustomPagerAdapter extends PagerAdapter {

	private Context mContext;
	private List<String> images;
	private ImageViewUtils imageViewUtils = new ImageViewUtils();

	public CustomPagerAdapter(Context context, List<String> images) {
		mContext = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Pages are made again on every change, so new pictures replace the default one.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(final ViewGroup container, int position) {
		ImageView page = new ImageView(mContext);
		page.setScaleType(ImageView.ScaleType.CENTER_CROP);
		String image = images.get(position);
		if (image.startsWith("ID")) {
			page.setImageResource(Integer.parseInt(image.substring(2)));
		} else {
			imageViewUtils.displayImage(mContext, image, page);
		}
		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				container.performClick();
			}
		});
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
