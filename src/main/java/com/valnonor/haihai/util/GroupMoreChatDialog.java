/*
 * Builds and shows a full-width group options dialog with a member list, a checkbox that blocks or
 * unblocks the group's chat messages through EaseMob, and a bottom row that sends a leave request
 * for the group. showGroupMoreChatDialog must run before dismiss, because it creates
 * loadingDialog. It also stores the context and group in static fields that the listeners read
 * when tapped, so a later call changes what earlier listeners see. The context passed in must be
 * an Activity, because the screen width is read through its window manager.
 */
package com.valnonor.haihai.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnonor.haihai.R;
import com.valnonor.haihai.adapter.GroupUserAdapter;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.hx.data.HXGroup;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.EventApiClient;
import com.valnonor.haihai.module.UserModule;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;

import java.util.List;

public class GroupMoreChatDialog {
	
	public static ImageView imageCancel;
	public static ImageView imageOk;
	public static EditText edittext;
	public static TextView text;
	static CheckBox checkbox;
	static LinearLayout lineOut;
	static HXGroup mgroup;
	static Context mcontext;
	public static int choseIndex = 0;
	static ListView listview;

	public final static int WEIZI = 1;
	public final static int YUYIN = 2; // 语音
	public static Dialog loadingDialog;
	static GroupUserAdapter adapter;

	/** 关闭 */
	public static void dismiss() {
		// Throws NullPointerException if showGroupMoreChatDialog has never assigned loadingDialog;
		// otherwise it dismisses the most recently created dialog.
		loadingDialog.dismiss();
	}

	public static void showGroupMoreChatDialog(Context context, HXGroup group,
			List<User> listUser, AsyncHttpResponseHandler listener) {
		// Saved statically because the leave listener below reads mcontext when it is clicked, not
		// when it is registered.
		mcontext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(R.layout.dialog_group_chat_more,
				null);
		checkbox = (CheckBox) view.findViewById(R.id.checkBox1);
		lineOut = (LinearLayout) view.findViewById(R.id.bootom);
		mgroup = group;
		lineOut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				// Sends the leave request with the group's server id, not its IM id, and the
				// stored user token; the response goes straight to the caller's listener, and this
				// listener does not dismiss the dialog.
				EventApiClient.getInstance().outEvent(mgroup.getId(), UserModule.getInstance().getSharedUserToken(mcontext), listener);
			}
		});
		
		checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						try {
							if (isChecked) {
								// Checked blocks the group's messages and unchecked unblocks them.
								// A failure is logged and the box is put back.
								EMGroupManager.getInstance().blockGroupMessage(
										mgroup.getImGroupId());
							} else {
								EMGroupManager.getInstance()
										.unblockGroupMessage(mgroup.getImGroupId());
							}
						} catch (EaseMobException e) {
							e.printStackTrace();
							// Setting the box back fires this listener again with the old state,
							// so the opposite block or unblock call runs.
							buttonView.setChecked(!isChecked);
						}
					}
				});
		listview = (ListView) view.findViewById(R.id.list);
		adapter = new GroupUserAdapter(context, listUser);
		listview.setAdapter(adapter);
		// 创建自定义样式dialog
		loadingDialog = new Dialog(context, R.style.loading_dialog);

		loadingDialog.setCanceledOnTouchOutside(true); // 点击加载框以外的区域消失
		loadingDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {

					}
				});

		loadingDialog.setContentView(view, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mcontext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// Widens the window to the full screen width in pixels and keeps the height already in its
		// layout attributes; for example, a 1080-pixel-wide display gives a 1080-pixel-wide
		// dialog.
		loadingDialog.getWindow().setLayout(dm.widthPixels,
				loadingDialog.getWindow().getAttributes().height);
		// Resets the public selection index on every show, so a value left from an earlier dialog
		// does not carry over.
		choseIndex = 0;
		loadingDialog.show();
		// Registered after show(); it only handles taps that reach the root view itself.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The ids compared belong to the root view, so this dismisses unless the root
				// layout carries the id bootom or checkBox1.
				if (view.getId() != R.id.bootom && view.getId() != R.id.checkBox1) {
					loadingDialog.dismiss();
				}
			}
		});
		
		
	}

}
