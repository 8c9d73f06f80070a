package com.valnonor.haihai.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.valnonor.haihai.R;
import com.valnonor.haihai.activity.event.EventPublishActivity;
import com.valnonor.haihai.activity.event.GroupCreateActivity;

/**
 * The discover tab: events (活动) and circles (圈子) as two tabs. Its publish action opens the
 * publish screen of the tab shown and reloads that tab's list when something was published.
 */
public class DiscoverFragment extends Fragment {

	/**
	 * The tab shown: 0 events, 1 circles. Each list sets it when its view is made.
	 */
	public static int Selected = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_discover, container, false);
		FragmentTabHost tabHost = (FragmentTabHost) v.findViewById(android.R.id.tabhost);
		tabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);
		tabHost.addTab(tabHost.newTabSpec("activity").setIndicator("活动"), ActivityFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("group").setIndicator("圈子"), GroupFragment.class, null);
		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.activity_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.publish) {
			// the request code is the tab, so the result reloads the list it was published from
			startActivityForResult(new Intent(getActivity(), Selected == 0
					? EventPublishActivity.class : GroupCreateActivity.class), Selected);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == 0 && ActivityFragment.activityFragmentInstance != null) {
			ActivityFragment.activityFragmentInstance.onMRefresh();
		} else if (requestCode == 1 && GroupFragment.groupFragmentInstance != null) {
			GroupFragment.groupFragmentInstance.onMRefresh();
		}
	}
}
