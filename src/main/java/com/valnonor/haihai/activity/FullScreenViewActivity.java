package com.valnonor.haihai.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.valnonor.haihai.R;
import com.valnonor.haihai.adapter.CustomPagerAdapter;

import java.util.Arrays;

/**
 * The pictures of the "images" extra, full screen, one page each; a tap closes them.
 */
public class FullScreenViewActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fullscreen_view);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new CustomPagerAdapter(this,
				Arrays.asList(getIntent().getStringArrayExtra("images"))));
		pager.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
