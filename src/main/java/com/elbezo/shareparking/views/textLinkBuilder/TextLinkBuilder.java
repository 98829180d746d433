/*
 * Holds one link's settings in package-private fields that TextLinkBuilder2 reads when it builds
 * spans. Each setter returns this, so calls can be chained. Several setters are synonyms that
 * forward to a single setter, so overriding that setter changes all of them.
 */
package com.elbezo.shareparking.views.textLinkBuilder;

/**
 * One link inside a text: the words that form it, how it looks and what a click on it does.
 * TextLinkBuilder2 applies links to a TextView.
 */
public class TextLinkBuilder {

    public interface LinkClickListener {
        /** Called with the link's text. */
        void onClick(String text);
    }

    final String text;
    /**
     * 0 keeps the default link colour, because TextLinkBuilder2 applies only a non-zero colour.
     */
    int textColor;
    boolean underline = true;
    /**
     * May stay null, in which case a click does nothing.
     */
    LinkClickListener clickListener;

    public TextLinkBuilder(String text) {
        this.text = text;
    }

    public TextLinkBuilder setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public TextLinkBuilder setUnderline(boolean underline) {
        this.underline = underline;
        return this;
    }

    public TextLinkBuilder setUnderlined(boolean underline) {
        return setUnderline(underline);
    }

    public TextLinkBuilder setClickListener(LinkClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public TextLinkBuilder setOnClickListener(LinkClickListener clickListener) {
        return setClickListener(clickListener);
    }

    public TextLinkBuilder setListener(LinkClickListener clickListener) {
        return setClickListener(clickListener);
    }
}
