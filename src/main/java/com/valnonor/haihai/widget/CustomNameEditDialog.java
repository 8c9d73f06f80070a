/*
 * The field starts out holding the stored username. Confirming sends the typed text through
 * UserApiClient.update, using the stored id and token and null for the other value. A 200 answer
 * that carries data updates both the local store and the screen, then closes the dialog. A 200
 * answer without data shows moreInfo and keeps the dialog open. A failed request is only logged.
 */
package com.valnonor.haihai.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.valnonor.haihai.R;
import com.valnonor.haihai.activity.my.InfosActivity;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.UserApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.util.JsonHelper;

/**
 * Edits the nickname: the server and the local store take the new name, then InfosActivity shows
 * it.
 */
public class CustomNameEditDialog extends Dialog implements View.OnClickListener {

	private final InfosActivity activity;
	private EditText name;

	public CustomNameEditDialog(Context context) {
		super(context, R.style.loading_dialog);
		// This cast means the dialog can only be opened from InfosActivity; any other context
		// throws a ClassCastException here.
		activity = (InfosActivity) context;
		setContentView(R.layout.custom_editname_dialog);
		name = (EditText) findViewById(R.id.name);
		name.setText(UserModule.getInstance().getUser(context).getUsername());
		findViewById(R.id.btn_yes).setOnClickListener(this);
		findViewById(R.id.btn_no).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click that is not on btn_no is treated as confirming.
		if (v.getId() == R.id.btn_no) {
			dismiss();
			return;
		}
		// Declared final so that the callback, which runs later, uses the same text that was sent.
		final String newName = name.getText().toString();
		UserApiClient.getInstance().update(UserModule.getInstance().getSharedUserId(activity),
				UserModule.getInstance().getSharedUserToken(activity), newName, null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						if (statusCode == 200) {
							DataJsonResult<JSONObject> dataJsonResult = JsonHelper.parseDataJson(content);
							// A null data is treated as a refusal, and moreInfo carries the text
							// shown to the user.
							if (dataJsonResult.getData() != null) {
								UserModule.getInstance().updateUsername(activity, newName);
								activity.updateInfosName(newName);
								Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
								dismiss();
							} else {
								Toast.makeText(activity, dataJsonResult.getMoreInfo(), Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.d("tag", "onFailure" + content);
					}
				});
	}
}
