/*
 * Shows one event handed over in the launching Intent: its title, time, address, text, creator,
 * participant avatars and an image pager. onCreate reads the Intent extras and calls initView,
 * which binds the views and starts several EventApiClient requests. Their callbacks replace the
 * creator, the participant list, the image list and the event itself, then notify the matching
 * adapter. The joined flag, set from the event or by a successful join, decides whether the join
 * button joins or opens the group chat, and onBackPressed reports it back to the caller. The menu
 * shares the event to WeChat friends or to the timeline.
 */
package com.valnonor.haihai.activity.event;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valnonor.haihai.R;
import com.valnonor.haihai.activity.BaseActivity;
import com.valnonor.haihai.activity.FullScreenViewActivity;
import com.valnonor.haihai.activity.PersonalActivity;
import com.valnonor.haihai.activity.my.MyDoingsActivity;
import com.valnonor.haihai.adapter.CustomPagerAdapter;
import com.valnonor.haihai.adapter.UserAvatarAdapter;
import com.valnonor.haihai.data.Event;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.hx.ChatActivity;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.EventApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.util.DateUtils;
import com.valnonor.haihai.util.IConstants;
import com.valnonor.haihai.util.JsonHelper;
import com.valnonor.haihai.util.media.ImageViewUtils;
import com.valnonor.haihai.widget.HorizontalListView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventDetailActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * Starts as the Intent's Event; getEventDetail later replaces it with the server copy, so
	 * onClick and shareToWx read whichever is current.
	 */
	private Event event;
	private UserAvatarAdapter mAdapter;
	private HorizontalListView listview;
	private CustomPagerAdapter mCustomPagerAdapter;
	private ImageViewUtils imageViewUtils=new ImageViewUtils();
	private ViewPager mViewPager;
	private ImageView avatar;
	/**
	 * Null until the Intent's event carries a creator or getEventCreator returns one; every use
	 * checks for null first.
	 */
	private User creator=null;
	private Button btnJoin;
	private boolean fromTimeline=false;
	/**
	 * Handed to CustomPagerAdapter in initView and changed in place afterwards, each change
	 * followed by notifyDataSetChanged; it holds either one type placeholder or the server's image
	 * entries.
	 */
	protected List<String> images=new ArrayList<String>();
	private TextView tvTitle,tvGroupCount,enrollYear;
	private RelativeLayout rlName,rlMore;
	private TextView tvMore;
	private TextView name;
	private TextView time;
	private TextView addresss;
	private TextView message;
	/**
	 * Created in initView and handed to UserAvatarAdapter; onItemClick reads it by the clicked
	 * position, so its order must match the adapter's.
	 */
	private List<User> users=null;
	/**
	 * True when the Intent's event has getJoined() == 1 or after join succeeds; it picks the join
	 * button's action and the result sent back.
	 */
	private boolean joined=false;
	private static String TAG="HAIHAIEventDetailActivity";
	private IWXAPI api;
	/**
	 * Values of the "result" extra set by onBackPressed: YES when joined, NO otherwise.
	 */
	public static final String DETAIL_EVENT_JIARU_YES="11";
	public static final String DETAIL_EVENT_JIARU_NO="10";
	private ActionBar actionBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActionBar returns null when the window has no action bar, so this screen needs a
        // theme that provides one.
        actionBar=getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        setContentView(R.layout.activity_event_detail);
        api = WXAPIFactory.createWXAPI(this, IConstants.APP_ID);
		Intent intent = getIntent();
		// The "event" extra is required, because the next lines call its getters without a null
		// check.
		event=(Event) intent.getSerializableExtra("event");
		fromTimeline= intent.getBooleanExtra("fromTimeline", false);
		creator=event.getCreator();
		// Only the value 1 counts as joined; any other value leaves joined false.
		if(event.getJoined()==1){
			joined=true;
		}
		// The creator is fetched only when the passed event lacks one; its callback fills the
		// views through updateCreatorInfo.
		if(creator==null){
			getEventCreator(event.getId());
		}
		initView();
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	Log.d(TAG+"menu","create");
		getMenuInflater().inflate(R.menu.trend_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home goes through onBackPressed so that the up button also returns the joined result.
		switch(item.getItemId()){
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.action_share_friends:
				shareToWx(0);
				break;
			case R.id.action_share_circle:
				shareToWx(1);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 分享
	 * @param chooseIndex
	 *            1 微信朋友圈，其他 微信好友
	 */
	private void shareToWx(int chooseIndex) {
		WXWebpageObject webpage = new WXWebpageObject();
		// The shared link is the event's first image entry, or an empty string when the image list
		// is null.
		webpage.webpageUrl = event.getImages() != null ? event.getImages().get(0) : "";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = event.getTitle();
		msg.description = event.getMessage();
		// The thumbnail is always the bundled hi2 drawable, JPEG-compressed at quality 80, never
		// an event image.
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.hi2);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		msg.thumbData = baos.toByteArray();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Makes the request's transaction string unique per send; see buildTransaction.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// chooseIndex 1 posts to the timeline and any other value to a single chat; the menu
		// passes 0 for friends and 1 for the circle.
		req.scene = chooseIndex == 1 ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
	
	/**
	 * Appends the current millisecond count to type; for example "webpage" at 12345 ms gives
	 * "webpage12345", and a null type gives "12345".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
    /**
     * Binds every view and listener, fills them from the current event and creator, then starts
     * the participant, detail and group requests.
     */
    @SuppressLint("SimpleDateFormat")
	private void initView(){
    	avatar = (ImageView) findViewById(R.id.imageAvatar);
    	btnJoin=(Button) findViewById(R.id.btn_join);
    	// joined is set in onCreate before initView runs, so the button starts in the right mode.
    	if(joined){
    		btnJoin.setText("参加群聊");
    	}
    	tvTitle=(TextView) findViewById(R.id.tv_title);
    	tvGroupCount=(TextView) findViewById(R.id.tv_group_count);
    	rlName=(RelativeLayout) findViewById(R.id.rl_personal_name);
    	rlName.setOnClickListener(this);
    	rlMore=(RelativeLayout) findViewById(R.id.rl_more);
    	tvMore=(TextView) findViewById(R.id.tv_more);
    	rlMore.setOnClickListener(this);
	    name = (TextView) findViewById(R.id.text_name);
	    enrollYear=(TextView) findViewById(R.id.tv_enroll_year);
	    time = (TextView) findViewById(R.id.time);
	    addresss = (TextView) findViewById(R.id.address);
	    message = (TextView) findViewById(R.id.message);
	    listview=(HorizontalListView) findViewById(R.id.hlistview);
	    listview.setOnItemClickListener(this);
	    users=new ArrayList<User>();
		mAdapter=new UserAvatarAdapter(users,this);
		listview.setAdapter(mAdapter);
		
		// With no creator yet, name, year and avatar stay empty until updateCreatorInfo runs.
		if(creator!=null){
			name.setText(creator.getUsername());
			enrollYear.setText(creator.getUniversityName()+" "+creator.getEnrollYear()+" 级");
			imageViewUtils.displayCircleImage(this, creator.getAvatar(), avatar);
		}
		Log.d("tag7",joined+"");
		actionBar.setTitle(event.getTitle());
		// Event types are 1-based: type 3 reads ACTIVITYCATEGORY[2]. A type of 0 or above the
		// array's length throws.
		tvMore.setText("更多·"+IConstants.ACTIVITYCATEGORY[event.getType()-1]);
		// 按活动类型添加默认图片
		switch(event.getType()){
		// Each placeholder is the text "ID" followed by the drawable's resource id. Types outside
		// 1 to 8 add nothing, so the pager stays empty until getEventDetail brings images.
		case 1:images.add("ID" + R.drawable.img_1);break;
		case 2:images.add("ID" + R.drawable.img_2);break;
		case 3:images.add("ID" + R.drawable.img_3);break;
		case 4:images.add("ID" + R.drawable.img_4);break;
		case 5:images.add("ID" + R.drawable.img_5);break;
		case 6:images.add("ID" + R.drawable.img_6);break;
		case 7:images.add("ID" + R.drawable.img_7);break;
		case 8:images.add("ID" + R.drawable.img_8);break;
		}
		mCustomPagerAdapter=new CustomPagerAdapter(this,images);
		mViewPager=(ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mCustomPagerAdapter);
		mViewPager.setOnClickListener(this);
		// beginTime is read as epoch milliseconds by new Date; the pattern prints year, month, day
		// and hour:minute with Chinese unit characters.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		time.setText(DateUtils.getDateString(sdf, new Date(event.getBeginTime())));
		addresss.setText(event.getAddress());
		tvTitle.setText(event.getTitle());
		message.setText(event.getMessage());
		avatar.setOnClickListener(this);
		// The three requests start independently and their responses may come back in any order.
		getEventUsers(event.getId());
		getEventDetail(event.getId());
		getEventGroup(event.getImGroupId());
    }
    private void getEventGroup(final String imGroupId) {
		//根据环信群组id获取活动
		EventApiClient.getInstance().getEventById(imGroupId,UserModule.getInstance().getSharedUserToken(this),new AsyncHttpResponseHandler() {
			@Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Log.d(TAG+"getEventGroup","onSuccess"+content);
                // The parsed result is only logged; no field or view is changed by this response.
                DataJsonResult<JSONObject> dataJsonResult=JsonHelper.parseDataJson(content);
                if(dataJsonResult.getCode().equals("200")){
                    Log.d("tag2","null");
                	if(dataJsonResult.getData()==null){
                		Log.d("tag1","null");
                	}
                }
                
        		
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
        		Log.d("tag","error"+content);
            }

        });
	}
    
	/**
	 * Loads the creator by event id. Only HTTP 200 with non-null data replaces creator; otherwise
	 * the views stay as initView left them.
	 */
	private void getEventCreator(String id){
		EventApiClient.getInstance().getEventCreator(id,UserModule.getInstance().getSharedUserToken(this),true, new AsyncHttpResponseHandler() {
			@Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
        		if(statusCode==200){
        			DataJsonResult<JSONObject> dataJsonResult=JsonHelper.parseDataJson(content);
        			JSONObject data = dataJsonResult.getData();
        			if(data!=null){
        				creator=JSON.parseObject(data.toJSONString(), User.class);
        				updateCreatorInfo();
        			}
        		}
                
        		
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
        		Log.d("tag8","onFailure"+content);
            }

        });
	}
    /**
     * Repeats initView's creator binding for a creator that arrives later; it does nothing while
     * creator is null.
     */
    protected void updateCreatorInfo() {
		if(creator!=null){
			name.setText(creator.getUsername());
			enrollYear.setText(creator.getUniversityName()+" "+creator.getEnrollYear()+" 级");
			imageViewUtils.displayCircleImage(this, creator.getAvatar(), avatar);
		}
	}
	/**
	 * Loads the participants and rebuilds users from the response's data array; join calls it
	 * again after a successful join.
	 */
	private void getEventUsers(String id){
		EventApiClient.getInstance().getEventUsers(id,UserModule.getInstance().getSharedUserToken(this),true, new AsyncHttpResponseHandler() {
			@Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
        		if(statusCode==200){
        			DataJsonResult<JSONArray> dataJsonResult=JsonHelper.parseDataJson(content);
        			JSONArray data = dataJsonResult.getData();
        			if(data!=null){
        				// Clearing first keeps a repeat call after join from listing people twice.
        				users.clear();
        				int count=data.size();
        				// The count is the array size: three entries show "共有3人参加".
        				tvGroupCount.setText("共有"+count+"人参加");
        				for(int i=0;i<count;i++){
        					JSONObject json=data.getJSONObject(i);
        					User tdata=JSON.parseObject(json.toJSONString(), User.class);
        					users.add(tdata);
        					mAdapter.notifyDataSetChanged();
        				}
        			}
        		}
                
        		
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
        		Log.d("tag9","onFailure"+content);
            }

        });
	}
	/**
	 * Expects data to hold an "event" object and swaps the whole event field for it, so later chat
	 * and share actions use the server's values.
	 */
	private void getEventDetail(String id){
		EventApiClient.getInstance().getEventDetail(id,UserModule.getInstance().getSharedUserToken(this),new AsyncHttpResponseHandler() {
			@Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Log.d(TAG+"getEventDetail","onSuccess"+content);
        		if(statusCode==200){
        			DataJsonResult<JSONObject> dataJsonResult=JsonHelper.parseDataJson(content);
        			JSONObject data = dataJsonResult.getData();
        			if(data!=null){
        				event=JSON.parseObject(data.getJSONObject("event").toJSONString(), Event.class);
        				// Images change only when the server list is non-null; otherwise the type
        				// placeholder stays.
        				if(event.getImages()!=null){
        					images.clear();
        					
        					for(String val:event.getImages()){
        						Log.d("tag10",val);
        						images.add(val);
        					}
        					
        					mCustomPagerAdapter.notifyDataSetChanged();
        				}
        			}
        		}
                
        		
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Log.d(TAG+"getEventDetail","onFailure"+content);
        		
            }

        });
		}
	
	private void join(String id){
		// Sends the stored user id and token for this event.
		EventApiClient.getInstance().jiaruEvent(id,UserModule.getInstance().getSharedUserToken(this),true,UserModule.getInstance().getSharedUserId(this), new AsyncHttpResponseHandler() {
			@Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
        		Log.d("tag1","onSuccess"+content);
        		// Success needs both HTTP 200 and a body code of "200"; any other reply leaves
        		// joined false and the button unchanged.
        		if(statusCode==200){
        			DataJsonResult<JSONObject> dataJsonResult=JsonHelper.parseDataJson(content);
        			if(dataJsonResult.getCode().equals("200")){
        				joined=true;
        				// Reloads participants so the new member and the new count appear.
        				getEventUsers(id);
        				btnJoin.setText("参加群聊");
        			}
        		}
                
        		
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Log.d("tag2","onFailure"+content);
        		
            }

        });
	}
	@Override
	public void onClick(View v) {
		Log.d("tag3",v.getId()+"");
		switch(v.getId()){
		case R.id.pager:
			Log.d("tag6",v.getId()+"");
			Intent intent = new Intent(this, FullScreenViewActivity.class);
			// The array is sized to the list, so toArray fills it and returns it as the "images"
			// extra.
			String[] imageUrls = new String[images.size()];
			intent.putExtra("images", images.toArray(imageUrls));
			startActivity(intent);
			break;
		case R.id.rl_personal_name:
			// Taps on the creator row are ignored until a creator is known.
			if(creator!=null){
				Intent intent1 = new Intent(this, PersonalActivity.class);
				intent1.putExtra("user", creator);
				startActivity(intent1);
			}
			break;
		case R.id.rl_more:
			Intent intent1 = new Intent(this, MyDoingsActivity.class);
			// MyDoingsActivity receives the event's type under "filterType".
			intent1.putExtra("filterType", event.getType());
			startActivity(intent1);
			break;
			
			//参加或是群聊
		case R.id.btn_join:
			// Opens the group chat by the event's IM group id; until joined, the button sends a
			// join request instead.
			if(joined){
				Intent intent2 = new Intent(this, ChatActivity.class);
		        intent2.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
		        intent2.putExtra("groupImId", event.getImGroupId());
		        intent2.putExtra("eventId", event.getId());
		        Log.d("groupImId", event.getImGroupId());
		        startActivity(intent2);
			}else{
				// The request runs asynchronously; joined and the button text change only in its
				// success callback.
				join(event.getId());
			}
			break;
			
		case R.id.imageAvatar:
			if(creator!=null){
				Intent intent2 = new Intent(this, PersonalActivity.class);
				intent2.putExtra("user", creator);
				startActivity(intent2);
			}
				break;	
		}
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View itemView, int pos, long id) {
			
			// pos comes from the HorizontalListView and is used directly as an index into users.
			User user = users.get(pos);
			Intent intent = new Intent(this, PersonalActivity.class);
			intent.putExtra("user", user);
			startActivity(intent);
	}
    @Override
	public void onBackPressed() {
		Intent intent = new Intent();
		if(joined){
			intent.putExtra("result", DETAIL_EVENT_JIARU_YES);
			
		}else{
			intent.putExtra("result", DETAIL_EVENT_JIARU_NO);
		}
		// The result code is always RESULT_OK, and only the "result" extra tells joined from not
		// joined.
		setResult(RESULT_OK, intent);
		// Finishing directly, without calling super.onBackPressed, leaves the caller's result as
		// the intent built here.
		finish();
	}
}
