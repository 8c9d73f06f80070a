/*
 * Shows one trend and its comments in a single list: row 0 is the trend, and row n for n ≥ 1 is
 * comment n-1. The trend row shows the author, a square image sized to the screen width with text
 * and voice tags placed over it, and a follow button. The button's state comes from getUser and is
 * toggled through follow and unfollow calls to UserApiClient. Those calls share the following
 * field, which decides what the next tap does. Comment rows show the commenter, an optional reply
 * target and the text, and getLineStrs is a standalone helper that splits text into width-sized
 * pieces.
 */
package com.valnonor.haihai.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valnonor.haihai.R;
import com.valnonor.haihai.activity.PersonalActivity;
import com.valnonor.haihai.activity.trend.VoiceTagClickListenner;
import com.valnonor.haihai.data.Comment;
import com.valnonor.haihai.data.Trend;
import com.valnonor.haihai.data.TrendTag;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.UserApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.module.DynamicModule;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.util.DateUtils;
import com.valnonor.haihai.util.DensityUtil;
import com.valnonor.haihai.util.JsonHelper;
import com.valnonor.haihai.util.media.ImageViewUtils;
import com.valnonor.haihai.widget.PasteEditText;

import java.util.Arrays;
import java.util.List;

public class TrendDetailAdapter extends BaseAdapter{
	
	Context mContext;
	List<Comment> mcomments;
	private final LayoutInflater mInflater;
	private int screenWidth;
	ImageViewUtils imageViewHelper = new ImageViewUtils();
	/**
	 * This edit box is owned by the caller, and tapping the trend image only changes its hint.
	 */
	private PasteEditText mEditTextContent;
	/**
	 * Holds the trend shown in row 0. getView dereferences it, so it must be non-null before the
	 * list is drawn.
	 */
	private Trend vos;
	/**
	 * True when the viewer is taken to follow the trend's author. It is set from the getUser
	 * response and after a successful follow or unfollow, and the follow button reads it to choose
	 * the next call. It starts false, so a tap made before getUser answers tries to follow.
	 */
	private boolean following;
	
