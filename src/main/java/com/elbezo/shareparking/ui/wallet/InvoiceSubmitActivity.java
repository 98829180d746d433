/*
 * Collects invoice details and submits them to the server: a title, a taxpayer identifier for
 * company invoices, and either an email (electronic invoice) or a mailing address (paper invoice).
 * The intent supplies the invoice type, the transaction ids and optionally a prefilled
 * InvoiceInfo; without that InvoiceInfo, an init request fetches it. An availability request also
 * runs on every start. validateAndSubmit branches to the email checks or the paper checks, and
 * both end in submitInvoice. Every reply comes back through onRequestSuccess or onRequestError,
 * using the endpoint URL as the action, where the shared electronicAvailable flag and the checked
 * tab decide the submit button state and dialogs.
 */
package com.elbezo.shareparking.ui.wallet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.event.MessageEvent;
import com.elbezo.shareparking.model.CityInfo;
import com.elbezo.shareparking.model.InvoiceInfo;
import com.elbezo.shareparking.ui.views.CityPickerDialog;
import com.elbezo.shareparking.utils.AppHelper;
import com.elbezo.shareparking.utils.DialogHelper;
import com.elbezo.shareparking.utils.InvalidCharFilter;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.NumberUtils;
import com.elbezo.shareparking.utils.OnSingleClickListener;
import com.elbezo.shareparking.utils.ToastUtils2;
import com.elbezo.shareparking.views.EmptyLayout;
import com.elbezo.shareparking.utils.LoginUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/*
 * 发票开具提交
 */
public class InvoiceSubmitActivity extends BaseActivity implements  View.OnClickListener , RadioGroup.OnCheckedChangeListener{
    /**
     * Paper/electronic tab group; the checked button's tag "1" routes validateAndSubmit to the
     * email path.
     */
    private RadioGroup tabGroup;
	/**
	 * Personal/company group; checking company shows the identifier row and makes the identifier
	 * mandatory.
	 */
	private RadioGroup invoiceUserGroup;
	/**开票金额**/
	private TextView amountText;
	/**收件人**/
	private EditText  nameInput;
	/**收件人联系电话**/
	private EditText phoneInput;
	/**详细地址**/
	private EditText addressInput;
	/**邮政编码**/
	private EditText  postcodeInput;
	/**电子邮箱**/
	private EditText  emailInput;
	/**发票抬头**/
	private EditText  riseInput;
	/**纳税人识别号*/
	private EditText   identifierInput;
	/**省/直辖市**/
	private TextView provinceText;
	/**地级市**/
	private TextView cityText;
	/**区/县**/
	private TextView districtText;
	/**地区选择对话框**/
	private CityPickerDialog areaPicker;
	/**开票信息**/
	private InvoiceInfo  invoiceInfo;
	/**数据加载布局**/
	private EmptyLayout emptyLayout;
	/**充值交易号或停车订单号**/
	private String transactionIds;
	/**开票类型 1 按停车费用开票 ，0 按充值金额开票 ，其他 开发票 **/
	private int invoiceType; 
	/**
	 * Disabled while the electronic tab shows and electronicAvailable is false; checking the paper
	 * tab re-enables it.
	 */
	private Button submitButton;

	/**纸质发票布局**/
	private View pagerLayout;
	/**电子发票布局**/
	private View  elecLayout;
	/***纳税人识别号布局，企业发票时显示***/
	private View  identifierLayout;
	/**是否支持电子发票**/
	private boolean electronicAvailable=false;
	
