/*
 * Binds a list of Trend posts to list rows: each row shows the poster's avatar, gender, name,
 * school and year, a square image sized to the screen width, a like count, the text, and tags
 * placed over the image. getView inflates a new row every time and wires three click paths. The
 * name area opens PersonalActivity, the comment area opens TrendDetailActivity with the Trend, and
 * the like area calls DynamicApiClient and, on a 200 code, updates both the Trend and the row. The
 * Trend objects in the list are shared with those callbacks, so like state changed there is what
 * later redraws show. getLineStrs is a separate static helper that wraps text by measured width.
 */
package com.valnonor.haihai.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.valnonor.haihai.R;
import com.valnonor.haihai.activity.PersonalActivity;
import com.valnonor.haihai.activity.trend.TrendDetailActivity;
import com.valnonor.haihai.activity.trend.VoiceTagClickListenner;
import com.valnonor.haihai.data.Trend;
import com.valnonor.haihai.data.TrendTag;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.DynamicApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.module.DynamicModule;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.util.DateUtils;
import com.valnonor.haihai.util.DensityUtil;
import com.valnonor.haihai.util.JsonHelper;
import com.valnonor.haihai.util.media.ImageViewUtils;

import java.util.Arrays;
import java.util.List;

public class TrendListAdapter extends BaseAdapter {

	Context mContext;
	private final LayoutInflater mInflater;
	private List<Trend> vos;

	ImageViewUtils imageViewHelper = new ImageViewUtils();
	private int screenWidth;

	/**
	 * The context must be an Activity: it is cast to one to read the display width. That width
	 * later sets the image and tag layer to a screenWidth-by-screenWidth square and is passed to
	 * the tag coordinate mapping.
	 */
	public TrendListAdapter(Context context, List<Trend> brandVos) {

		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.vos = brandVos;
		// 动态获得屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		screenWidth = dm.widthPixels;
	}

