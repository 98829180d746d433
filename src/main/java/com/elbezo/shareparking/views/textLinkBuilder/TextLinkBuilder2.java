/*
 * The static factories all do the same thing: they make a builder bound to one TextView. Links are
 * collected in the order added. build() wraps the TextView's current text in a SpannableString,
 * sets a ClickableSpan on every match, puts the result back and enables LinkMovementMethod. Where
 * two links match overlapping text, both spans are set. Text set after build() carries no links,
 * so build() must run after the final setText.
 */
package com.elbezo.shareparking.views.textLinkBuilder;

import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns every occurrence of each link's text in a TextView into a clickable span.
 */
public class TextLinkBuilder2 {

    private final TextView textView;
    private final List<TextLinkBuilder> links = new ArrayList<>();

    private TextLinkBuilder2(TextView textView) {
        this.textView = textView;
    }

    public static TextLinkBuilder2 create(TextView textView) {
        return new TextLinkBuilder2(textView);
    }

    public static TextLinkBuilder2 from(TextView textView) {
        return create(textView);
    }

    public static TextLinkBuilder2 of(TextView textView) {
        return create(textView);
    }

    public static TextLinkBuilder2 on(TextView textView) {
        return create(textView);
    }

    public static TextLinkBuilder2 with(TextView textView) {
        return create(textView);
    }

    public TextLinkBuilder2 addLink(TextLinkBuilder link) {
        links.add(link);
        return this;
    }

    public TextLinkBuilder2 addLinks(List<TextLinkBuilder> links) {
        this.links.addAll(links);
        return this;
    }

    public TextLinkBuilder2 setLinks(List<TextLinkBuilder> links) {
        this.links.clear();
        return addLinks(links);
    }

    /** Applies the links to the TextView's current text. */
    public void build() {
        CharSequence text = textView.getText();
        // Copies any spans already on the text, so existing styling is kept alongside the links.
        SpannableString spannable = new SpannableString(text);
        String plain = text.toString();
        for (final TextLinkBuilder link : links) {
            // An empty link text would match at every index and the search would never advance, so
            // it is skipped.
            if (TextUtils.isEmpty(link.text)) {
                continue;
            }
            // Matching is exact and case-sensitive. It runs on the plain string, whose indices
            // line up with the spannable's.
            int start = plain.indexOf(link.text);
            while (start >= 0) {
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // The fields are read at click time and at draw time, so changes made to
                        // the link after build() still take effect.
                        if (link.clickListener != null) {
                            link.clickListener.onClick(link.text);
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        if (link.textColor != 0) {
                            ds.setColor(link.textColor);
                        }
                        ds.setUnderlineText(link.underline);
                    }
                }, start, start + link.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes after the end of the match, so matches never overlap. For
                // example, in "aaa" the link "aa" is set once, at 0.
                start = plain.indexOf(link.text, start + link.text.length());
            }
        }
        textView.setText(spannable);
        // Without a movement method, the TextView does not pass taps to its ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
