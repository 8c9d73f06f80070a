/*
 * Holds, as one shared lazily created instance, parallel arrays for four bottom tabs: the views
 * found for each tab and the ids of its layout, icon, text and its selected and unselected
 * drawables.
 */
package com.valnonor.haihai.custom.view;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnonor.haihai.R;

public class BottomTabsViewItem {
	
	public int viewNum=4;
	/**
	 * Index i in every array is the same tab; the view arrays start with null entries, and because
	 * they are sized at construction, changing viewNum later does not resize them.
	 */
	public ImageView[] images = new ImageView[viewNum];
	public TextView[] texts = new TextView[viewNum];
	public LinearLayout[] linears = new LinearLayout[viewNum];
	public int[] images_id = {R.id.dynamic_image,R.id.activity_image,R.id.conversation_image, R.id.personal_image};
	public int[] linears_id = {R.id.dynamic_layout,R.id.activity_layout,R.id.conversation_layout,R.id.personal_layout};
	public int[] images_selected = {R.drawable.dynamic_selected,R.drawable.activity_selected,R.drawable.ic_chat_selected,R.drawable.personal_selected};
	public int[] images_unselected = {R.drawable.dynamic,R.drawable.ic_action,R.drawable.ic_chat,R.drawable.ic_my};
	public int[] tvs_id={R.id.tv_dynamic,R.id.tv_activity,R.id.tv_chat,R.id.tv_personal};
	
	public static BottomTabsViewItem instance=null;
	public static BottomTabsViewItem  getInstance(){
		if(instance==null){
			instance=new BottomTabsViewItem();
		}
		
		return instance;
	}
	
	
}
