/*
 * One screen serves three requests, chosen in onClick from the intent extras. Another person's
 * plate (mine false) always goes to plateAddUrl. An own plate with a positive plateId is edited.
 * Any other own plate is added with the code id from InputPlateLayout. The plate string is passed
 * as the extra argument of sendRequest and comes back as args[0] in onRequestSuccess, which is how
 * the result carries it without a field. Editing pre-fills the input by splitting the stored plate
 * across the layout's views.
 */
package com.elbezo.shareparking.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.api.ApiEndpoints;
import com.elbezo.shareparking.base.BaseActivity;
import com.elbezo.shareparking.ui.views.InputPlateLayout;
import com.elbezo.shareparking.utils.ToastUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds a plate to the user's own plates (mine) or to the plates of others the user parks for, or
 * edits one of the own plates. The result is RESULT_OK with the plate in "plateNo".
 */
public class LicensePlateAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A plain add, with the after-login tip hidden.
     */
    public static Intent createIntent(Context context, boolean mine) {
        return createIntent(context, mine, false);
    }

    /** afterLogin: opened right after a login that found no plate. */
    public static Intent createIntent(Context context, boolean mine, boolean afterLogin) {
        Intent intent = new Intent(context, LicensePlateAddActivity.class);
        intent.putExtra("mine", mine);
        intent.putExtra("afterLogin", afterLogin);
        return intent;
    }

    /**
     * afterLogin is forced to false, so the tip stays hidden while editing. plateId must be
     * positive for onCreate and onClick to treat this as an edit.
     */
    public static Intent createEditIntent(Context context, long plateId, String plateNo, boolean mine) {
        Intent intent = createIntent(context, mine, false);
        intent.putExtra("plateId", plateId);
        intent.putExtra("plateNo", plateNo);
        return intent;
    }

    private InputPlateLayout plateInput;
    private boolean mine;
    private long plateId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license_plate_add_layout);
        // A missing extra means an own plate.
        mine = getIntent().getBooleanExtra("mine", true);
        // 0 means adding. Any positive id means editing, which decides the title, the pre-fill and
        // the endpoint.
        plateId = getIntent().getLongExtra("plateId", 0);
        setTitle(plateId > 0 ? "修改车牌" : "添加车牌");

        plateInput = (InputPlateLayout) findViewById(R.id.layout_input_plate);
        if (plateId > 0) {// the plate edited: a normal one in the region wheel and number field, any other whole in the special input
            String plateNo = getIntent().getStringExtra("plateNo");
            // The pattern wants one character that is not an upper-case letter or digit, then one
            // upper-case letter, then 5 or 6 letters or digits. For a region character followed by
            // B12345, tv_abbreviate gets the region character, a space and B, and et_number gets
            // 12345. A plate of any other shape goes to et_special instead.
            if (plateNo.matches("[^A-Z0-9][A-Z][A-Z0-9]{5,6}")) {
                ((TextView) findViewById(R.id.tv_abbreviate)).setText(plateNo.substring(0, 1) + " " + plateNo.substring(1, 2));
                ((EditText) findViewById(R.id.et_number)).setText(plateNo.substring(2));
            } else {
                // Simulates a tap on the switch so its click handler runs before et_special is
                // filled.
                findViewById(R.id.tv_switch).performClick();
                ((EditText) findViewById(R.id.et_special)).setText(plateNo);
            }
        }
        findViewById(R.id.btn).setOnClickListener(this);
        // The tip shows only when afterLogin is true, which only the three-argument createIntent
        // can set.
        findViewById(R.id.tv_tip).setVisibility(getIntent().getBooleanExtra("afterLogin", false)
                ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Validation is left to InputPlateLayout. A false result stops here without a request.
        if (!plateInput.validatePlate()) {
            return;
        }
        String plateNo = plateInput.getPlate();
        Map<String, String> params = new HashMap<>();
        params.put("plateNo", plateNo);
        // mine is tested first, so for another person's plate plateId never matters and no plateId
        // or plateCodeId is sent.
        if (!mine) {
            sendRequest(ApiEndpoints.plateAddUrl, params, "提交中...", plateNo);
        } else if (plateId > 0) {
            params.put("plateId", String.valueOf(plateId));
            sendRequest(ApiEndpoints.v3UserPlateEditUrl, params, "提交中...", plateNo);
        } else {
            params.put("plateCodeId", plateInput.getPlateCodeId());
            sendRequest(ApiEndpoints.v3UserPlateAddUrl, params, "提交中...", plateNo);
        }
    }

    @Override
    public void onRequestError(String apiName, int code, String message, String error, Object... args) {
        super.onRequestError(apiName, code, message, error, args);
        ToastUtils2.showToast(this, formatText(message, error, "保存车牌失败"));
    }

    @Override
    public void onRequestSuccess(String apiName, String result, Object... args) {
        super.onRequestSuccess(apiName, result, args);
        ToastUtils2.showToast(this, "车牌已保存");
        Intent data = new Intent();
        // args[0] is the plateNo handed to sendRequest in onClick; every branch there passes it as
        // the single extra argument.
        data.putExtra("plateNo", args[0].toString());
        setResult(RESULT_OK, data);
        finish();
    }
}
