/*
 * Uploads data to Qiniu storage, either with an upload token the caller already has or after
 * fetching one from the app's server using the user's token. A lazily created singleton builds the
 * shared Configuration in its constructor, so getInstance must run before any upload reads it.
 * When the haihai.server system property is set, it redirects the upload zone and the public image
 * domain. A non-200 answer, an answer without data, and a network failure all reach the caller's
 * UpCompletionHandler as invalid-token or network-error responses.
 */
package com.valnonor.haihai.util.media;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.UserApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.util.JsonHelper;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpToken;
import com.qiniu.android.storage.UploadManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class QiniuImageUploadUtil {
	private static QiniuImageUploadUtil mInstance = null;
	/**
	 * Static, but assigned in the constructor; it stays null until getInstance first creates the
	 * instance.
	 */
	private static Configuration configuration;
	/**
	 * The system property haihai.server (e.g. "http://127.0.0.1:8080") points the uploads and the
	 * image domain at that server instead.
	 */
	private static final String server = System.getProperty("haihai.server");
	/**
	 * Ends in a slash so an upload key can be appended directly; a server value S gives S + "/".
	 */
	public static String domain = server == null ? "http://images.example/" : server + "/";

	/*
	 * 字符串的32位小写MD5
	 */
	public String parseStrToMd5L32(String str) {
		String reStr = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input is hashed in that
			// encoding.
			byte[] bytes = md5.digest(str.getBytes());
			StringBuffer stringBuffer = new StringBuffer();
			for (byte b : bytes) {
				// Masks the signed byte to 0..255 and pads single-digit values. For example, byte
				// -1 becomes 255 and then "ff", and byte 10 becomes "0a", so the 16 digest bytes
				// give 32 lowercase hex characters.
				int bt = b & 0xff;
				if (bt < 16) {
					stringBuffer.append(0);
				}
				stringBuffer.append(Integer.toHexString(bt));
			}
			reStr = stringBuffer.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return reStr;
	}

	private static Configuration.Builder toServer(Configuration.Builder builder) {
		if (server != null) {
			builder.zone(new FixedZone(new String[] { server.substring(server.indexOf("//") + 2) }));
		}
		return builder;
	}

	/**
	 * 获取七牛实例(单例模式)
	 * 
	 * @return QiniuImageUploadUtil
	 */
	public static synchronized QiniuImageUploadUtil getInstance() {
		// synchronized, so concurrent first calls still create only one instance.
		if (mInstance == null)
			mInstance = new QiniuImageUploadUtil();
		return mInstance;
	}

	private QiniuImageUploadUtil() {
		// Files larger than 512 KiB are uploaded in 256 KiB chunks, so a 1 MiB file goes up as
		// four chunks; the timeouts are in seconds.
		configuration = toServer(new Configuration.Builder())
				.chunkSize(256 * 1024) // 分片上传时，每片的大小
				.putThreshhold(512 * 1024)// 启用分片上传阀值
				.connectTimeout(10)// 链接超时
				.responseTimeout(60) // 服务器响应超时
				.recorder(null) // 记录上传断点信息recorder为null时断点续传功能会关闭
				.build();
	}

	/**
	 * The caller supplies the upload token here; the outcome goes to its completion handler.
	 */
	public void uploadImage(String data, String key, String token,
			final UpCompletionHandler mUpCompletionHandler) {
		// Builds a new UploadManager for each call from the shared configuration; put runs
		// asynchronously and reports to mUpCompletionHandler.
		UploadManager uploadManager = new UploadManager(configuration);
		// data = 文件 或者字节流 byte[]
		// fileKey = 要上传的文件名
		// uptoken = 前台从服务器获取的token
		// upCompletionHandler = 向七牛上传完文件后的回调，包括上传成功和失败时的处理
		// uploadOptions = 上传参数，如进度设置，取消上传设置等，可以为null
		uploadManager.put(data, key, token, mUpCompletionHandler, null);
	}

	/**
	 * 从服务器获取七牛token后上传图片
	 */
	public void uploadImage(final Context context, String data, String key,
			String hash, final UpCompletionHandler mUpCompletionHandler) {
		// Both outcomes arrive through the token request's callbacks; the upload starts only after
		// a 200 answer that carries data.
		UserApiClient.getInstance().getQiniuToken(
				UserModule.getInstance().getSharedUserToken(context), true,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.d("getQINIUTOKENtag", "onSuccess" + content);
						// Only status 200 proceeds. Any other status, or an answer with no data,
						// reaches mUpCompletionHandler as an invalid token.
						if (statusCode == 200) {
							DataJsonResult<com.alibaba.fastjson.JSONObject> dataJsonResult = JsonHelper
									.parseDataJson(content);
							if (dataJsonResult.getData() != null) {
								try {
									// getString gives null when the token field is absent, and
									// that value is passed to put unchanged.
									String token = dataJsonResult.getData()
											.getString("token");
									UploadManager uploadManager = new UploadManager(
											configuration);
									uploadManager.put(data, key, token,
											mUpCompletionHandler, null);

								} catch (JSONException e) {
									// A JSONException is only printed; mUpCompletionHandler is not
									// called on this path.
									e.printStackTrace();
								}
							} else {
								// With no data, the server's moreInfo is shown.
								Toast.makeText(context,
										dataJsonResult.getMoreInfo(),
										Toast.LENGTH_SHORT).show();
								mUpCompletionHandler.complete(key, ResponseInfo.invalidToken(dataJsonResult.getMoreInfo()), null);
							}
						} else {
							// The raw response body becomes the invalid-token message.
							mUpCompletionHandler.complete(key, ResponseInfo.invalidToken(content), null);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.d("tag", "onFailure" + content);
						// Reported with the NetworkError code and the NULL token; the server's
						// content is not passed on.
						mUpCompletionHandler.complete(key, ResponseInfo.networkError(ResponseInfo.NetworkError, UpToken.NULL), null);
					}
				});
	}

	/**
	 * Uses the same token fetch and error reporting as the context-taking uploadImage, but reads
	 * the token with a String cast and wraps the caller's handler.
	 */
	public void uploadFile(final Context context, String data, String key,
			final UpCompletionHandler mUpCompletionHandler) {
		UserApiClient.getInstance().getQiniuToken(
				UserModule.getInstance().getSharedUserToken(context), true,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.d("tag", "onSuccess" + content);
						if (statusCode == 200) {
							DataJsonResult<com.alibaba.fastjson.JSONObject> dataJsonResult = JsonHelper
									.parseDataJson(content);
							if (dataJsonResult.getData() != null) {
								try {
									String token = (String) dataJsonResult
											.getData().get("token");
									// Uses the default chunk and timeout settings, not those
									// built in the constructor.
									UploadManager uploadManager = new UploadManager(
											toServer(new Configuration.Builder()).build());
									// The wrapper forwards the key the SDK reports, together with
									// its info and response.
									uploadManager.put(data, key, token, new UpCompletionHandler() {
										@Override
										public void complete(String uploadedKey, ResponseInfo info, JSONObject response) {
											// Shown once the upload has succeeded.
											if (info.isOK()) {
												Toast.makeText(context, "修改成功",
														Toast.LENGTH_SHORT).show();
											}
											mUpCompletionHandler.complete(uploadedKey, info, response);
										}
									}, null);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(context,
										dataJsonResult.getMoreInfo(),
										Toast.LENGTH_SHORT).show();
								mUpCompletionHandler.complete(key, ResponseInfo.invalidToken(dataJsonResult.getMoreInfo()), null);
							}
						} else {
							mUpCompletionHandler.complete(key, ResponseInfo.invalidToken(content), null);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.d("tag", "onFailure" + content);
						mUpCompletionHandler.complete(key, ResponseInfo.networkError(ResponseInfo.NetworkError, UpToken.NULL), null);
					}
				});
	}
}
