/*
 * Builds and shows a full-screen dialog with two image choices. A tap on either image stores 1 or
 * 2 in the static choseIndex and dismisses the dialog. The dismiss listener passed in can then
 * read choseIndex to learn the pick. A value of 0 means the dialog closed without a tap.
 */
package com.valnonor.haihai.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnonor.haihai.R;

public class AddTrendDialogUtils {
	/**
	 * Holds the dialog from the latest call; each call replaces it, and both click handlers
	 * dismiss whatever it holds when tapped.
	 */
	public static Dialog loadingDialog ;
	
	public static final int WEIZI = 1;
	public static final int YUYIN = 2;
	/**
	 * Shared result slot: 0 means nothing picked, WEIZI means the wenzi image was tapped, YUYIN
	 * means the yuyin image was tapped.
	 */
	public static int choseIndex = 0;
    
	public static void showAddTagChooseDialog(Context context,DialogInterface.OnDismissListener listener) {
		View toastRoot = LayoutInflater.from(context).inflate(R.layout.dialog_add_tag_chose, null);
		ImageView textChoice=(ImageView)toastRoot.findViewById(R.id.wenzi);
		ImageView voiceChoice=(ImageView)toastRoot.findViewById(R.id.yuyin);
		
		loadingDialog = new Dialog(context,R.style.loading_dialog);
		loadingDialog.setOnDismissListener(listener);
		loadingDialog.setContentView(toastRoot, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		textChoice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				choseIndex = WEIZI;
				loadingDialog.dismiss();
			}
		});
		voiceChoice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choseIndex = YUYIN;
				loadingDialog.dismiss();

			}
		});
		// Reset before showing, so a dismissal without a tap leaves 0 rather than the previous
		// dialog's pick.
		choseIndex = 0;
		loadingDialog.show();
	}
}
