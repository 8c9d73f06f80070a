/*
 * A plain dialog whose layout shows the title in its title view and lists the strings one per row.
 * The rows come from an ArrayAdapter using the platform's single-line item layout.
 */
package com.valnonor.haihai.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.haihai.R;

import java.util.List;

/**
 * A dialog with a title above a list of items.
 */
public class CustomListDialog extends Dialog {

	public CustomListDialog(Context context, String title, List<String> items) {
		super(context);
		setContentView(R.layout.custom_university_dialog);
		((TextView) findViewById(R.id.textView_title)).setText(title);
		((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, items));
	}
}
