/*
 * Maps a bank account type code to its Chinese label by position, since code[i] pairs with
 * name[i]. Both arrays must keep the same length and order, and an unknown or null code returns
 * "".
 */
package com.elbezo.shareparking.util;

public final class BankAccountTypeCode {

    static String[] code = {"PrvCrdtCrd", "PrvBnkCrd", "ToPub", "FrgnCrrncy", "PrvDbtCrd",
            "PassBook", "RegDbtCrd", "RegBnkCrd", "PrvBnkBook"
    };
    static String[] name = {"对私信用卡", "对私储蓄", "对公", "外币", "对私借记卡", "存折", "记名对私借记卡", "记名对私储蓄卡", "对私存折"};

    public static String code2name(String codeValue) {
        String codeName = "";
        for (int i = code.length - 1; i >= 0; i--) {
            if (code[i].equals(codeValue)) {
                codeName = name[i];
                break;
            }
        }
        return codeName;
    }
}