	/**
	 * The context must be an Activity because the display width is read here. That width later
	 * serves as the side of the square image and of the tag layer.
	 */
	public TrendDetailAdapter(Context context, List<Comment> brandVos,Trend mtrend,PasteEditText editTextContent) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mcomments = brandVos;
		mEditTextContent = editTextContent;
		vos=mtrend;
		DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
	}
	
	/**
	 * Replaces the trend for row 0, and rows already built keep the old trend until the list
	 * rebuilds them.
	 */
	public void setTrend(Trend mtrend) {
		vos = mtrend;
	}
	
	@Override
	public int getCount() {
		// Adds one row for the trend header, so a null or empty comment list still gives exactly
		// one row. For example, 3 comments give a count of 4.
		if(mcomments!=null){
			return mcomments.size()+1;
		}else 
			return 1;
	}

	@Override
	public Object getItem(int position) {
		// Row 0 maps to the trend and the other rows shift down by one, so position 2 returns
		// comment index 1.
		if (position == 0) {
        	return vos;
		} else {
			if(mcomments != null){
				return mcomments.get(position - 1);
			}
			else
				return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder is made on each call, and the click and network callbacks below capture it,
		// so those callbacks update the views of this particular row.
		final ViewHolder viewHolder = new ViewHolder();
		if(position == 0){
			Trend vo = vos;
			final User user = vo.getSimpleUser();
			// Gets the current user's id, which is compared with the author's id below to hide the
			// follow button on the user's own trend.
			String userid=UserModule.getInstance().getUser(mContext).getId();
			convertView = mInflater.inflate(R.layout.listitem_trend_detail,
					null);
			viewHolder.imageAvatar = (ImageView) convertView
					.findViewById(R.id.imageAvatar);
			viewHolder.imageAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PersonalActivity.class);
					// Passes the author to PersonalActivity under the "user" extra.
					intent.putExtra("user", user);
					mContext.startActivity(intent);
				}
			});
			viewHolder.imageview = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.textName = (TextView) convertView.findViewById(R.id.text_name);
			viewHolder.textTime = (TextView) convertView
					.findViewById(R.id.text_time);
			viewHolder.textContent = (TextView) convertView.findViewById(R.id.content);
			viewHolder.Sex=(ImageView)convertView.findViewById(R.id.iv_sex);
			// The response handler writes to viewHolder.ivAttention, which is only assigned
			// further down in this method, so that field must be set before the response is
			// handled.
			getUser(viewHolder,user.getId());
			
			// The image and the tag layer are both forced square at the screen width. This is the
			// same width passed to changeToShowX and changeToShowY, so tag points land on the
			// image.
			viewHolder.imageview.getLayoutParams().height = screenWidth;
			viewHolder.imageview.getLayoutParams().width = screenWidth;		
			imageViewHelper.displayImage(mContext, vo.getImage(), viewHolder.imageview);

			viewHolder.imageview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mEditTextContent.setHint("添加评论");
				}
			});
			imageViewHelper.displayCircleImage(mContext, vo.getSimpleUser().getAvatar(), viewHolder.imageAvatar);
			// Any gender value other than "M" shows the female icon.
			if(vo.getSimpleUser().getGender().equals("M")){
				viewHolder.Sex.setImageResource(R.drawable.dyn_sex_male);
			}else{
				viewHolder.Sex.setImageResource(R.drawable.dyn_sex_female);
			}
			viewHolder.textName.setText(vo.getSimpleUser().getUsername());
			viewHolder.textTime.setText(DateUtils.getTimeAgo(vo.getCreatedAt()));
			viewHolder.mRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.lineartags);
			
			viewHolder.mRelativeLayout.getLayoutParams().height = screenWidth;
			viewHolder.mRelativeLayout.getLayoutParams().width = screenWidth;
			viewHolder.ivAttention = (ImageView) convertView.findViewById(R.id.iv_attention);
			// Hides the button only, and its click listener is still attached below.
			if(userid.equals(user.getId())){
				viewHolder.ivAttention.setVisibility(View.GONE);
			}
			viewHolder.ivAttention.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads following at tap time, so the choice reflects the latest server answer
					// from getUser, follow or unfollow.
					if(!following){
						follow(user.getId());
					}else{
						unfollow(user.getId());
					}
				}
				//取关
				private void unfollow(String id) {
					UserApiClient.getInstance().unfollow(UserModule.getInstance().getSharedUserToken(mContext), id, new AsyncHttpResponseHandler(){
						
						public void onSuccess(int statusCode, String content) {
							super.onSuccess(statusCode, content);
							Log.d("tag", "onSuccess"+content);
							// Only a 200 response whose data is true clears following and restores
							// the follow icon. Any other answer leaves the state and the icon
							// unchanged, and a failure is only logged.
							if(statusCode == 200){
								DataJsonResult<Boolean> dataJsonResult = JsonHelper.parseDataJson(content);
								Boolean data = dataJsonResult.getData();
								if(data !=null && data){
									following = false;
									viewHolder.ivAttention.setImageResource(R.drawable.follow);
								}
							}
						}
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							Log.d("tag", "onFailure"+content);
						}
						
					});
				}
				
				//关注
				private void follow(String id) {
					UserApiClient.getInstance().follow(UserModule.getInstance().getSharedUserToken(mContext), id, new AsyncHttpResponseHandler(){
						
						public void onSuccess(int statusCode, String content) {
							super.onSuccess(statusCode, content);
							Log.d("tag", "onSuccess"+content);
							// Works like unfollow in reverse: a 200 response with data true sets
							// following and shows the followed icon.
							if(statusCode == 200){
								DataJsonResult<Boolean> dataJsonResult = JsonHelper.parseDataJson(content);
								Boolean data = dataJsonResult.getData();
								if(data !=null && data){
									following = true;
									viewHolder.ivAttention.setImageResource(R.drawable.followed);
								}
							}
						}
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							Log.d("tag", "onFailure"+content);
						}
						
					});
				}
			});
			List<TrendTag> mtags = vo.getTrendTagslist();
			// Null or empty content hides the caption view.
			if(vo.getContent()!=null && vo.getContent().length()>0){
				viewHolder.textContent.setText(vo.getContent());
				viewHolder.textContent.setVisibility(View.VISIBLE);
			}else{
				viewHolder.textContent.setVisibility(View.GONE);
			}
			// Tags are drawn only when the list is non-null. Type 1 is a text tag with a marker
			// dot, type 2 is a voice bubble, and tags of any other type are skipped.
			if(mtags!=null) {
				int count = mtags.size();
				for(int i=0;i<count;i++){
					final TrendTag mtag = mtags.get(i);
					if(mtag.getType() == 1){
						Button tv = new Button(mContext);
						tv.setTextColor(Color.WHITE);
						tv.setTextSize(12.0f);
						tv.setText(mtag.getText());
						// Tag coordinates are stored relative to a standard width and mapped to
						// this screen's width. The button's top-left corner is placed at the
						// mapped point.
						float x = DynamicModule.getInstance().changeToShowX(mtag.getX(), screenWidth);
						float y = DynamicModule.getInstance().changeToShowY(mtag.getY(), screenWidth);
						Log.d("xy", "x="+x+"y="+y);
						ImageView image = new ImageView(mContext);
						image.setImageResource(R.drawable.spotted);

						// 确定text的坐标
						float x1;
						float y1;
						int widthtext=0;
						Paint pFont = new Paint();
						Rect rect = new Rect();
						if(mtag.getText() !=null){
							// Measures with a default Paint rather than the button's 12 sp font,
							// then raises the width to at least 48. For example, a measured 30
							// becomes 48, and a null text leaves the width at 0.
							pFont.getTextBounds(mtag.getText(), 0, mtag.getText().length(), rect);
							widthtext = rect.width();
							widthtext = widthtext > 48 ? widthtext : 48;
						}
						
						// Tags whose image name is bg_tag_right get their dot 15 dp left of and 20
						// dp below the text point. Every other tag gets its dot 18 + widthtext dp
						// to the right and 4 dp above, so with widthtext 48 the dot sits 66 dp to
						// the right. Both branches use the same background.
						if(mtag.getImageName().equals("bg_tag_right")){
							tv.setBackgroundResource(R.drawable.tag_cus_bg);
							x1 = x - DensityUtil.dip2px(mContext, 15);
							y1 = y + DensityUtil.dip2px(mContext, 20);
						}else {
							tv.setBackgroundResource(R.drawable.tag_cus_bg);
							x1=x+DensityUtil.dip2px(mContext,18+widthtext);
							y1=y-DensityUtil.dip2px(mContext,4);
						}
						RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						// The dot is a fixed 10 by 10 dp image whose top-left corner is placed at
						// (x1, y1) through its margins.
						params1.height = DensityUtil.dip2px(mContext, 10);
						params1.width = DensityUtil.dip2px(mContext, 10);
						
						Log.d("x1y1", "x1="+x1+"y1="+y1);
						params1.setMargins((int) x1, (int) y1, 0, 0);
						viewHolder.mRelativeLayout.setFocusable(false);
						// Views are added to the tag layer each time row 0 is built. Since the row
						// was just inflated, the layer starts with none of them.
						viewHolder.mRelativeLayout.addView(image, params1);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						// Text tag buttons are 30 dp tall and as wide as their content.
						params.height = DensityUtil.dip2px(mContext, 30);
						params.setMargins((int) x, (int) y, 0, 0);
						viewHolder.mRelativeLayout.addView(tv, params);
						viewHolder.mRelativeLayout.setFocusable(false);
					}else if(mtag.getType() == 2){
						Button tv = new Button(mContext);
						tv.setTextColor(Color.WHITE);
						tv.setTextSize(12.0f);
						tv.setText(mtag.getText());
						// Voice tags are stored scaled to the standard width, as text tags are, and
						// are mapped back to this screen's width.
						float x = DynamicModule.getInstance().changeToShowX(mtag.getX(), screenWidth);
						float y = DynamicModule.getInstance().changeToShowY(mtag.getY(), screenWidth);
						tv.setBackgroundResource(R.drawable.bg_tag_voice_1);
					
						RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						params1.height = DensityUtil.dip2px(mContext, 65);
						params1.width = DensityUtil.dip2px(mContext, 65);
						// The voice bubble is 65 dp square and sits 65 dp above the point.
						params1.setMargins((int) x,
								(int) y - DensityUtil.dip2px(mContext, 65), 0, 0);
						viewHolder.mRelativeLayout.addView(tv, params1);
						viewHolder.mRelativeLayout.setFocusable(false);
						// Tapping a voice bubble hands the tag to VoiceTagClickListenner, for
						// which the context is cast to Activity.
						tv.setOnClickListener(new VoiceTagClickListenner(
								(Activity)mContext, mtag));
					}
				}
			}
			return convertView;
		}else{
			// Comment rows are inflated fresh on each call and use local views rather than the
			// holder.
			convertView = mInflater.inflate(R.layout.listviewitem_comments, null);
			// The position here is at least 1, so getItem returns comment position - 1.
			final Comment comment = (Comment) getItem(position);
			ImageView avater = (ImageView) convertView
					.findViewById(R.id.avatar);
			TextView textName = (TextView) convertView.findViewById(R.id.name);
			TextView textMessage = (TextView) convertView.findViewById(R.id.message);
			TextView textTime = (TextView) convertView.findViewById(R.id.time);
			imageViewHelper.displayCircleImage(mContext, comment.getUser().getAvatar(), avater);
			// Tapping the avatar opens PersonalActivity with this comment's user, the same way the
			// header avatar opens it with the author.
			avater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PersonalActivity.class);
				intent.putExtra("user", comment.getUser());
				mContext.startActivity(intent);
			}
		});
			
			// Text is appended rather than set. This builds "name 回复 target : " or "name : " in
			// one view and only works because the row was just inflated empty.
			// A non-empty reply-to id means this comment answers someone, so both names are shown.
			if(comment.getReplyToId()!=null && comment.getReplyToId().length()>0){
				SpannableString spanString = new SpannableString(comment.getCommenterName());
				ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#01579b"));
				spanString.setSpan(span, 0, comment.getCommenterName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textName.append(spanString);
				
				SpannableString spanString1 = new SpannableString(" 回复 ");
				ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#000000"));
				spanString1.setSpan(span1, 0, " 回复 ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textName.append(spanString1);
				
				SpannableString spanString2 = new SpannableString(comment.getReplyToName() +" : ");
				ForegroundColorSpan span2 = new ForegroundColorSpan(Color.parseColor("#01579b"));
				spanString2.setSpan(span2, 0, (comment.getReplyToName()+" : ").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textName.append(spanString2);
			}
			else{
				SpannableString spanString = new SpannableString(comment.getCommenterName());
				ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#01579b"));
				spanString.setSpan(span, 0, comment.getCommenterName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textName.append(spanString);
				
				SpannableString spanString1 = new SpannableString(" : ");
				ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#000000"));
				spanString1.setSpan(span1, 0, " : ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textName.append(spanString1);
			}
			
			// The comment text goes into the message view in black, appended after nothing because
			// the row is new.
			SpannableString mspanString = new SpannableString(comment.getContent());
			ForegroundColorSpan mspan = new ForegroundColorSpan(Color.parseColor("#000000"));
			mspanString.setSpan(mspan, 0, (comment.getContent()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textMessage.append(mspanString);
			textTime.setText(DateUtils.getTimeAgo(comment.getCreatedAt()));
		}
		return convertView;
	}
	
	class ViewHolder {
        ImageView imageAvatar;
        ImageView imageview;
        ImageView ivAttention;
        ImageView Sex;
        RelativeLayout mRelativeLayout;
        TextView textName;
        TextView textContent;
        TextView textTime;
    }
	
	/**
	 * Fetches the author's profile with the shared user token and reads the follow state from
	 * followRelation on a 200 response with data. Values 1 and 3 count as following, and any other
	 * value counts as not following, including a missing field, which fastjson's getIntValue reads
	 * as 0. Both cases also set the button icon. A failure is only logged, so following keeps its
	 * previous value.
	 */
	public void getUser(final ViewHolder viewHolder,String id){
		UserApiClient.getInstance().getUserById(UserModule.getInstance().getSharedUserToken(mContext),id, new AsyncHttpResponseHandler(){
			
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Log.d("tag", "onSuccess"+content);
				if(statusCode == 200){
					DataJsonResult<JSONObject> dataJsonResult = JsonHelper.parseDataJson(content);
					JSONObject data = dataJsonResult.getData();
					if(data != null){
						int followRelation = data.getIntValue("followRelation");
						if(followRelation == 1 || followRelation == 3){
							following = true;
							viewHolder.ivAttention.setImageResource(R.drawable.followed);
						}else{
							following = false;
							viewHolder.ivAttention.setImageResource(R.drawable.follow);
						}
					}
				}
			}
			
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.d("tag", "onFailure"+content);
			}
			
		});
	}
	
	/**
	 * Splits content into consecutive pieces for a given width, after setting the paint's text
	 * size, which changes the caller's paint. A piece ends at the first character that brings its
	 * measured width to width or more, so every piece but the last is at least width wide. For
	 * example, "abcdef" with each character 10 wide and width 25 gives "abc" (30 wide) and "def".
	 * Empty content yields a single empty piece.
	 */
	public static String[] getLineStrs(String content,Paint paint,float width,float textsize){
		paint.setTextSize(textsize);
		String[] mSplitTextParts;
		// The array holds 1.5 times the line count that the total width alone would need, leaving
		// room for pieces that overshoot, and at least one slot. For example, total 300 and width
		// 100 gives 5 slots.
		int line= Math.max(1, (int) Math.ceil(1.5 * paint.measureText(content) / width));
		int item=0;
		int start=0;
		mSplitTextParts = new String[line];
		for (int index = 0; index <= content.length(); index++) {
	            float measureLength = paint.measureText(content, start, index);
	            // The index < length test leaves the final stretch to the branch below. Without
	            // it, text that ends exactly at a cut would gain an extra empty last piece.
	            if (measureLength >= width && index < content.length()){
	                   mSplitTextParts[item]= content.substring(start, index);
	                start=index;
	                item++;
	            }
	            
	            // The rest of the text, even when it fills the width, is the last piece.
	            if(index==content.length()){
	               mSplitTextParts[item]= content.substring(start, index);
	                break;
	            }
	    			
	        }
		// Trims the unused slots, since item + 1 is the number of pieces filled, counting the last
		// one.
		String[] subString = Arrays.copyOf(mSplitTextParts,item + 1);

		return subString;
	}
}
