/*
 * Serializable record of an image URL with a name and rank text.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class ViewImageInfo implements Serializable {

    public String image_url;
    public String name;
    public String rank;

}
