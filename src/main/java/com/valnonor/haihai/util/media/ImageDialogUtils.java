/*
 * Starts camera capture or gallery pick requests for an activity, either from a two-button chooser
 * dialog or directly. A capture request points the camera at a new timestamp-named JPEG under the
 * app's external pic directory. It keeps that file's Uri in the static pictureUrl, because the
 * result delivered with requestCode CAPTURE does not say where the file is. Gallery picks use
 * requestCode PICKER, and the picked image's Uri comes back in the result intent. Every entry
 * point casts the context to Activity.
 */
package com.valnonor.haihai.util.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnonor.haihai.R;
import com.valnonor.haihai.activity.MainActivity;

import java.io.File;

public class ImageDialogUtils {

	public static AlertDialog alert; // 弹出窗口

	/**
	 * Overwritten by each capture request, so only the latest capture's file location is kept.
	 */
	public static Uri pictureUrl;
	/**
	 * Resolved once, when the class loads.
	 */
	private static File tempPicDirectory = new File(
			Environment.getExternalStorageDirectory() + "/haihai/pic");

	public static Dialog loadingDialog;

	public final static int CAPTURE = 1; // 拍照操作码
	public final static int PICKER = 2; // 相册操作码
	public final static int CROP = 3; // 裁剪

	@SuppressLint("InflateParams")
	public static void showPicChooseDialog(final Context context) {
		// Creates the directory before any capture so the camera app has a place to write its
		// output file.
		if (!tempPicDirectory.exists())
			tempPicDirectory.mkdirs();
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_pic_choose, null);
		view.setBackgroundColor(Color.TRANSPARENT);
		ImageView capture = (ImageView) view.findViewById(R.id.capture);
		ImageView gallery = (ImageView) view.findViewById(R.id.gallery);
		loadingDialog = new Dialog(context, R.style.loading_dialog);

		loadingDialog.setContentView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		capture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				Log.d("click1", "1click!!");
				// Named by the current millisecond time, so each capture gets its own file.
				File picture = new File(tempPicDirectory, System
						.currentTimeMillis() + ".jpg");
				pictureUrl = Uri.fromFile(picture);

				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUrl);
				// Either branch issues the same request; the result comes back to that activity's
				// onActivityResult with requestCode CAPTURE.
				if (context instanceof MainActivity) {
					((MainActivity) context).startActivityForResult(intent,
							CAPTURE);
				} else {
					((Activity) context).startActivityForResult(intent,
							CAPTURE);
				}

				loadingDialog.dismiss();
			}
		});
		gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				Log.d("click2", "2click!!");
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				if (context instanceof MainActivity) {
					((MainActivity) context).startActivityForResult(intent,
							PICKER);
				} else {
					((Activity) context).startActivityForResult(intent,
							PICKER);
				}
				loadingDialog.dismiss();
			}
		});
		loadingDialog.show();
	}

	/**
	 * Sends the same capture request as the dialog's camera button, without the chooser.
	 */
	public static void takePhoto(final Context context) {
		if (!tempPicDirectory.exists())
			tempPicDirectory.mkdirs();
		File picture = new File(tempPicDirectory, System.currentTimeMillis()
				+ ".jpg");
		pictureUrl = Uri.fromFile(picture);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUrl);
		((Activity) context).startActivityForResult(intent, CAPTURE);
	}

	/**
	 * Sends the same gallery request as the dialog's second button, and also makes sure the pic
	 * directory exists.
	 */
	public static void takeAlbum(final Context context) {
		if (!tempPicDirectory.exists())
			tempPicDirectory.mkdirs();
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		((Activity) context).startActivityForResult(intent, PICKER);
	}
}
