/*
 * Lets the user enter a licence plate in one of two modes, switched by a button: a prefix picked
 * from a wheel dialog plus a short number, or a single longer free-form field. Plate codes for the
 * dialog are loaded from SharedPreferences at once and then refreshed from the server, and the
 * cached JSON and timestamp are stored again when the reply is usable. The mode is kept only as
 * the switch button's label, and every getter reads that label to decide which field to use.
 * getPlate, getPlateNo, getPlateCodeName and getPlateCodeId give callers the entered values, and
 * validatePlate checks them first.
 */
package com.elbezo.shareparking.ui.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.model.AbbreviateInfo;
import com.elbezo.shareparking.model.PlateCodeModel;
import com.elbezo.shareparking.api.ApiCallback;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.api.UrlHelper;
import com.elbezo.shareparking.utils.InvalidCharFilter;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.ToastUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InputPlateLayout extends LinearLayout implements View.OnClickListener, PlateWheelDialog.PlateDialogListener {

	private EditText specialInput;
	private EditText numberInput;
	private TextView abbreviateView;
	private TextView switchButton;
	private LinearLayout ordinaryLayout;
	private PlateWheelDialog plateDialog;
	/**
	 * Holds the cached plate-code JSON under "json" and the last fetch time under "laTimestamp".
	 */
	private SharedPreferences prefs;

	public InputPlateLayout(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
        setupViews(context);
    }

	/**
	 * Sends the last stored timestamp, which is 0 before any fetch succeeds.
	 */
	private void getPlateCodes() {
		Map<String ,String> map = new HashMap<String, String>();
		long timestamp = prefs.getLong("laTimestamp", 0);
		map.put("laTimestamp", timestamp+"");
		UrlHelper.request(getContext(), ApiEndpoints.platecodeListUrl,
				map, new ApiCallback() {
					
					@Override
					public void onSuccess(String tag, String content, Object... params) {
						// A reply of five characters or fewer is ignored and the old cache is
						// kept; failures are ignored too.
						if(!TextUtils.isEmpty(content)&&content.length()>5){
							prefs.edit().putString("json",content).commit();
							prefs.edit().putLong("laTimestamp", MyApplication.getInstance().getTimestamp()).commit();
							// Reloads the dialog from the newly saved cache, so the network reply
							// and a cold start take the same path.
							getCachedPlateCodes();
						}						
					}
					
					@Override
					public void onFailure(String tag, int errcode, String msg, String content,
							Object... params) {
					}
				});
	}
	/**
	 * Loads the cached list into the dialog; with nothing cached this parses an empty list.
	 */
	private void getCachedPlateCodes() {
		String json = prefs.getString("json", "[]");
		List<PlateCodeModel> codeModels = JsonUtils.parseList(json, PlateCodeModel.class);
		plateDialog.setPlateCodes(codeModels);
	}
	/**
	 * The order matters: prefs and plateDialog must exist before getCachedPlateCodes, and the
	 * views must be found before setMode and the listeners.
	 */
	private void setupViews(Context context) {
		inflate(context, R.layout.license_plate_input_layout, this);
		prefs = context.getSharedPreferences("pre_platecode", Context.MODE_PRIVATE);
		plateDialog = new PlateWheelDialog(context);
		plateDialog.setOnDialogClickListener(this);
		getCachedPlateCodes();
		switchButton = (TextView) findViewById(R.id.tv_switch);
		ordinaryLayout = (LinearLayout) findViewById(R.id.layout_ordinary);
		specialInput = (EditText) findViewById(R.id.et_special);
		abbreviateView = (TextView) findViewById(R.id.tv_abbreviate);
		numberInput = (EditText) findViewById(R.id.et_number);
		
		// Free-form input is upper-cased, filtered by InvalidCharFilter and capped at 15
		// characters; the number field is upper-cased and capped at 6.
		specialInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(),new InvalidCharFilter(),new InputFilter.LengthFilter(15)});
		numberInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(),new InputFilter.LengthFilter(6)});
		
		abbreviateView.setOnClickListener(this);
		switchButton.setOnClickListener(this);
		// An empty tag makes getPlateCodeId return an empty string until a prefix is picked.
		abbreviateView.setTag("");
		setMode(true);
		getPlateCodes();
	}

	/**
	 * True while the button shows the label that setMode(true) writes, which is while the ordinary
	 * layout with prefix and number is visible.
	 */
	private boolean isSpecialMode() {
		return switchButton.getText().toString().trim()
				.equals(MyApplication.getAppContext().getResources().getString(R.string.license_plate_btn_special));
	}

	private void setMode(boolean normal) {
		if (normal) {
			specialInput.setVisibility(View.GONE);
			ordinaryLayout.setVisibility(View.VISIBLE);
			switchButton.setText(MyApplication.getAppContext().getResources().getString(R.string.license_plate_btn_special));
		} else {
			specialInput.setVisibility(View.VISIBLE);
			ordinaryLayout.setVisibility(View.GONE);
			switchButton.setText(MyApplication.getAppContext().getResources().getString(R.string.license_plate_btn_ordinary));
		}
	}

	

	/**
	 * Shows the province and city names separated by a space, and keeps the city id in the tag for
	 * getPlateCodeId.
	 */
	@Override
	public void onConfirm(AbbreviateInfo info, AbbreviateInfo.City city) {
		abbreviateView.setText(info.name + " " + city.name);
		abbreviateView.setTag(city.id);
	}

	/**
	 * Empty input fails; with a prefix, fewer than five characters also fails, for example "1234".
	 */
	public boolean validatePlate(){
		String carCodeStr = getPlateNo();
		String plate = getPlateCodeName();
		if (TextUtils.isEmpty(carCodeStr)) {
			ToastUtils2.showToast(getContext(), "请输入车牌号");
			return false;
		}
		if (!TextUtils.isEmpty(plate)&&carCodeStr.length()<5) {
			ToastUtils2.showToast(getContext(), "请输入正确车牌号");
			return false;
		}
		return true;
	}

	public String getPlate() {
		String carCodeStr = getPlateNo();
		String plate = getPlateCodeName();
		carCodeStr = carCodeStr.replaceAll("I", "1");
		
		if (!TextUtils.isEmpty(plate)) {
			carCodeStr = carCodeStr.replaceAll("O", "0");
            carCodeStr = plate + carCodeStr ;
        }
		return carCodeStr.toUpperCase();
	}

	/**
	 * 
	 * @return the id of plate
	 */
	public String getPlateCodeId(){
		if (abbreviateView.getTag()!= null) {
			return abbreviateView.getTag().toString();
		}
		return "";
	}
	
	/**
	 * Removing spaces turns the shown "province city" text into one prefix, and in the free-form
	 * mode the prefix is empty.
	 */
	public String getPlateCodeName() {
		String plate = "";
		if (isSpecialMode()) {
			plate = abbreviateView.getText().toString().replaceAll(" ", "");
		}
		return plate;
	}
	
	/**
	 * Reads the short number field when the prefix layout is visible, and the free-form field
	 * otherwise.
	 */
	public String getPlateNo() {
		if (isSpecialMode()) {
			return numberInput.getText().toString().replaceAll(" ", "");
		}
		return specialInput.getText().toString().replaceAll(" ", "");
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_abbreviate:
			plateDialog.show();
			break;
		case R.id.tv_switch:
			// Flips the mode: while the prefix layout is shown, isSpecialMode is true, so this
			// switches to free-form input, and the other way round.
			setMode(!isSpecialMode());
			break;
		default:
			break;
		}
	}
	/**
	 * Used when the view is inflated from XML; it runs the same setup as the one-argument
	 * constructor.
	 */
	public InputPlateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
        setupViews(context);
	}
}
