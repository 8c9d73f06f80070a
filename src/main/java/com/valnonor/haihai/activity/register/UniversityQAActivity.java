/*
 * Asks two multiple-choice questions received from the previous screen and only moves on when both
 * answers are right. The intent extras are read in onCreate, and the views are then bound before
 * they are filled, since the fill step uses those views. Each radio group reports its checked
 * button id into a field. The next button turns those ids into child positions and compares them
 * with the stored answers. When both match, the university, year and phone extras are passed to
 * ExtraInfoActivity; otherwise the tap does nothing.
 */
package com.valnonor.haihai.activity.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnonor.haihai.R;
import com.valnonor.haihai.data.UniversityQAndA;

import java.util.List;

public class UniversityQAActivity extends Activity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{

	
	private ImageView back,next;
	private TextView question1,question2;
	private RadioButton answer11,answer12,answer13,answer21,answer22,answer23;
	private RadioGroup radioGroup1,radioGroup2;
	private RelativeLayout root;
	
	/**
	 * Hold the id of the checked button in each group. They stay 0 until the user picks an answer.
	 */
	private int checkedId1,checkedId2;
	private String phone;
	private int year,universityId;
	private List<UniversityQAndA> qAndAs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_university_qa);
		Intent intent = getIntent();
		// The university and year fall back to 9001 and 2015 when the extra is absent. The phone
		// and the question list have no fallback.
		universityId = intent.getIntExtra("university", 9001);
		year = intent.getIntExtra("year", 2015);
		phone = intent.getStringExtra("phone");
		qAndAs = (List<UniversityQAndA>)intent.getSerializableExtra("qAndAs");
		initView();
		updateView();
	}
	
	/**
	 * @des 更新UI
	 */
	protected void updateView()
	{
		//填入更新的信息
		root.setVisibility(View.VISIBLE);
		// The list must hold at least two entries, and each must have at least three options;
		// otherwise get throws.
		UniversityQAndA qAndA1 = qAndAs.get(0);
		question1.setText(qAndA1.getQuestion());
		answer11.setText(qAndA1.getOptions().get(0));
		answer12.setText(qAndA1.getOptions().get(1));
		answer13.setText(qAndA1.getOptions().get(2));
		
		UniversityQAndA qAndA2 = qAndAs.get(1);
		question2.setText(qAndA2.getQuestion());
		answer21.setText(qAndA2.getOptions().get(0));
		answer22.setText(qAndA2.getOptions().get(1));
		answer23.setText(qAndA2.getOptions().get(2));

	}
	private void initView() 
	{
		root = (RelativeLayout)findViewById(R.id.root);
		
		next = (ImageView)findViewById(R.id.imageView_next);
		question1 = (TextView)findViewById(R.id.question1);
		question2 = (TextView)findViewById(R.id.question2);
		answer11 = (RadioButton)findViewById(R.id.radioButton11);
		answer12 = (RadioButton)findViewById(R.id.radioButton12);
		answer13 = (RadioButton)findViewById(R.id.radioButton13);
		answer21 = (RadioButton)findViewById(R.id.radioButton21);
		answer22 = (RadioButton)findViewById(R.id.radioButton22);
		answer23 = (RadioButton)findViewById(R.id.radioButton23);
		
		radioGroup1 = (RadioGroup)findViewById(R.id.radiogroup1);
		radioGroup2 = (RadioGroup)findViewById(R.id.radiogroup2);
		
		next.setOnClickListener(this);
		
		radioGroup1.setOnCheckedChangeListener(this);
		radioGroup2.setOnCheckedChangeListener(this);
	}
	

	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		switch ( id)
		{
			case R.id.imageView_next:
			{
				// Converts the stored button id to its position inside its group, so it can be
				// compared with the answer number.
				int index1 = radioGroup1.indexOfChild(UniversityQAActivity.this.findViewById(checkedId1));
				int index2 = radioGroup2.indexOfChild(UniversityQAActivity.this.findViewById(checkedId2));

					// Answers are numbered from 1 and positions from 0. For example, an answer of
					// 2 matches the second button, at index 1. Both questions must match.
					if(qAndAs.get(0).getAnswer() - 1 == index1  && qAndAs.get(1).getAnswer() - 1 == index2)
					{
						Intent intent = new Intent(UniversityQAActivity.this,ExtraInfoActivity.class);
						intent.putExtra("university", universityId);
						intent.putExtra("year", year);
						intent.putExtra("phone", phone);
						Log.d("tag", "" +universityId);
						Log.d("tag", "" + year);
						Log.d("tag", phone);
					    startActivity(intent);
						
					}
			}break;
		}
		
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Both groups share this listener, so the group id decides which field is updated.
		if(group.getId() == R.id.radiogroup1)
		{
			checkedId1 = checkedId;

		}
		if(group.getId() == R.id.radiogroup2)
		{
			checkedId2 = checkedId;

		}
		
	}

}
