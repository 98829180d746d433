/*
 * Version-update data parsed from the server JSON; versionCode decides whether an update is
 * available, and a force value of 1 marks it as forced.
 */
package com.elbezo.shareparking.ui.upgrade;

import java.io.Serializable;

/**
 * 接口对应数据的Json结构
 */
public class UpgradeInfo implements Serializable {

    public static final long serialVersionUID = -1798463859107069285L;

    public String description;
    public String downloadurl;
    public int versionCode;
    public int force;
    public String versionName;
}
