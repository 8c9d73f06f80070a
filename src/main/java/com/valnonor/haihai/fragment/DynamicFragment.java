/*
 * Shows a paged feed of trends that the user can pull down to refresh or pull up to extend,
 * filtered by a gender choice stored through DynamicModule. onActivityCreated wires the list,
 * adapter and pull listeners, fills the list from the cached last response, then calls onMRefresh
 * for fresh data. Refresh and load-more both call getDynamic with the token, the startId cursor
 * and the filters, and they turn each returned item into a Trend with its user, tags and comments
 * attached. A refresh also asks for new notifications and shows a counter banner, and a posted
 * refreshDynamicListEvent triggers a refresh too.
 */
package com.valnonor.haihai.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valnonor.haihai.R;
import com.valnonor.haihai.activity.MainActivity;
import com.valnonor.haihai.activity.NotifyActivity;
import com.valnonor.haihai.activity.base.EventBusFragment;
import com.valnonor.haihai.activity.trend.TrendDetailActivity;
import com.valnonor.haihai.adapter.TrendListAdapter;
import com.valnonor.haihai.data.Comment;
import com.valnonor.haihai.data.Trend;
import com.valnonor.haihai.data.TrendTag;
import com.valnonor.haihai.data.User;
import com.valnonor.haihai.lib.http.asynchronousHttp.AsyncHttpResponseHandler;
import com.valnonor.haihai.lib.http.client.DynamicApiClient;
import com.valnonor.haihai.lib.http.client.result.DataJsonResult;
import com.valnonor.haihai.module.DynamicModule;
import com.valnonor.haihai.module.UserModule;
import com.valnonor.haihai.module.event.refreshDynamicListEvent;
import com.valnonor.haihai.util.JsonHelper;
import com.valnonor.haihai.util.media.ImageDialogUtils;
import com.valnonor.haihai.widget.xListview.XListView;

import java.util.ArrayList;
import java.util.List;


/**
 * 动态列表Fragment
 *
 */
public class DynamicFragment extends EventBusFragment {

    private static final String TAG = "HaiHaiDynamicFragment";
    private XListView dynamicListView;
    /**
     * Shared by reference with the adapter built in onActivityCreated, so each change reaches the
     * screen only after notifyDataSetChanged.
     */
    List<Trend> list = new ArrayList<Trend>();
    TrendListAdapter adapter;
    User user;
    private ImageView imagePublish;
    private ImageView imageSelected;
    /**
     * Paging cursor: an empty string asks for the first page, otherwise it holds the id of the
     * last trend appended, which load-more sends so the server continues after it.
     */
    String startId;
    /**
     * Both filters are reloaded by getChose, which turns null into "", so requests never carry a
     * null filter; "" means no filter.
     */
    String filterUniveristy;
    String filterGender;
    /**
     * Checked row of the filter dialog: 0 for "M", 1 for "F", 2 for anything else, set by
     * getChose.
     */
    private int chooseItem;
    /**
     * Unread notification count for the banner; it grows with every successful loadNewNotify and
     * goes back to 0 only when the banner is tapped.
     */
    int newCount;
    private TextView tvNewNotify;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MainActivity activity = (MainActivity) getActivity();
        // Without this call onCreateOptionsMenu and onOptionsItemSelected are not invoked for this
        // fragment.
        setHasOptionsMenu(true);
        ((MainActivity) getActivity()).setDynamicActionBar();
        // Views are only looked up here; the adapter and listeners are attached in
        // onActivityCreated, after the user is loaded.
        View v = inflater.inflate(R.layout.fragment_dynamic, container, false);
        // 获得动态列表
        dynamicListView = (XListView) v.findViewById(R.id.dynamic_listview);

