/*
 * Serializable entry in the pay list, made of a display name, an icon URI, a type code and an
 * optional text.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

/**
 * A way to pay shown in the pay list. icon is an image URI (a "drawable://" one for built-in
 * types); desc is a promotion text, empty when there is none.
 */
public class PayTypeInfo implements Serializable {
    public String name;
    public String icon;
    public int type;
    /**
     * The constructor leaves this null, so a caller that wants a text must assign it afterwards.
     */
    public String desc;

    public PayTypeInfo(String name, String icon, int type) {
        this.name = name;
        this.icon = icon;
        this.type = type;
    }
}