	/**携带开票信息**/
	public static Intent newIntentWithInvoice(Context context, int type, InvoiceInfo info){
		// Passing an InvoiceInfo makes initData fill the form directly and skip the init request.
		Intent intent = new Intent(context, InvoiceSubmitActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("invoiceInfo", info);
		return intent;
	}
	/**携带交易号**/
	public static  Intent newIntentWithTransactions(Context context, int type, String orderIds){
		// For type 1 these ids are sent as tradeNoList, for type 0 as transactionIds; any other
		// type sends neither.
		Intent intent = new Intent(context, InvoiceSubmitActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("transactionIds", orderIds);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice_submit_layout);
		// initViews must run first, because initData checks invoiceUserGroup and may fill the
		// views it binds.
		initViews();
		initData();
	}

	/**加载开票数据**/
	private void loadInvoiceData(){
		emptyLayout.showLoading();
		Map<String, String> params=new HashMap<>();
		// chooseType is "1" when ids are present, else "0"; e.g. null ids give "0".
		params.put("chooseType", String.valueOf((TextUtils.isEmpty(transactionIds) ? 0 : 1)));
		// Recharge init is the default; only type 1 switches to the order init endpoint.
		String url= ApiEndpoints.invoiceRechargeInitUrl;
		if(1==invoiceType){
			params.put("tradeNoList", transactionIds);
			url=ApiEndpoints.v3UserInvoiceOrderInitUrl;
		}else if(0==invoiceType){
			params.put("transactionIds", transactionIds);
		}
		// The reply arrives in onRequestSuccess with this URL as the action; failures show in
		// emptyLayout, whose tap retries.
		sendRequest(url,params,"获取数据中");
	}

	//查询是否支持电子发票接口
	private void queryElectronicAvailability(){
		HashMap<String,String> params=new HashMap<String,String>();
		// A reply of "1" sets electronicAvailable; any other reply or an error clears it.
		sendRequestWithoutTip(ApiEndpoints.v3DigitalInvoiceOnUrl,params);
	}
	/***
	 * 提交开具发票
	 * @param isElectronic 是否电子发票
	 */
	private void submitInvoice(boolean isElectronic){
		String rise=riseInput.getText().toString();// 发票抬头
		String name=nameInput.getText().toString().trim();
		String phone=phoneInput.getText().toString().trim();
		String address=addressInput.getText().toString().trim();
		String post=postcodeInput.getText().toString().trim();
		// Stays empty for personal invoices but is still sent as an empty parameter.
		String identifier="";//纳税人表识
		int id=invoiceUserGroup.getCheckedRadioButtonId();
		if(id==R.id.rb_company){//企业发票才带纳税人识别号
			identifier=identifierInput.getText().toString().trim();
		}
		Map<String,String> params=new HashMap<>();
		// Sends the raw amount, not the yuan-formatted text; callers check invoiceInfo for null
		// before calling.
		params.put("amount", ""+invoiceInfo.amount);
		params.put("title", rise);//发票抬头
		params.put("identifier", identifier);//纳税人识别号
		if(isElectronic) {
			params.put("email", emailInput.getText().toString().trim());
		}else {
			params.put("receiver", name);
			params.put("mobile", phone);
			// The area picker tags a missing level with -1, whose text "-1" causes that id to be
			// left out.
			if(provinceText.getTag() != null && !"-1".equals(provinceText.getTag().toString())){
				params.put("provinceId", provinceText.getTag().toString());
			}
			if(cityText.getTag() != null && !"-1".equals(cityText.getTag().toString())){
				params.put("cityId", cityText.getTag().toString());
			}
			if(districtText.getTag() != null && !"-1".equals(districtText.getTag().toString())){
				params.put("districtId", districtText.getTag().toString());
			}
			params.put("detailAddress", address);
			params.put("postcode", post);
		}
		// Type 0 sends "0" and type 2 sends "1"; type 1 sends no type and uses the order submit
		// endpoint below.
		if(0==invoiceType) {
			params.put("type", "0");
		}else if(2==invoiceType){
			params.put("type", "1");
		}
		// String.valueOf on a String returns it unchanged, so this is "0" or "1".
		params.put("chooseType", String.valueOf((TextUtils.isEmpty(transactionIds) ? "0" : "1")));
		String url=ApiEndpoints.invoiceGivenUrl;
		if(1==invoiceType){
			params.put("tradeNoList", transactionIds);
			url=ApiEndpoints.v3UserInvoiceOrderSubmitUrl;
		}else if(0==invoiceType){
			params.put("transactionIds", transactionIds);
		}
		// digital is 1 for electronic and 0 for paper.
		params.put("digital", String.valueOf(isElectronic?1:0));
		sendRequest(url, params, "数据提交中");
	}
	
	private void fillInvoiceInfo(InvoiceInfo info){
		invoiceInfo = info;
		// A null info shows 0 yuan and leaves every other field untouched.
		if (null==invoiceInfo) {
			amountText.setText(AppHelper.formatYuan(0L)+"元");
		}else{
			amountText.setText(AppHelper.formatYuan(invoiceInfo.amount)+"元");
			identifierInput.setText(info.identifier);//纳税人识别号
			InvoiceInfo.AddressInfo address = info.address;
			if(null!=address){
				nameInput.setText(address.receiver);
				phoneInput.setText(address.mobile);
				postcodeInput.setText(String.valueOf(address.postcode));
				addressInput.setText(address.detailAddress);

				provinceText.setText(address.province);
				// Tags hold the region ids that submitInvoice later reads.
				provinceText.setTag(address.provinceId);

				cityText.setText(address.city);
				cityText.setTag(address.cityId);

				districtText.setText(address.district);
				districtText.setTag(address.districtId);
			}
		}
	}

	/*
	 * 切换到电子发票布局，不支持电子发票时弹出提示
	 */
	private void showElectronicUnsupportedDialog() {
		// Switches to the electronic layout whether or not it is supported; only the dialog
		// depends on availability.
		pagerLayout.setVisibility(View.GONE);
		elecLayout.setVisibility(View.VISIBLE);
		/*不支持电子发票 则提交按钮 置灰*/
		submitButton.setEnabled(electronicAvailable);
		if (!electronicAvailable) {
			// The dialog's button checks the paper tab, and onCheckedChanged then shows the paper
			// layout and enables submit.
			DialogHelper.createConfirmDialog(this, "提示", "尊敬的用户，当前暂不支持电子发票开具，如需开具发票请选择纸质发票！", "开具纸质发票",
					new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								((RadioButton) tabGroup.findViewById(R.id.rb_paper)).setChecked(true);
							}
					}
					, "", null);
		}
	}
	
	private void initData() {
		// Type 1 is used when the extra is missing.
		int type = getIntent().getIntExtra("type", 1);
		this.invoiceType=type;
		if (1 == invoiceType) {
			setTitle("按停车费用开票");
		}else if(0 == invoiceType){
			setTitle("按充值金额开票");
		} else {
			setTitle("开发票");
		}
		((RadioButton) invoiceUserGroup.findViewById(R.id.rb_company)).setChecked(true);//默认为企业发票
		// The picker's results go to areaSelectListener, which fills the region texts and tags.
		areaPicker = new CityPickerDialog(this);
		areaPicker.setOnPickListener(areaSelectListener);
		transactionIds = getIntent().getStringExtra("transactionIds");
		invoiceInfo = (InvoiceInfo) getIntent().getSerializableExtra("invoiceInfo");

		// A prefilled info avoids the network; otherwise the form fills when the init reply
		// arrives.
		if (invoiceInfo == null) {
			loadInvoiceData();
		} else {
			fillInvoiceInfo(invoiceInfo);
		}
		// Until this reply arrives, electronicAvailable stays false, so an early electronic tab
		// selection disables submit.
		queryElectronicAvailability();
	}

	private void validateEmailAndSubmit(){
		// Checked untrimmed; submitInvoice sends the trimmed value.
		String email = emailInput.getText().toString();
		if(TextUtils.isEmpty(email)){
			ToastUtils2.showToast(this, "请输入电子邮箱");
			return;
		}
		if(!NumberUtils.isEmail(email)){
			ToastUtils2.showToast(this, "请输入正确电子邮箱");
			return;
		}
		// invoiceInfo is null while loading or after a failed load, and submitInvoice needs its
		// amount.
		if (null == invoiceInfo) {
			ToastUtils2.showToast(this, "获取发票数据失败");
			return;
		}
		submitInvoice(true);
	}

	private void validateAndSubmit() {
		// Reads the checked tab's tag; "1" means electronic.
		String tag = tabGroup.findViewById(tabGroup.getCheckedRadioButtonId()).getTag().toString();
		if(TextUtils.isEmpty(riseInput.getText().toString())){
			ToastUtils2.showToast(this,"请输入发票抬头");
			return;
		}
		int id=invoiceUserGroup.getCheckedRadioButtonId();
		if(id==R.id.rb_company){//企业发票需填纳税人识别号
			//检测是否包含IOZSV这五种字母
			String orgCode=identifierInput.getText().toString();
			if(TextUtils.isEmpty(orgCode)){
				ToastUtils2.showToast(this,"请输入纳税人识别号");
				return;
			}else{
				// Flags any uppercase I, O, Z, S or V; e.g. "91AS" is rejected at 'S'. Because
				// identifierInput has an AllCaps filter, typed lowercase letters are caught too.
				boolean result=false;
				char[] chars = orgCode.toCharArray();
				for(int i=0;i<chars.length;i++){
					if('I' == chars[i] || 'O' == chars[i]||'Z' == chars[i]||'S' == chars[i]||'V' == chars[i]){
						result=true;
						break;
					}
				}
				if(result){
					ToastUtils2.showToast(this,"识别号应不包含IOZSV字母");
					return;
				}
			}
		}
		// Common checks passed; tag "1" goes to the email checks, anything else to the address
		// checks.
		if("1".equals(tag)){
			validateEmailAndSubmit();
		}else{
			validatePaperInvoice();
		}
	}

	private void validatePaperInvoice(){
		String name = nameInput.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			ToastUtils2.showToast(this, "请输入收件人名字");
			return;
		}

		String phone = phoneInput.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastUtils2.showToast(this, "请输入收件人联系电话");
			return;
		}

		if (!NumberUtils.isMobileNumber(phone)) {
			ToastUtils2.showToast(this, "请输入收件人正确手机号码");
			return;
		}

		// Missing picker levels are set to " ", which is not empty, so those cases pass this
		// check.
		if (TextUtils.isEmpty(provinceText.getText().toString()) || TextUtils.isEmpty(cityText.getText().toString()) || TextUtils.isEmpty(districtText.getText().toString())) {
			ToastUtils2.showToast(this, "请选择所在地区");
			return;
		}

		String address = addressInput.getText().toString().trim();
		if (TextUtils.isEmpty(address)) {
			ToastUtils2.showToast(this, "请输入详细地址");
			return;
		}

		String post = postcodeInput.getText().toString().trim();
		if (TextUtils.isEmpty(post)) {
			ToastUtils2.showToast(this, "请输入邮政编码");
			return;
		}
		if (!NumberUtils.isPostcode(post)) {
			ToastUtils2.showToast(this, "请输入正确的邮政编码");
			return;
		}

		// Checked after the field checks, so field errors are reported first.
		if (null == invoiceInfo) {
			ToastUtils2.showToast(this, "获取发票数据失败");
			return;
		}

		// A paper invoice is submitted only after the user confirms the postage note; cancel does
		// nothing.
		DialogHelper.createConfirmDialog(this, "提示", "开具纸质发票，邮费需自付", "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						submitInvoice(false);
					}
				}, "取消", null);
	}

	// 地区选择返回
	CityPickerDialog.OnCityPickListener areaSelectListener = new CityPickerDialog.OnCityPickListener() {
		@Override
		public void onPicked(CityInfo province, CityInfo city,
				CityInfo county) {
			// Serves as the -1 placeholder tag for every missing level; submitInvoice skips ids
			// equal to "-1".
			int cityId = -1;
			if(province != null){
				provinceText.setText(province.getName());
				provinceText.setTag(province.getId());
			}else{
				provinceText.setText(" ");
				provinceText.setTag(cityId);
			}

			if(city != null){
				cityText.setText(city.getName());
				cityText.setTag(city.getId());
			}else{
				cityText.setText(" ");
				cityText.setTag(cityId);
			}

			if(county != null){
				districtText.setText(county.getName());
				districtText.setTag(county.getId());
			}else{
				districtText.setText(" ");
				districtText.setTag(cityId);
			}
		}
	};
	
	private void finishWithSuccess() {
		// Posts MessageEvent(3) on the default EventBus before returning RESULT_OK to the caller.
		EventBus.getDefault().post(new MessageEvent(3));
		setResult(RESULT_OK);
		finish();
	}

	private void initViews() {
		findViewById(R.id.layout_choose_area).setOnClickListener(this);
		// Each single click on submit runs the full validation chain.
		submitButton=(Button)findViewById(R.id.btn);
		submitButton.setOnClickListener(new OnSingleClickListener(){
			@Override
			public void onSingleClick(View v) {
				validateAndSubmit();
			}
		});
		nameInput = (EditText) findViewById(R.id.et_name);
		phoneInput = (EditText) findViewById(R.id.et_phone);
		addressInput = (EditText) findViewById(R.id.et_address);
		postcodeInput = (EditText) findViewById(R.id.et_post);
		riseInput=(EditText)findViewById(R.id.et_rise);
		amountText = (TextView) findViewById(R.id.tv_amount);
		identifierInput=(EditText)findViewById(R.id.et_identifier);
		//过滤非法字符
		nameInput.setFilters(new InputFilter[]{new InvalidCharFilter(),new InputFilter.LengthFilter(20)});
		addressInput.setFilters(new InputFilter[]{new InvalidCharFilter(),new InputFilter.LengthFilter(100)});
		riseInput.setFilters(new InputFilter[]{new InvalidCharFilter(),new InputFilter.LengthFilter(50)});
		// AllCaps upper-cases the identifier so the IOZSV check in validateAndSubmit sees
		// capitals.
		identifierInput.setFilters(new InputFilter[]{new InvalidCharFilter(),new InputFilter.AllCaps(),new InputFilter.LengthFilter(20)});
		provinceText = (TextView) findViewById(R.id.tv_address_province);
		cityText = (TextView) findViewById(R.id.tv_address_city);
		districtText = (TextView)findViewById(R.id.tv_address_district);
		emptyLayout = (EmptyLayout) findViewById(R.id.layout_empty);
		// Tapping the empty/error layout repeats the init request.
		emptyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadInvoiceData();
			}
		});

		emailInput= (EditText) findViewById(R.id.et_email);
		tabGroup=(RadioGroup)findViewById(R.id.rgroup_tab);
		pagerLayout=(View)findViewById(R.id.layout_pager);
		elecLayout=(View)findViewById(R.id.layout_elec);
		tabGroup.setOnCheckedChangeListener(this);
		invoiceUserGroup=(RadioGroup)findViewById(R.id.layout_invoice_user);
		invoiceUserGroup.setOnCheckedChangeListener(this);
		identifierLayout=(View)findViewById(R.id.layout_identifier);
		// Hidden until initData checks the company button.
		identifierLayout.setVisibility(View.GONE);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// One listener serves both radio groups; the button ids tell them apart.
		switch (checkedId){
			case R.id.rb_personal://个人
				identifierLayout.setVisibility(View.GONE);
				break;
			case R.id.rb_company://企业
				identifierLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.rb_paper:// 纸质发票
				RadioButton btn=(RadioButton)group.findViewById(checkedId);
				// Guards so that layout changes only happen for a checked button.
				boolean checked=btn.isChecked();
				if(checked){
					//展现纸质布局
					pagerLayout.setVisibility(View.VISIBLE);
					elecLayout.setVisibility(View.GONE);
					submitButton.setEnabled(true);
				}
				break;
			case R.id.rb_elec:// 电子发票 有待获取是否支持电子发票
				btn=(RadioButton)group.findViewById(checkedId);
				checked=btn.isChecked();
				if(checked){
					// Shows the electronic layout, sets submit from electronicAvailable and
					// prompts when it is unsupported.
					showElectronicUnsupportedDialog();
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_choose_area:
				areaPicker.show();
				break;
		}
	}

	@Override
	public void onRequestError(String action, int statusCode, String errorCode,
			String errorMessage, Object... args) {
		super.onRequestError(action, statusCode, errorCode, errorMessage, args);
		// Init failures go to emptyLayout, with the given fallback text when there is no server
		// message.
		if (ApiEndpoints.invoiceRechargeInitUrl.equals(action) || ApiEndpoints.v3UserInvoiceOrderInitUrl.equals(action)) {
			emptyLayout.showError(formatText(errorCode, errorMessage, "获取数据失败"));
		} else if (ApiEndpoints.invoiceGivenUrl.equals(action) ||ApiEndpoints.v3UserInvoiceOrderSubmitUrl.equals(action)) {
			// On the electronic tab the error is shown in a dialog unless the status is the
			// invalid-token code; otherwise it is shown as a toast.
			if(tabGroup.getCheckedRadioButtonId() == R.id.rb_elec && LoginUtils.CODE_TOKEN_INVALID != statusCode) {
				DialogHelper.createConfirmDialog(this, "提示", formatText(errorCode, errorMessage, "开票失败"), "确定", null,"", null);
			} else {
				ToastUtils2.showToast(this, formatText(errorCode, errorMessage, "开票失败"));
			}
		}else if(ApiEndpoints.v3DigitalInvoiceOnUrl.equals(action)){
			// A failed availability query counts as unsupported; the electronic view is redrawn if
			// it is the one showing.
			electronicAvailable=false;
			int id=tabGroup.getCheckedRadioButtonId();
			if(id==R.id.rb_elec){
				showElectronicUnsupportedDialog();
			}
		}
	}
	
	@Override
	public void onRequestSuccess(String action, final String responseString,
			Object... args) {
		super.onRequestSuccess(action, responseString, args);
		if (ApiEndpoints.invoiceRechargeInitUrl.equals(action)||ApiEndpoints.v3UserInvoiceOrderInitUrl.equals(action)) {
			// An unparsable reply shows an error instead of filling the form.
			InvoiceInfo info = JsonUtils.fromJson(responseString, InvoiceInfo.class);
			if (info != null) {
				emptyLayout.setVisibility(View.GONE);
				fillInvoiceInfo(info);
			}else {
				emptyLayout.showError("获取数据失败");
			}
		} else if (ApiEndpoints.invoiceGivenUrl.equals(action)||ApiEndpoints.v3UserInvoiceOrderSubmitUrl.equals(action)) {
			// For electronic invoices the reply text "1" means success, and both clicking and
			// cancelling the dialog finish only then; a paper submit finishes on any success
			// reply.
			if(tabGroup.getCheckedRadioButtonId() == R.id.rb_elec){
				DialogHelper.createMessageDialog(this, "提示", "1".equals(responseString) ? "开票成功" : "开票失败", "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if ("1".equals(responseString)) {
							finishWithSuccess();
						}
					}
				}, "", null, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if ("1".equals(responseString)) {
							finishWithSuccess();
						}
					}
				});
			} else {
				ToastUtils2.showToast(this, "开票成功");
				finishWithSuccess();
			}
		}else if(ApiEndpoints.v3DigitalInvoiceOnUrl.equals(action)){
			// Only the exact reply "1" enables electronic invoices.
			if("1".equals(responseString)){
				electronicAvailable=true;
			}else{
				electronicAvailable=false;
			}
			int id=tabGroup.getCheckedRadioButtonId();
			if(id==R.id.rb_elec){
				showElectronicUnsupportedDialog();
			}
		}
	}
}
