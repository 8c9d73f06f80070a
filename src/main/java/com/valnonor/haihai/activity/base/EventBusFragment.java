package com.valnonor.haihai.activity.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ypy.eventbus.EventBus;

/**
 * A fragment that receives EventBus events in its onEvent... methods for as long as it exists.
 */
public class EventBusFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
