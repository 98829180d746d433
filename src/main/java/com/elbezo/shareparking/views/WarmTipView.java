/*
 * Vertical text block with a dark title above a grey body. It is filled from layout attributes at
 * construction and can be changed later through setTitle and setContent. Body text containing a
 * closing font tag is parsed as HTML so colored spans render.
 */
package com.elbezo.shareparking.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbezo.shareparking.R;

public class WarmTipView extends LinearLayout {

    private TextView titleView;
    private TextView contentView;

    private String titleText;
    private String contentText;

    private boolean showTitle;

    public WarmTipView(Context context) {
        this(context, null);
    }

    public WarmTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WarmTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by index in R.styleable.WarmTipView: 0 is the title flag, shown by
        // default, 1 the body and 2 the title.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,R.styleable.WarmTipView,defStyleAttr,0);
        titleText = a.getString(2);
        contentText = a.getString(1);
        showTitle = a.getBoolean(0,true);
        a.recycle();
        initViews();
    }

    private void initViews(){
        setOrientation(VERTICAL);
        titleView = new TextView(getContext());
        titleView.setTextColor(Color.parseColor("#141414"));
        titleView.setTextSize(12);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        // A 7.5 dp gap below the title, truncated to whole pixels: 15 px at density 2.0, 11 px at
        // 1.5.
        params.setMargins(0,0,0,(int)((7.5f*getResources().getDisplayMetrics().density)));
        addView(titleView,params);

        contentView = new TextView(getContext());
        contentView.setTextColor(Color.parseColor("#999999"));
        contentView.setTextSize(12);
        contentView.setLineSpacing(5*getContext().getResources().getDisplayMetrics().density,1);
        addView(contentView);

        // An empty or missing title attribute falls back to a fixed default label, whereas
        // setTitle with empty text hides the title.
        titleView.setText(TextUtils.isEmpty(titleText)?"温馨提示：":titleText);
        titleView.setVisibility(showTitle?VISIBLE:GONE);
        setContent(contentText);

    }

    public String getContent() {
        // Returns the displayed text, so content parsed as HTML comes back without its tags.
        return contentView.getText().toString();
    }
    public TextView getContentView(){
    	return contentView;
    }
    public void setContent(CharSequence content) {
        // Only text containing the closing font tag is parsed; other markup shows literally, and
        // null or empty content is set as is.
        if (!TextUtils.isEmpty(content) && content.toString().contains("</font>")) {
            contentView.setText(Html.fromHtml(content.toString()));
            
        } else {
            contentView.setText(content);
        }
    }

    public void setTitle(CharSequence title) {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
        }
    }
}
