/*
 * Shows a full-screen dialog with a text field capped at 20 characters and a live "n/20" counter.
 * The cancel and OK images share one listener supplied by the caller. That listener can compare
 * the clicked view with the public static imageCancel and imageOk, and read the typed text from
 * edittext. All of these fields point at the most recently shown dialog, and dismiss() closes it.
 * Touches outside the dialog do not close it, so it ends through the listener or through
 * dismiss().
 */
package com.valnonor.haihai.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnonor.haihai.R;

public class AddTrendTextDialog {
	public static Dialog loadingDialog;

	public static final int WEIZI = 1;
	public static final int YUYIN = 2;
	public static int choseIndex = 0;
	public static TextView text;
	public static ImageView imageCancel, imageOk;
	public static EditText edittext;

	/**
	 * Requires an earlier showTrendTextDialog call; before that loadingDialog is null and this
	 * throws.
	 */
	public static void dismiss() {
		loadingDialog.dismiss();
	}

	public static void showTrendTextDialog(Context context,
			DialogInterface.OnDismissListener listener, View.OnClickListener onClickListener) {
		View toastRoot = LayoutInflater.from(context).inflate(
				R.layout.dialog_add_text_tag, null);

		edittext = (EditText) toastRoot.findViewById(R.id.editText1);
		text = (TextView) toastRoot.findViewById(R.id.textnumber);
		imageCancel = (ImageView) toastRoot.findViewById(R.id.image_cancel);
		imageOk = (ImageView) toastRoot.findViewById(R.id.image_OK);
		// Both images report to the same listener, so it must tell them apart by the view it
		// receives.
		imageCancel.setOnClickListener(onClickListener);
		imageOk.setOnClickListener(onClickListener);
		edittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Trims to the first 20 characters when the text grows past 20. For example,
				// pasting 25 characters calls setText with characters 0 to 19. That call fires
				// afterTextChanged again with length 20, and the else branch then writes "20/20".
				int number = s.length();
                if(number > 20 ){
                	edittext.setText(s.subSequence(0, 20));
                	text.setText("20/20");
                }else{
                	text.setText(String.valueOf(number)+"/20");
                }
			}
		});

		loadingDialog = new Dialog(context, R.style.loading_dialog);
		// Only touches outside the dialog are blocked from closing it; the caller's listener or
		// dismiss() must close it.
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setOnDismissListener(listener);
		loadingDialog.setContentView(toastRoot, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		choseIndex = 0;
		loadingDialog.show();
	}
}