        tvNewNotify = (TextView) v.findViewById(R.id.tv_new_notify);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    /**
     * ActionBar
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.dynamic_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                // Row order must match chooseItem: row 0 stores "M", row 1 "F", row 2 "".
                String[] items = {"只看男生","只看女生","看全部"};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // 设置对话框标题
                builder.setTitle("筛选你感兴趣的内容");

                // 设置单选的选单
                builder.setSingleChoiceItems(items, chooseItem, new DialogInterface.OnClickListener(){
                        //   保存当前选单，重新进入界面时默认选择
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Each branch stores the new gender first, then getChose reloads
                                // the fields and chooseItem from storage, then onMRefresh fetches
                                // the first page under the new filter.
                                DynamicModule.getInstance().setSharedfilterGender(getActivity(),"M");
                                dialog.dismiss();
                                getChose();
                                onMRefresh();
                                break;
                            case 1:
                                DynamicModule.getInstance().setSharedfilterGender(getActivity(),"F");
                                dialog.dismiss();
                                getChose();
                                onMRefresh();
                                break;
                            case 2:
                                DynamicModule.getInstance().setSharedfilterGender(getActivity(),"");
                                dialog.dismiss();
                                getChose();
                                onMRefresh();
                                break;
                        }

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            case R.id.trendpublish:
                // Opens the picture chooser, then falls into default, which only breaks.
                ImageDialogUtils.showPicChooseDialog(getActivity());
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 加载更多动态
     */
    public void onMLoadMore() {
        // Uses the user loaded in onActivityCreated, so this must not run before that method.
        DynamicApiClient.getInstance().getDynamic(user.getToken(), startId, filterGender, filterUniveristy, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Log.d(TAG, "onSuccess" + content);
                // Only status 200 is parsed; any other success code changes nothing here.
                if (statusCode == 200) {
                    DataJsonResult<JSONArray> dataJsonResult = JsonHelper
                            .parseDataJson(content);
                    JSONArray data = dataJsonResult.getData();
                    int count = data.size();
                    for (int i = 0; i < count; i++) {
                        JSONObject json = data.getJSONObject(i);
                        // liked comes from the wrapper object while the trend fields come from its
                        // "trend" child; simpleUser, tags and comments arrive as JSON text and are
                        // parsed into objects afterwards.
                        boolean liked = json.getBooleanValue("liked");
                        JSONObject trend = json.getJSONObject("trend");
                        Trend tdata = JSON.parseObject(trend.toJSONString(), Trend.class);
                        tdata.setLiked(liked);
                        String userjson = trend.getString("simpleUser");
                        User user = JSON.parseObject(userjson, User.class);
                        tdata.setSimpleUser(user);
                        List<TrendTag> tags = JSON.parseArray(tdata.getTags(), TrendTag.class);
                        // The tag list is set only when the parse yields a list.
                        if (tags != null) {
                            tdata.setTrendTagslist(tags);

                        }
                        List<Comment> mcomments = JSON.parseArray(tdata.getComments(), Comment.class);
                        if (mcomments != null) {
                            tdata.setCommentslist(mcomments);
                            int mcount = mcomments.size();
                            // Each comment carries its author as JSON text, parsed here so every
                            // Comment also holds a User object.
                            for (int j = 0; j < mcount; j++) {
                                Comment mc = mcomments.get(j);
                                String muserjson = mc.getSimpleUser();
                                User muser = JSON.parseObject(muserjson, User.class);
                                mc.setUser(muser);
                            }
                        }
                        list.add(tdata);
                        // Moves with each appended item, so after the loop it holds the last id;
                        // an empty page leaves it unchanged and the next load-more repeats the
                        // same request.
                        startId = tdata.getId();
                    }
                    // Stops both the header and footer indicators before the list repaints.
                    onLoad();
                    adapter.notifyDataSetChanged();


                }
            }

            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Log.d(TAG, "onFailure" + content);
                // The answer may come after the fragment has left its activity.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "获取数据失败，请检查网络连接",
                            Toast.LENGTH_SHORT).show();
                }
                // Only the footer is stopped; startId is unchanged, so pulling up again retries
                // the same page.
                dynamicListView.stopLoadMore();

            }
        });
    }


    /**
     * 刷新动态列表
     */
    public void onMRefresh() {
        Log.d("tag", "onRefresh");
        // An empty cursor makes getDynamic return the first page; the notification request runs
        // alongside.
        startId = "";
        loadNewNotify();
        // Reloads the stored filters before the request so a choice just made in the dialog is
        // applied.
        getChose();
        DynamicApiClient.getInstance().getDynamic(user.getToken(), startId, filterGender, filterUniveristy, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Log.d("tag", "onSuccess" + content);
                // The list is cleared on every success callback before the status check, so a
                // non-200 answer leaves it empty.
                list.clear();
                adapter.notifyDataSetChanged();
                if (statusCode == 200) {
                    DataJsonResult<JSONArray> dataJsonResult = JsonHelper
                            .parseDataJson(content);
                    // The raw response is stored so readFromCache can show it on the next start
                    // before the network answers, unless the fragment has left its activity.
                    if (getActivity() != null) {
                        DynamicApiClient.getInstance().putCache(getActivity(), content,"DynamicFragmentDataCache");
                    }
                    JSONArray data = dataJsonResult.getData();
                    int count = data.size();
                    for (int i = 0; i < count; i++) {
                        JSONObject json = data.getJSONObject(i);
                        JSONObject trend = json.getJSONObject("trend");
                        Trend tdata = JSON.parseObject(trend.toJSONString(), Trend.class);
                        String userjson = trend.getString("simpleUser");
                        User user = JSON.parseObject(userjson, User.class);
                        tdata.setSimpleUser(user);
                        // After the loop startId holds the last item's id; for a page with ids a,
                        // b, c it ends as c, giving load-more its cursor.
                        startId = tdata.getId();
                        boolean liked = json.getBooleanValue("liked");
                        tdata.setLiked(liked);
                        List<TrendTag> tags = JSON.parseArray(tdata.getTags(), TrendTag.class);
                        if (tags != null) {
                            tdata.setTrendTagslist(tags);
                        }
                        List<Comment> mcomments = JSON.parseArray(tdata.getComments(), Comment.class);
                        if (mcomments != null) {
                            tdata.setCommentslist(mcomments);
                            int mcount = mcomments.size();
                            for (int j = 0; j < mcount; j++) {
                                Comment mc = mcomments.get(j);
                                String muserjson = mc.getSimpleUser();
                                User muser = JSON.parseObject(muserjson, User.class);
                                mc.setUser(muser);
                            }
                        }
                        list.add(tdata);

                    }
                    onLoad();
                    adapter.notifyDataSetChanged();


                }
            }

            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Log.d("tag", "onFailure" + content);
                // Only the header indicator stops; the list keeps what it had, cached items
                // included.
                dynamicListView.stopRefresh();

                // The answer may come after the fragment has left its activity.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "获取数据失败，请检查网络连接",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * 加载站内信
     */
    private void loadNewNotify() {
        // The token is read from UserModule at call time rather than from the user field.
        DynamicApiClient.getInstance().getTrendNotifs(UserModule.getInstance().getUser(getActivity()).getToken(), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Log.d(TAG, "onSuccess" + content);
                if (statusCode == 200) {
                    DataJsonResult<JSONArray> dataJsonResult = JsonHelper
                            .parseDataJson(content);
                    JSONArray data = dataJsonResult.getData();

                    // Counts add up across refreshes: 3 new items and then 2 on a later refresh
                    // show "5条新消息" until the banner is tapped; a zero total leaves the banner
                    // untouched.
                    newCount+=data.size();
                    if (newCount > 0) {
                        // The cache keeps every item counted in newCount, newest first; the banner's
                        // context still serves once the fragment has left its activity.
                        DynamicApiClient.getInstance().saveToNotifyCache(tvNewNotify.getContext(), data);

                        tvNewNotify.setVisibility(View.VISIBLE);
                        tvNewNotify.setText(newCount + "条新消息");
                        // The listener is replaced each time; a tap sends the current count to
                        // NotifyActivity, then resets it and hides the banner.
                        tvNewNotify.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(),
                                        NotifyActivity.class);
                                intent.putExtra("newCount", newCount);
                                startActivity(intent);
                                newCount = 0;
                                tvNewNotify.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Log.d(TAG, "onFailure" + content);
                // The answer may come after the fragment has left its activity.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "获取数据失败，请检查网络连接",
                            Toast.LENGTH_SHORT).show();
                }

            }

        });
    }
    /**
     * Copies the stored filters into the fields, derives chooseItem from the gender, and replaces
     * null with "".
     */
    public void getChose(){
        filterUniveristy = DynamicModule.getInstance().getSharedfilterUniveristy(getActivity());
        filterGender = DynamicModule.getInstance().getSharedfilterGender(getActivity());
        // Calling equals on the literal tolerates a null gender, which then maps to row 2 just
        // like "".
        if ("M".equals(filterGender)){
            chooseItem=0;
        }else {
            if ("F".equals(filterGender)){
                chooseItem=1;
            }else {
                chooseItem=2;
            }
        }
        if (filterUniveristy == null) {
            filterUniveristy = "";
        }
        if (filterGender == null) {
            filterGender = "";
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be set before readFromCache and onMRefresh below, since the requests read
        // user.getToken().
        user = UserModule.getInstance().getUser(getActivity());

        dynamicListView.setPullLoadEnable(true);
        dynamicListView.setPullRefreshEnable(true);

        // The adapter has to exist before readFromCache and onMRefresh, which both call
        // notifyDataSetChanged.
        adapter = new TrendListAdapter(getActivity(), list);
        dynamicListView.setAdapter(adapter);
        startId = "";
        dynamicListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                Log.d("tag", "onRefresh");
                onMRefresh();
            }

            @Override
            public void onLoadMore() {
                onMLoadMore();

            }
        });
        dynamicListView
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        dynamicListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The row id, cast to int, indexes list, and the whole Trend travels as a
                        // Serializable extra under "Trend".
                        Trend mtrend = list.get((int) id);
                        Intent intent = new Intent(getActivity(),
                                TrendDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Trend", mtrend);
                        intent.putExtras(bundle);
                        startActivity(intent);


                    }
                });
        //从缓存中读数据
        readFromCache();
        // 获取新动态
        onMRefresh();

    }
    /**
     * Empties the list, then loads cached trends if there are any and points startId at the last
     * cached id, so load-more can continue before the refresh answers.
     */
    private void readFromCache(){
        list.clear();
        adapter.notifyDataSetChanged();
        List<Trend> mlist = DynamicApiClient.getInstance().readFromCache(getActivity());
        if (mlist!=null&&mlist.size()>0) {
            list.addAll(mlist);
            startId = list.get(list.size() - 1).getId();
            onLoad();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops both pull indicators and sets the last-refresh label to "刚刚".
     */
    private void onLoad() {
        dynamicListView.stopRefresh();
        dynamicListView.stopLoadMore();
        dynamicListView.setRefreshTime("刚刚");
    }

    /**
     * Any refreshDynamicListEvent reloads the feed from the first page.
     */
    public void onEventMainThread(refreshDynamicListEvent event){
        onMRefresh();
    }





}
