/*
 * Collects the reason for moving an order to another space before the space list is shown. A
 * free-text option is appended to the server-supplied options from the intent, and the first
 * option is preselected. Each tap rebuilds the list with one checked row and shows the text box
 * only for the free-text option. The button checks that text was entered when the free-text option
 * is chosen. It then passes the trade number, chosen option, text and adjustment deadline on to
 * ModifySpaceActivity.
 */
package com.elbezo.shareparking.ui.myorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.model.SelfHelpOption;
import com.elbezo.shareparking.utils.EmojiFilter;
import com.elbezo.shareparking.utils.InvalidCharFilter;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.ListLayout.BaseListAdapter;
import com.elbezo.shareparking.views.ListLayout.ListLayout;

import java.util.ArrayList;
import java.util.List;

public class ModifySpacePreActivity extends BaseActivity implements View.OnClickListener {

	private ListLayout listLayout;

	private OptionAdapter adapter;

	private EditText otherEdit;

	private SelfHelpOption selectedOption;

	private List<SelfHelpOption> options;

	private String tradeNo;

	public static Intent createIntent(Context context, String tradeNo, long deadline, ArrayList<SelfHelpOption> options) {
		Intent intent = new Intent(context, ModifySpacePreActivity.class);
		intent.putExtra("tradeNo", tradeNo);
		intent.putExtra("adjustDeadline", deadline);
		intent.putExtra("options", options);
		return intent;
	}

	ListLayout.OnItemClickListener itemClickListener = new ListLayout.OnItemClickListener() {

		@Override
		public void onItemClick(View view, Object item, int position) {
			List<SelfHelpOption> list = adapter.getItems();
			for (int i = 0; i < list.size(); i++) {
				if (i == position) {
					selectedOption = list.get(i);
					list.get(i).checked = true;
				} else {
					list.get(i).checked = false;
				}
			}
			setOptions(list);
		}
	};

	/**
	 * Needs selectedOption set first, since it decides the text box's visibility; initData and the
	 * click listener both set it before calling.
	 */
	private void setOptions(List<SelfHelpOption> list) {
		adapter = new OptionAdapter(this, list);
		listLayout.setAdapter(adapter);
		if ("其他原因".equals(selectedOption.title)) {
			otherEdit.setVisibility(View.VISIBLE);
		} else {
			otherEdit.setVisibility(View.GONE);
		}
	}

	private void initData() {
		setTitle("填写原因");
		tradeNo = getIntent().getStringExtra("tradeNo");
		options = (ArrayList<SelfHelpOption>) getIntent().getSerializableExtra("options");
		if (options == null) {
			options = new ArrayList<SelfHelpOption>();
		}
		// The added option has id 0, which ModifySpaceActivity treats as sending no rId. Because
		// it is appended, it is the preselected first option only when the intent held no options.
		options.add(new SelfHelpOption(0l, "其他原因"));
		options.get(0).checked = true;
		selectedOption = options.get(0);
		setOptions(options);
	}

	private void initViews() {
		listLayout = (ListLayout) findViewById(R.id.layout_list);
		listLayout.setOnItemClickListener(itemClickListener);
		otherEdit = (EditText) findViewById(R.id.et_other);
		// Input passes through the invalid-character and emoji filters and is capped at 10
		// characters.
		otherEdit.setFilters(new InputFilter[]{
			new InvalidCharFilter(), new EmojiFilter(), new InputFilter.LengthFilter(10)});
		findViewById(R.id.btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn:
				String additions = otherEdit.getText().toString().trim();
				// Text is required only for the free-text option; trimming makes whitespace-only
				// input count as empty.
				if ("其他原因".equals(selectedOption.title) && TextUtils.isEmpty(additions)) {
					ToastUtils2.showToast(this, "请填写调位原因");
					return;
				}
				startActivity(ModifySpaceActivity.createIntent(
					this, tradeNo, selectedOption, additions, getIntent().getLongExtra("adjustDeadline", 0l)));
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pre_modify_space_layout);
		initViews();
		initData();
	}

	/**
	 * Like SpaceAdapter, inflates a fresh row per position and draws the radio button from the
	 * option's checked flag.
	 */
	class OptionAdapter extends BaseListAdapter {

		public OptionAdapter(Context context, List<SelfHelpOption> items) {
			super(context, items);
		}

		@Override
		public View getView(int position) {
			View view = LayoutInflater.from(context).inflate(R.layout.pre_modify_space_item, null);
			RadioButton rb = (RadioButton) view.findViewById(R.id.cb);
			TextView tvSpace = (TextView) view.findViewById(R.id.tv);

			SelfHelpOption option = (SelfHelpOption) getItem(position);
			tvSpace.setText(option.title);
			rb.setChecked(option.checked);
			return view;
		}
	}
}
