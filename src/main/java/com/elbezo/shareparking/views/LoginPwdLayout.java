/*
 * Horizontal layout built in code: an EditText that takes all spare width, and a CheckBox that
 * switches the field between hidden and visible password input. The field caps typing at
 * MAX_LENGTH through a LengthFilter. checkPassword applies the full length and character rule,
 * showing a toast through ToastUtils2 and returning false at the first failure.
 */
package com.elbezo.shareparking.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elbezo.shareparking.utils.ToastUtils2;

/**
 * Password field with a box that shows or hides what was typed. A password is 6 to 16 letters
 * and digits.
 */
public class LoginPwdLayout extends LinearLayout {
    private static final int MIN_LENGTH = 6;
    private static final int MAX_LENGTH = 16;

    private final EditText passwordEdit;

    public LoginPwdLayout(Context context) {
        this(context, null);
    }

    public LoginPwdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        passwordEdit = new EditText(context);
        passwordEdit.setHint("请输入密码");
        passwordEdit.setSingleLine(true);
        // The filter only blocks input beyond 16 characters; the lower bound and the
        // letters-and-digits rule are left to checkPassword.
        passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        // A variation only takes effect combined with its class, so TYPE_CLASS_TEXT is always
        // included.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        addView(passwordEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        CheckBox showBox = new CheckBox(context);
        showBox.setText("显示");
        showBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches keep TYPE_CLASS_TEXT and only swap the variation, so the keyboard
                // stays a text keyboard.
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | (isChecked
                        ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
                // Puts the cursor after the last character once the input type changes, so further
                // typing appends.
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        });
        addView(showBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public String getPassword() {
        // Returned untrimmed, so spaces count toward the length and fail the letters-and-digits
        // check.
        return passwordEdit.getText().toString();
    }

    /**
     * Tells the user, with a toast, what is wrong with the password.
     *
     * @return whether the password can be sent
     */
    public boolean checkPassword() {
        String password = getPassword();
        if (TextUtils.isEmpty(password)) {
            ToastUtils2.showToast(getContext(), "请输入密码");
            return false;
        }
        // Checked after the empty case: "abc12" fails on length, and "abc12!" fails on its
        // characters, with the same message for both.
        if (password.length() < MIN_LENGTH || password.length() > MAX_LENGTH || !password.matches("[A-Za-z0-9]+")) {
            ToastUtils2.showToast(getContext(), "密码为6-16位字母或数字");
            return false;
        }
        return true;
    }
}
