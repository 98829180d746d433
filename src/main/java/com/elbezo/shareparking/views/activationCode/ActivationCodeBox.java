/*
 * Shows a six-cell code entry box whose characters come from a single EditText inflated from a
 * layout. A text watcher copies its text into six TextViews, one character per cell, and reports
 * the code to the listener once it reaches the full length. showTip(true, msg) shows an error
 * message and turns every cell red with a shake animation. showTip(false, msg) restores the normal
 * look and clears the input, which runs the watcher again and empties every cell. init must
 * inflate and bind the views before the watcher is added, because addTextWatcher uses the bound
 * EditText.
 */
package com.elbezo.shareparking.views.activationCode;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbezo.shareparking.R;

import java.util.ArrayList;
import java.util.List;

public class ActivationCodeBox extends RelativeLayout {

    /**
     * Sets the size of codeViews and the number of cells the watcher fills. bindViews binds
     * exactly six ids, one per index.
     */
    private static int CODE_LENGTH = 6;
    private List<String> codeBuffer = new ArrayList<>();
    private TextView[] codeViews;
    private EditText codeInput;
    private TextView tipView;
    private Context context;
    private Animation shakeAnimation;
    private String code;
    private InputMethodManager inputMethodManager;
    private OnInputCompleteListener inputCompleteListener;

    public interface OnInputCompleteListener {
        void onInputComplete(String code);
    }

    public ActivationCodeBox(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ActivationCodeBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ActivationCodeBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ActivationCodeBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init();
    }

    private void init() {
        shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Inflates the layout with this view as its parent, so the returned view is this box and
        // every lookup runs against its children.
        bindViews(LayoutInflater.from(context).inflate(R.layout.activation_code_box, this));
        addTextWatcher();
    }

    private void bindViews(View v) {
        codeViews = new TextView[CODE_LENGTH];
        codeViews[0] = v.findViewById(R.id.tv_code1);
        codeViews[1] = v.findViewById(R.id.tv_code2);
        codeViews[2] = v.findViewById(R.id.tv_code3);
        codeViews[3] = v.findViewById(R.id.tv_code4);
        codeViews[4] = v.findViewById(R.id.tv_code5);
        codeViews[5] = v.findViewById(R.id.tv_code6);
        codeInput = v.findViewById(R.id.et_code);
        tipView = v.findViewById(R.id.tv_tip);
    }

    private void addTextWatcher() {
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                code = codeInput.getText().toString();
                if (code.length() > CODE_LENGTH) {
                    // Setting text from inside afterTextChanged runs this watcher again with the
                    // shortened text.
                    codeInput.setText(code.substring(0, 6));
                }
                // Fires on every change that leaves the text at CODE_LENGTH or more, so deleting
                // and retyping the last character reports the code again.
                if (inputCompleteListener != null && code.length() >= CODE_LENGTH) {
                    inputCompleteListener.onInputComplete(code);
                }
                // Example: with text "123", cells 0 to 2 show 1, 2 and 3, and cells 3 to 5 are
                // cleared.
                for (int i = 0; i < CODE_LENGTH; i++) {
                    if (i < code.length()) {
                        codeViews[i].setText(String.valueOf(code.charAt(i)));
                    } else {
                        codeViews[i].setText("");
                    }
                }
            }
        });
    }

    public String getCode() {
        // Trims whitespace, unlike the value passed to onInputComplete, which is the raw text.
        return codeInput.getText().toString().trim();
    }

    public void showTip(boolean show, String msg) {
        // INVISIBLE rather than GONE keeps the tip's space in the layout, so showing it does not
        // shift the cells.
        tipView.setVisibility(show ? VISIBLE : INVISIBLE);
        tipView.setText(msg);
        if (show) {
            updateCodeViews(show, context.getResources().getColor(R.color.red));
        } else {
            updateCodeViews(show, context.getResources().getColor(R.color.text_hint));
            // Clearing the input triggers the watcher, which blanks every cell.
            codeInput.setText("");
            codeBuffer.clear();
        }
    }

    private void updateCodeViews(boolean error, int textColor) {
        for (int i = 0; i < CODE_LENGTH; i++) {
            codeViews[i].setTextColor(textColor);
            if (error) {
                codeViews[i].setBackground(context.getResources().getDrawable(R.drawable.bg_activation_box_error));
                // The shake animation loaded once in init is reused for every cell on each error.
                codeViews[i].startAnimation(shakeAnimation);
            } else {
                codeViews[i].setBackground(context.getResources().getDrawable(R.drawable.bg_activation_box));
            }
        }
    }

    public void setInputCompleteListener(OnInputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }
}
