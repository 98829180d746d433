/*
 * Displays a single notice passed whole as a serializable extra: its creation date, its title and
 * its indented content. onCreate binds the three text views before initData reads the extra and
 * fills them.
 */
package com.elbezo.shareparking.ui.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.NoticeModel;

public class NoticeDetailActivity extends BaseActivity{
	private TextView dateView;
	private TextView titleView;
	private TextView contentView;
	
	private NoticeModel.NoticeInfo notice;
	
	public static Intent createIntent(Context context, NoticeModel.NoticeInfo data){
		Intent intent = new Intent(context, NoticeDetailActivity.class);
		intent.putExtra("data", data);
		return intent;
	}
	
	private void initViews(){
		titleView = (TextView)findViewById(R.id.tv_title);
		dateView = (TextView)findViewById(R.id.tv_date);
		contentView = (TextView)findViewById(R.id.tv_content);
	}
	
	private void showNotice(){
		// With no notice in the intent, the views keep their layout text.
		if(notice==null){
			return;
		}
		dateView.setText(notice.createdDate);
		titleView.setText(notice.title);
		// Two full-width spaces indent the first line of the content.
		contentView.setText("　　"+notice.content);
	}
	
	private void initData(){
		setTitle("个人信息");
		// The "data" key must match the one used by createIntent.
		notice = (NoticeModel.NoticeInfo)getIntent().getSerializableExtra("data");
		showNotice();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_detail_layout);
		initViews();
		initData();
	}
	
	private void reserved(){

	}
}