	@Override
	public int getCount() {
		return vos != null ? vos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return vos != null ? vos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The holder is local to this call and never attached to the view. The like callbacks
		// capture it and the Trend, so they update this row's views and model when the request
		// returns.
		final ViewHolder viewHolder = new ViewHolder();
		final Trend vo = (Trend) getItem(position);
		final User user = vo.getSimpleUser();
		UserModule.getInstance().getUser(mContext).getId();
		// 每次都重新创建列表项，不复用 convertView
		convertView = mInflater
				.inflate(R.layout.listitem_trend_new, parent, false);
		viewHolder.linearLayout = (LinearLayout) convertView
				.findViewById(R.id.comment_linear);
		viewHolder.rlPersonalName = (RelativeLayout) convertView
				.findViewById(R.id.rl_personal_name);
		viewHolder.rlPersonalName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PersonalActivity.class);
				intent.putExtra("user", user);
				Log.d("userId", user.getId());
				mContext.startActivity(intent);
			}
		});
		viewHolder.llZan = (LinearLayout) convertView
				.findViewById(R.id.ll_zan);
		viewHolder.imagezan = (ImageView) convertView
				.findViewById(R.id.imagezan);
		viewHolder.imageAvatar = (ImageView) convertView
				.findViewById(R.id.imageAvatar);
		viewHolder.Sex = (ImageView) convertView.findViewById(R.id.iv_sex);
		viewHolder.imageview = (ImageView) convertView
				.findViewById(R.id.image);
		viewHolder.textName = (TextView) convertView
				.findViewById(R.id.text_name);
		viewHolder.textTime = (TextView) convertView
				.findViewById(R.id.text_time);
		viewHolder.textZanNumber = (TextView) convertView
				.findViewById(R.id.zan_number);
		viewHolder.imgComment = (ImageView) convertView
				.findViewById(R.id.imagecomment);
		viewHolder.imgShare = (ImageView) convertView
				.findViewById(R.id.imageshare);
		viewHolder.textContent = (TextView) convertView
				.findViewById(R.id.content);
		viewHolder.textEnrollYear = (TextView) convertView
				.findViewById(R.id.tv_enroll_year);
		// Width and height are both set to the screen width, making the image square. The tag
		// layer below gets the same size, so mapped tag coordinates line up with the image.
		viewHolder.imageview.getLayoutParams().height = screenWidth;
		viewHolder.imageview.getLayoutParams().width = screenWidth;
		viewHolder.llImageComment = (LinearLayout) convertView
				.findViewById(R.id.ll_image_comment);
		viewHolder.llImageComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						TrendDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("Trend", vo);
				intent.putExtras(bundle);
				intent.putExtra("from", "comment");
				mContext.startActivity(intent);
			}
		});
		imageViewHelper.displayImage(mContext, vo.getImage(),
				viewHolder.imageview);
		imageViewHelper.displayCircleImage(mContext, vo
				.getSimpleUser().getAvatar(), viewHolder.imageAvatar);
		// 设置性别图片
		if(vo.getSimpleUser().getGender().equals("M")){
			// Only the exact value "M" gives the male icon; any other gender string shows the
			// female one.
			viewHolder.Sex.setImageResource(R.drawable.dyn_sex_male);
		}else{
			viewHolder.Sex.setImageResource(R.drawable.dyn_sex_female);
		}
		
		viewHolder.textName.setText(vo.getSimpleUser().getUsername());
		viewHolder.textTime.setText(DateUtils.getTimeAgo(vo
				.getCreatedAt()));
		// Shown as university name, a space, the enroll year and the suffix 级; for example, a year
		// of 2014 ends the text with "2014级".
		viewHolder.textEnrollYear.setText(vo.getSimpleUser().getUniversityName() +" " +  vo.getSimpleUser().getEnrollYear() + "级");
		viewHolder.mRelativeLayout = (RelativeLayout) convertView
				.findViewById(R.id.lineartags);
		viewHolder.mRelativeLayout.getLayoutParams().height = screenWidth;
		viewHolder.mRelativeLayout.getLayoutParams().width = screenWidth;
		viewHolder.mRelativeLayout.setFocusable(false);
		// The like state is read when the click happens, not when the row is built, so each click
		// sends the request opposite to the current flag.
		viewHolder.llZan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点赞，取消点赞逻辑
				if (vo.isLiked()) {
					DynamicApiClient
							.getInstance()
							.unlikeIt(
									UserModule.getInstance()
											.getSharedUserToken(mContext),
									vo.getId(),
									new AsyncHttpResponseHandler() {
										@Override
										public void onSuccess(
												int statusCode, String content) {
											super.onSuccess(statusCode,
													content);
											Log.d("tag", "data:" + content);
											DataJsonResult<JSONObject> result = JsonHelper
													.parseDataJson(content);
											String code = result.getCode();
											// Only a code of 200 changes anything; other codes
											// leave the flag, the count and the row as they were.
											if (Integer.valueOf(code) == 200) {
												// The shared Trend's flag and count change as well, so
												// the next click sends the opposite request and a
												// redraw shows the new count.
												vo.setLiked(false);
												vo.setLikeItCount(vo.getLikeItCount() - 1);
												viewHolder.imagezan.setImageResource(R.drawable.zan_nor);
												// The count label uses 赞 in place of zero, so going
												// down from 1 shows 赞. Otherwise the shown number is
												// parsed and lowered, so "3" becomes "2".
												if (viewHolder.textZanNumber.getText().equals("1")) {
													viewHolder.textZanNumber.setText("赞");
													return;
												}
												viewHolder.textZanNumber
														.setText(String.valueOf(Integer
																.parseInt((String) viewHolder.textZanNumber
																		.getText()) - 1));
											}
										}

										// A failure only logs and shows a toast; the Trend and the
										// row keep their previous state.
										@Override
										public void onFailure(
												Throwable error,
												String content) {
											super.onFailure(error, content);
											Log.d("tag", "error:" + content);
											Toast.makeText(
													mContext,
													"取消点赞失败，请检查网络连接",
													Toast.LENGTH_SHORT).show();
										}

									});
				} else {
					DynamicApiClient
							.getInstance()
							.likeIt(UserModule.getInstance()
									.getSharedUserToken(mContext),
									vo.getId(),
									new AsyncHttpResponseHandler() {
										@Override
										public void onSuccess(
												int statusCode, String content) {
											super.onSuccess(statusCode,
													content);
											Log.d("tag", "data:" + content);
											DataJsonResult<JSONObject> result = JsonHelper
													.parseDataJson(content);
											String code = result.getCode();
											if (Integer.valueOf(code) == 200) {
												vo.setLiked(true);
												vo.setLikeItCount(vo.getLikeItCount() + 1);
												viewHolder.imagezan
														.setImageResource(R.drawable.zan_sel);
												// This mirrors the unlike path: 赞 means zero, so the
												// first like shows "1", and a shown "4" becomes "5".
												if (viewHolder.textZanNumber
														.getText().equals(
																"赞")) {
													viewHolder.textZanNumber
															.setText("1");
													return;
												}
												viewHolder.textZanNumber
														.setText(String.valueOf(Integer
																.parseInt((String) viewHolder.textZanNumber
																		.getText()) + 1));
											}
										}

										// A failure only logs and shows a toast; the like flag and
										// count stay unchanged.
										@Override
										public void onFailure(
												Throwable error,
												String content) {
											super.onFailure(error, content);
											Log.d("tag", "error:" + content);
											Toast.makeText(mContext,
													"点赞失败，请检查网络连接", Toast.LENGTH_SHORT)
													.show();
										}

									});
				}

			}
		});

		final List<TrendTag> mtags = vo.getTrendTagslist();

		// 赞
		if (vo.isLiked()) {
			viewHolder.imagezan.setImageResource(R.drawable.zan_sel);
		} else {
			viewHolder.imagezan.setImageResource(R.drawable.zan_nor);
		}
		// Counts of zero or below show the word 赞 instead of a number, the same placeholder the
		// like callbacks test for.
		if (vo.getLikeItCount() > 0) {
			viewHolder.textZanNumber.setText("" + vo.getLikeItCount());
		} else {
			viewHolder.textZanNumber.setText("赞");
		}

		// 内容
		if (vo.getContent() != null && vo.getContent().length() > 0) {
			viewHolder.textContent.setText(vo.getContent());
			viewHolder.textContent.setVisibility(View.VISIBLE);

		} else {
			viewHolder.textContent.setVisibility(View.GONE);
		}

		// Tags are added as new children of the tag layer. Because the row is inflated anew each
		// time, the layer starts without tags from earlier rows.
		if (null != mtags) {
			int count = mtags.size();
			for (int i = 0; i < count; i++) {
				final TrendTag mtag = mtags.get(i);
				// Type 1 is a text tag: a 13dp dot and a 30dp-high button, both placed by top and
				// left margins in the RelativeLayout. Tags of types other than 1 and 2 are
				// skipped.
				if (mtag.getType() == 1) {
					Button tv = new Button(mContext); // 文字tag
					tv.setTextColor(Color.WHITE);
					tv.setTextSize(12.0f); // 设置tag字体大小
					tv.setFocusable(false);
					tv.setText(mtag.getText());
					// Stored coordinates are converted for this screen's width, and the button's
					// top-left corner goes at (wx, hy).
					float wx = DynamicModule.getInstance().changeToShowX(
							mtag.getX(), screenWidth);// wx左上宽
					float hy = DynamicModule.getInstance().changeToShowY(
							mtag.getY(), screenWidth);// hy左上高
					ImageView image = new ImageView(mContext);
					image.setImageResource(R.drawable.spotted);
					image.setFocusable(false);
					// A default Paint measures the text, not the button's 12sp size. The width in
					// pixels, raised to at least 48, is then used as a dp amount below. A null
					// text keeps width 0.
					Paint pFont = new Paint();
					Rect rect = new Rect();
					int width = 0;
					if (mtag.getText() != null) {
						pFont.getTextBounds(mtag.getText(), 0,
								mtag.getText().length(), rect);
						width = rect.width();
						if (width <= 48) {
							width = 48;
						}
					}
					float tagWx = 0;
					float tagHy = 0;
					// The dot's spot depends on the tag's image name. For bg_tag_right it sits
					// 15dp left of and 20dp below the button corner. Otherwise it sits 18+width dp
					// to the right and 4dp up, so a width of 48 gives dip2px(66).
					if (mtag.getImageName().equals("bg_tag_right")) {
						tv.setBackgroundResource(R.drawable.tag_cus_bg);
						tagWx = wx
								- DensityUtil.dip2px(mContext, 15);// 根据宽度，计算距离
						tagHy = hy
								+ DensityUtil.dip2px(mContext, 20);// 根据宽度，计算距离
					} else {
						tv.setBackgroundResource(R.drawable.tag_cus_bg);
						tagWx = wx
								+ DensityUtil.dip2px(mContext, 18 + width);// 根据宽度，计算距离
						tagHy = hy
								- DensityUtil.dip2px(mContext, 4);
					}
					LayoutParams params1 = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					params1.height = DensityUtil.dip2px(mContext, 13);
					params1.width = DensityUtil.dip2px(mContext, 13);
					params1.setMargins((int) tagWx, (int) tagHy, 0, 0);

					LayoutParams params = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					params.height = DensityUtil.dip2px(mContext, 30);
					params.setMargins((int) wx, (int) hy, 0, 0);
					viewHolder.mRelativeLayout.addView(image, params1);
					viewHolder.mRelativeLayout.addView(tv, params);
				} else if (mtag.getType() == 2) {
					Button tv = new Button(mContext); // 文字tag
					tv.setTextColor(Color.WHITE);
					tv.setTextSize(12.0f); // 设置tag字体大小
					tv.setFocusable(false);
					tv.setText(mtag.getText());
					// Voice tags are stored scaled to the standard width, as text tags are, and are
					// mapped back to this screen's width.
					float wx = DynamicModule.getInstance().changeToShowX(
							mtag.getX(), screenWidth);
					float hy = DynamicModule.getInstance().changeToShowY(
							mtag.getY(), screenWidth);
					tv.setBackgroundResource(R.drawable.bg_tag_voice_1);
					LayoutParams params1 = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					params1.height = DensityUtil.dip2px(mContext, 65);
					params1.width = DensityUtil.dip2px(mContext, 65);
					// The 65dp button is shifted 10dp left and 65dp up from the point.
					params1.setMargins((int) wx - DensityUtil.dip2px(mContext, 10),
							(int) hy - DensityUtil.dip2px(mContext, 65), 0, 0);
					viewHolder.mRelativeLayout.addView(tv, params1);
					// Clicks on the voice tag go to VoiceTagClickListenner with the Activity and
					// the tag, so here too the context must be an Activity.
					tv.setOnClickListener(new VoiceTagClickListenner(
							(Activity) mContext, mtag));
				}
			}
		}

		return convertView;
	}

	/**
	 * Holds the views of one row; getView fills it and its click callbacks capture it.
	 */
	class ViewHolder {
		LinearLayout linearLayout;
		RelativeLayout rlPersonalName;
		LinearLayout llZan;// 赞布局
		ImageView imagezan;// 赞按钮
		RelativeLayout mRelativeLayout;// tags层容器
		ImageView imageAvatar;// 用户头像
		ImageView Sex;// 性别
		ImageView imageview;// 用户发的图片
		TextView textName;// 用户名字
		TextView textEnrollYear;//用户入学年份
		TextView textTime;// 发表时间
		TextView textZanNumber;//赞
		ImageView imgComment;//评论图片
		ImageView imgShare;//分享
		TextView textContent;
		LinearLayout llImageComment;// 评论的那张图片
	}

	/**
	 * Splits str into lines measured at text size textSize. A line closes as soon as its width
	 * reaches tvLen, so it includes the character that crossed the limit. Changes paint's text
	 * size as a side effect.
	 */
	public static String[] getLineStrs(String str, Paint paint, float tvLen,
			float textSize) {
		// The paint's size is set first so every measurement below uses textSize.
		paint.setTextSize(textSize);
		float textLen = paint.measureText(str);
		// Slots are estimated with 1.5 times headroom, at least one, then trimmed to the lines used:
		// textLen 300 and tvLen 100 give 5 slots. An empty str gives one empty line.
		int line = Math.max(1, (int) Math.ceil(1.5 * textLen / tvLen));
		String[] mSplitTextParts = new String[line];
		int k = 0;
		int j = 0;
		// i runs one past the last index so that the final pass can flush the remaining text. Each
		// step measures the span from the current line start k up to i.
		for (int i = 0; i <= str.length(); i++) {
			float mesureLength = paint.measureText(str, k, i);
			// When the span reaches tvLen, str[k,i) closes a line and i starts the next one. The i
			// < length test leaves the end of the string to the flush below.
			if (mesureLength >= tvLen && i < str.length()) {
				String newText = str.substring(k, i);
				mSplitTextParts[j++] = newText;
				k = i;
			}
			if (i == str.length()) {
				mSplitTextParts[j++] = str.substring(k, i);
				// The array is trimmed to the j lines written, so callers get no null slots.
				mSplitTextParts = Arrays.copyOf(mSplitTextParts, j);
				return mSplitTextParts;
			}
		}
		return null;
	}
}
