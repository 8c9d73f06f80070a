/*
 * Picasso runs transform on each loaded bitmap and caches the output under key(). The key embeds
 * size and mradius, so each pair of settings is cached separately. The body frees the bitmaps it
 * does not return.
 */
package com.valnonor.haihai.util.media;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/** Scales the image and optionally rounds its corners. */
public class GrayscaleTransformation implements Transformation {
  private int size;
  private int mradius;

  public GrayscaleTransformation(int inSize, int radius) {
    size = inSize;
    mradius = radius;
  }

  @Override public Bitmap transform(Bitmap source) {
	  Bitmap modifyBitmap = HHImageUtils.zoomBitmap(source, size);
	  Bitmap result;
	  if (mradius != 0){
		  result = HHImageUtils.getRoundedCornerBitmap(modifyBitmap, mradius);
		  // Recycles only when rounding produced a new bitmap, so the returned bitmap is never
		  // freed; source is recycled too, whether or not zoomBitmap returned it.
		  if (result != modifyBitmap) {
			  modifyBitmap.recycle();
			  source.recycle();
		  }
	  }else{
		  // Picasso expects source to be recycled when a different bitmap is returned, and left
		  // alone when source itself is returned.
		  if (modifyBitmap != source) {
		         source.recycle();
		 }
		  result = modifyBitmap;
	  }
	  return result;
  }

  @Override public String key() {
    return "grayscaleTransformation(" + size + "," + mradius + ")";
  }
}
