/*
 * Shows a screen with two text fields and a "发布" title-bar button whose click calls submit.
 * setView must run before setListener, because setRight is called in setView.
 */
package com.belrimex.kd.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belrimex.base.BaseActivity;

import java.util.List;

public class GroupDelayAcitivity extends BaseActivity{

	private EditText et_groupdelay_info1,et_groupdelay_info2;
	private ListView listView;
	private List<String> infoList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_delay);
		setView();
		setListener();
	}
	private void setListener() {
		// Publishing is started only from the title-bar button.
		titlebar_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}
	private void setView() {
		setName("集团延保");
		setBack();
		setRight("发布");
		et_groupdelay_info1=(EditText) findViewById(R.id.et_groupdelay_info1);
		et_groupdelay_info2=(EditText) findViewById(R.id.et_groupdelay_info2);
		
	}
	private void submit() {
		
	}
	
	private PopupWindow popwin ;
	private Handler pophandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
		}
	};
	
	
	
}
