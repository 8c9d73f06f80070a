package com.valnonor.haihai.activity.my;

import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.UserApiClient;
import com.valnonor.haihai.module.UserModule;

/**
 * The fans of the user of the "GETID" extra; a row opens that user's page.
 */
public class FanActivity extends FollowActivity {

	@Override
	protected String getTitleText() {
		return "粉丝";
	}

	@Override
	protected void load(AsyncHttpResponseHandler handler) {
		UserApiClient.getInstance().getFan(UserModule.getInstance().getSharedUserToken(this),
				userId, true, handler);
	}
}
