package com.valnonor.haihai.util.media;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * Shows an image from an http URL, a file:// URI or an absolute path in an ImageView.
 */
public class ImageViewUtils {

	/**
	 * Side in pixels of the round avatars.
	 */
	private static final int AVATAR_SIZE = 160;

	public void displayImage(Context context, String url, ImageView imageView) {
		load(context, url).into(imageView);
	}

	public void displayCircleImage(Context context, String url, ImageView imageView) {
		load(context, url).transform(
				new GrayscaleTransformation(AVATAR_SIZE, AVATAR_SIZE / 2)).into(imageView);
	}

	private RequestCreator load(Context context, String url) {
		Picasso picasso = Picasso.with(context);
		if (url != null && url.startsWith("/")) {
			return picasso.load(new File(url));
		}
		return picasso.load(url == null || url.length() == 0 ? null : url);
	}
}
