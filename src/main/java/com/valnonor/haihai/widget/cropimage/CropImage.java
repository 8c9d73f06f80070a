/*
 * Shows the decoded picture with save and discard buttons. Discarding, a failed decode and a
 * failed write all finish with RESULT_CANCELED, so the caller receives the saved path only with
 * RESULT_OK.
 */
package com.valnonor.haihai.widget.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valnonor.haihai.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture of the "image-path" extra to the aspect of "aspectX":"aspectY", centred, and
 * saves it as PNG at "image-save-path", which it returns with RESULT_OK.
 */
public class CropImage extends Activity implements View.OnClickListener {

	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_cropimage);
		bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("image-path"));
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		((ImageView) findViewById(R.id.image)).setImageBitmap(bitmap);
		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.discard).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.save) {
			save();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void save() {
		int aspectX = getIntent().getIntExtra("aspectX", 1);
		int aspectY = getIntent().getIntExtra("aspectY", 1);
		int width = bitmap.getWidth();
		// Full width is tried first. For example, a 400x300 picture at aspect 1:1 gives a height
		// of 400, which is too tall, so the height becomes 300 and the width 300, cut from x 50, y
		// 0.
		int height = width * aspectY / aspectX;
		if (height > bitmap.getHeight()) {
			height = bitmap.getHeight();
			width = height * aspectX / aspectY;
		}
		Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
				(bitmap.getHeight() - height) / 2, width, height);
		String savePath = getIntent().getStringExtra("image-save-path");
		try {
			FileOutputStream out = new FileOutputStream(savePath);
			// PNG is lossless, so the quality value of 100 has no effect.
			cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// The save path goes back as an extra under the same name it came in with.
		setResult(RESULT_OK, new Intent().putExtra("image-save-path", savePath));
		finish();
	}
}
