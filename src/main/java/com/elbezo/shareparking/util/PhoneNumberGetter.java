/*
 * Supplies the mobile number for IGmcchhMobile by reading it from the current user info held by
 * the SpsApplication instance.
 */
package com.elbezo.shareparking.util;

import com.elbezo.shareparking.SpsApplication;

/**
 * 获取手机号码，实现 IGmcchhMobile 接口，号码取自当前用户信息
 */
public class PhoneNumberGetter implements IGmcchhMobile  {

    public PhoneNumberGetter() {

    }

    @Override
    public String getPhoneNumberByGmcc() {
        return SpsApplication.getInstance().getUserInfo().getMobile();
    }
}
