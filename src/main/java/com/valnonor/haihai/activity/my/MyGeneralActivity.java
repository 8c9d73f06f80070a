/*
 * Sets up a screen from the my_general layout with an empty action bar title and an XListView that
 * has both pull-to-refresh and pull-to-load enabled. Both the initial call at the end of initView
 * and every pull-down route to onMRefresh.
 */
package com.valnonor.haihai.activity.my;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.valnonor.haihai.R;
import com.valnonor.haihai.activity.BaseActivity;
import com.valnonor.haihai.widget.xListview.XListView;

public class MyGeneralActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "HaiHaiMyGeneralActivity";
	public ActionBar actionbar;
	private XListView ListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_general);
		initView();

	}

	private void initView() {
		actionbar = getActionBar();
		// An empty string leaves the bar without title text.
		actionbar.setTitle("");
		ListView = (XListView) findViewById(R.id.activity_listview);
		ListView.setPullLoadEnable(true);
		ListView.setPullRefreshEnable(true);
		ListView.setPullLoadEnable(true);
		ListView.setPullRefreshEnable(true);
		ListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				onMRefresh();

			}

			@Override
			public void onLoadMore() {
				

			}
		});
		ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		// Same entry point as a pull-down.
		onMRefresh();

	}
	private void onMRefresh() {

	}
	
	@Override
	public void onClick(View v) {
		
		
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home case has no statements, so every item, Up included, goes straight to the
		// superclass.
		case android.R.id.home:
		}
		return super.onOptionsItemSelected(item);
	}

}
