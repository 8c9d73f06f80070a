package com.valnonor.haihai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnonor.haihai.R;
import com.valnonor.haihai.activity.trend.CreateTrendActivity;
import com.valnonor.haihai.custom.view.BottomTabsViewItem;
import com.valnonor.haihai.fragment.ConversationFragment;
import com.valnonor.haihai.fragment.DiscoverFragment;
import com.valnonor.haihai.fragment.DynamicFragment;
import com.valnonor.haihai.fragment.PersonalFragment;
import com.valnonor.haihai.hx.utils.ImageUtils;
import com.valnonor.haihai.util.media.ImageDialogUtils;

/**
 * The home screen after sign-in: four tabs in a bottom bar, each showing its fragment above it.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private static final int TEXT_SELECTED = 0xff2c9fe8;
	private static final int TEXT_NORMAL = 0xff808080;

	private BottomTabsViewItem tabs;
	private Fragment[] fragments;
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tabs = BottomTabsViewItem.getInstance();
		fragments = new Fragment[tabs.viewNum];
		for (int i = 0; i < tabs.viewNum; i++) {
			tabs.linears[i] = (LinearLayout) findViewById(tabs.linears_id[i]);
			tabs.images[i] = (ImageView) findViewById(tabs.images_id[i]);
			tabs.texts[i] = (TextView) findViewById(tabs.tvs_id[i]);
			tabs.linears[i].setOnClickListener(this);
		}
		selectTab(0);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.viewNum; i++) {
			if (v.getId() == tabs.linears_id[i]) {
				selectTab(i);
			}
		}
	}

	private void selectTab(int index) {
		if (index == currentTab) {
			return;
		}
		for (int i = 0; i < tabs.viewNum; i++) {
			tabs.images[i].setImageResource(i == index ? tabs.images_selected[i]
					: tabs.images_unselected[i]);
			tabs.texts[i].setTextColor(i == index ? TEXT_SELECTED : TEXT_NORMAL);
		}
		getActionBar().setTitle(tabs.texts[index].getText());
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (currentTab >= 0 && fragments[currentTab] != null) {
			transaction.hide(fragments[currentTab]);
		}
		if (fragments[index] == null) {
			fragments[index] = newTabFragment(index);
			if (fragments[index] != null) {
				transaction.add(R.id.main_fragment, fragments[index]);
			}
		} else {
			transaction.show(fragments[index]);
		}
		transaction.commit();
		currentTab = index;
	}

	/**
	 * The fragment of a tab, made the first time the tab is shown.
	 */
	private Fragment newTabFragment(int index) {
		switch (index) {
		case 0:
			return new DynamicFragment();
		case 1:
			return new DiscoverFragment();
		case 2:
			return new ConversationFragment();
		case 3:
			return new PersonalFragment();
		default:
			return null;
		}
	}

	/**
	 * The action bar of the trends tab.
	 */
	public void setDynamicActionBar() {
		getActionBar().setTitle("动态");
	}

	/**
	 * A photo taken or picked for a new trend (ImageDialogUtils) goes on to CreateTrendActivity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		String path = null;
		if (requestCode == ImageDialogUtils.CAPTURE) {
			path = ImageDialogUtils.pictureUrl.getPath();
		} else if (requestCode == ImageDialogUtils.PICKER) {
			path = ImageUtils.getAbsoluteImagePath(data.getData(), this);
		}
		if (path != null) {
			startActivity(new Intent(this, CreateTrendActivity.class).putExtra("imagepath", path));
		}
	}
}
