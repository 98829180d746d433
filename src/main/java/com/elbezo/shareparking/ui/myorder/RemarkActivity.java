/*
 * Lets the user rate the parking space of an order from one to five stars, pick comment tags and
 * write a short remark, then submits them. onCreate binds the views and loads the tag catalogue;
 * once it arrives it is kept in remarkModel and its five-star tags are shown. Each rating change
 * swaps in the tag set for that star count. The submit button sends the star count, the trimmed
 * comment, the trade number and the checked tag ids, and opens the rent order detail screen on
 * success.
 */
package com.elbezo.shareparking.ui.myorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.RemarkModel;
import com.elbezo.shareparking.utils.EmojiFilter;
import com.elbezo.shareparking.utils.InvalidCharFilter;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.GridRadioGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemarkActivity extends BaseActivity implements View.OnClickListener {
	private RatingBar ratingBar;
	private GridRadioGroup tagGroup;
	private EditText commentEdit;
	private LayoutInflater inflater;
	private String tradeNo;
	private RemarkModel remarkModel;
	
	public static Intent createIntent(Context context,
			String tradeNo) {
		Intent intent = new Intent(context, RemarkActivity.class);
		intent.putExtra("tradeNo", tradeNo);
		return intent;
	}

	RatingBar.OnRatingBarChangeListener ratingChangeListener = new RatingBar.OnRatingBarChangeListener() {
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// Ratings chosen before the catalogue arrives leave the tag group unchanged.
			if(remarkModel == null){
				return;
			}
			// Only whole values match, so a rating of 0 or a fraction such as 2.5 keeps the
			// current tags.
			if (1.0 == rating) {
				showTags(remarkModel.getOneStar());
			} else if (2.0 == rating) {
				showTags(remarkModel.getTwoStar());
			} else if (3.0 == rating) {
				showTags(remarkModel.getThreeStar());
			} else if (4.0 == rating) {
				showTags(remarkModel.getFourStar());
			} else if (5.0 == rating) {
				showTags(remarkModel.getFiveStar());
			}

		}
	};
	private void loadRemarkData(){
		sendRequest(ApiEndpoints.markCommentsUrl, null,"数据加载中...");
	}

	private void submitRemark(){
		// A zero rating means no star was chosen, so nothing is sent.
		if (ratingBar.getRating() == 0) {
			ToastUtils2.showToast(this,
					"请给车位评分!" );
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		// The cast drops any fraction; for example, a rating of 3.5 is sent as "3".
		params.put("star", ""+(int) ratingBar.getRating());
		params.put("comment", commentEdit.getText().toString().trim());
		params.put("tradeNo", tradeNo);
		String tagStr = collectTags();
		params.put("tags", tagStr);
		sendRequest(ApiEndpoints.v3MarkSubmitUrl, params, "评语提交中");
	}
	
	//用分号做标签分隔符。
	private String collectTags(){
		// Each checked tag's id is followed by a semicolon, so ids 4 and 9 give "4;9;" and no
		// checked tag gives an empty string.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < tagGroup.getChildCount(); i++) {
			CheckBox tag = (CheckBox) tagGroup.getChildAt(i);
			if (tag.isChecked()) {
				// The view tag holds the id stored by showTags, not the text shown.
				sb.append(tag.getTag().toString());
				sb.append(";");
			}
		}
		return sb.toString();
	}
	private void showTags(List<RemarkModel.Remark> remarks) {
		// Clearing first means a new star count replaces the old tags instead of adding to them,
		// and a null list leaves the group empty.
		tagGroup.removeAllViews();
		if (remarks == null) {
			return;
		}
		for (int i = 0; i < remarks.size(); i++) {
			CheckBox tag = (CheckBox) inflater.inflate(
					R.layout.myorder_remark_item, null);
			tag.setText(remarks.get(i).getName()); //评语
			tag.setTag(remarks.get(i).getId()); //id 传到后台去
			tagGroup.addView(tag);
		}

	}

	private void initData() {
		setTitle("评价");
		tradeNo = getIntent()
				.getStringExtra("tradeNo");
		loadRemarkData();
	}
	private void initViews(){
		inflater = LayoutInflater.from(this);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		commentEdit = (EditText) findViewById(R.id.et);
		tagGroup = (GridRadioGroup) findViewById(R.id.layout_label);
		findViewById(R.id.btn).setOnClickListener(this);
		ratingBar.setOnRatingBarChangeListener(ratingChangeListener);
		// Input is limited by InvalidCharFilter, EmojiFilter and a cap of 150 characters.
		commentEdit
				.setFilters(new InputFilter[] {
						new InvalidCharFilter(),
						new EmojiFilter(),
						new InputFilter.LengthFilter(
								150) });			
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			submitRemark();
			break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder_remark_layout);
		initViews();
		initData();
	}

	@Override
	public void onRequestError(String requestUrl, int statusCode, String url,String msg, Object... orginalRequestParams) {
		super.onRequestError(requestUrl, statusCode, url, msg, orginalRequestParams);
		// Only submit failures are toasted; a failed catalogue load gets just the base handling.
		if(ApiEndpoints.v3MarkSubmitUrl.equals(requestUrl)){
			ToastUtils2.showToast(this,
					formatText(url, msg, "提交失败"));
		}
	}


	@Override
	public void onRequestSuccess(String requestUrl,String response,  Object... params) {
		super.onRequestSuccess(requestUrl, response, params);
		if(ApiEndpoints.markCommentsUrl.equals(requestUrl)){
			RemarkModel rm = JsonUtils.fromJson(response, RemarkModel.class);
			if(rm!=null){
				remarkModel = rm;
				showTags(rm.getFiveStar());
			}
		}else if(ApiEndpoints.v3MarkSubmitUrl.equals(requestUrl)){
			ToastUtils2.showToast(this,
					"提交成功");
			startActivity(MyOrderDetailRentActivity.buildDefaultIntent(this));
		}
	}
}
