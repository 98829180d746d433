/*
 * Converts between city names and numeric code strings through two parallel arrays, pulls the ret,
 * desc and value sections out of a tagged response string into a ParseDataBean, and offers small
 * helpers for JSON and number formatting. Both lookup directions go through cityParser, which
 * chooses which array to search and which to read the result from and hands them to mainParse.
 */
package com.elbezo.shareparking.util;

import android.text.TextUtils;

import com.elbezo.shareparking.core.beans.ParseDataBean;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONObject;

public class ParserUtils {

    private static final int TYPE_CODING = 4369 + 1;
    private static final int TYPE_NAME = 4369;
    /**
     * NAMES and CODINGS are parallel: entry i of one pairs with entry i of the other, so both must
     * keep the same length and order. Entry 0 pairs the first name with an empty code, so
     * code2City("") returns NAMES[0].
     */
    private static final String[] NAMES = { "全省", "广州", "深圳", "东莞", "珠海",
            "佛山", "汕头", "中山", "茂名", "梅州", "惠州", "汕尾", "阳江", "揭阳", "江门",
            "韶关", "肇庆", "湛江", "河源", "清远", "云浮", "潮州" };
    private static final String[] CODINGS = { "", "200","755", "769","756", "757",
            "754", "760", "668", "753", "752", "660", "662", "663", "750", "751",
            "758", "759", "762", "763", "766", "768" };

    /**
     * The type picks the direction: TYPE_CODING searches codes and returns a name, TYPE_NAME does
     * the reverse. Any other type returns "".
     */
    private static String cityParser(int type, String value) {
        if (type == TYPE_CODING) { // 返回号码对应名字
            return mainParse(CODINGS, NAMES, value);
        } else if (type == TYPE_NAME) { // 返回名字对应号码
            return mainParse(NAMES, CODINGS, value);
        }
        return "";
    }

    private static String mainParse(String[] equalsStr, String[] resultStr,
            String value) {
        int index = -1;

        // The search runs from the end, so the last matching index wins. An unmatched or null
        // value leaves index at -1, and the caught exception turns that into "". For example,
        // code2City("755") finds index 2 in CODINGS and returns NAMES[2].
        for (int i = equalsStr.length - 1; i >= 0; i--) {
            if (equalsStr[i].equals(value)) {
                index = i;
                break;
            }
        }

        // 未找到时 index 为 -1，越界异常被忽略并返回空串
        String result = "";
        try {
            result = resultStr[index];
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        return result;
    }

    /**
     * 地名转代号
     */
    public static String city2Code(String cityName) {
        return cityParser(TYPE_NAME, cityName);
    }

    /**
     * 代号转地名
     */
    public static String code2City(String cityCoding) {
        return cityParser(TYPE_CODING, cityCoding);
    }

    /**
     * The output has the same length and order as the input, and unknown codes come back as "".
     */
    public static String[] codes2Cities(String[] cityCodings) {
        int len = cityCodings.length;
        String[] names = new String[len];
        for (int i = 0; i < len; i++) {
            names[i] = code2City(cityCodings[i]);
        }
        return names;
    }

    /**
     * Each section is the text between the first opening tag and the first closing tag; 5, 6 and 7
     * are the lengths of "<ret>", "<desc>" and "<value>". A null or empty input returns the bean
     * untouched. When any substring call throws, for example because a closing tag is absent and
     * its index is -1, all three fields are overwritten with ret "1", the busy message and an
     * empty value.
     */
    public static ParseDataBean parseResponse(String xml) {
        ParseDataBean dataBean = new ParseDataBean();
        if (!TextUtils.isEmpty(xml)) {
            try {
                int retStart = xml.indexOf("<ret>");
                int retEnd = xml.indexOf("</ret>");
                dataBean.ret = xml.substring(retStart + 5, retEnd);

                int descStart = xml.indexOf("<desc>");
                int descEnd = xml.indexOf("</desc>");
                dataBean.desc = xml.substring(descStart + 6, descEnd);

                int valueStart = xml.indexOf("<value>");
                int valueEnd = xml.indexOf("</value>");
                dataBean.value = xml.substring(valueStart + 7, valueEnd);
            } catch (Exception e) {
                dataBean.ret = "1";
                dataBean.desc = "访问用户过多，暂无法处理您的请求，请稍后重试！";
                dataBean.value = "";
            }
        }
        return dataBean;
    }

    /**
     * Appends "#KP# " only to strings ending in "#", so "a#" becomes "a##KP# "; other strings come
     * back unchanged.
     */
    public static String fuckSplitKP(String str) {
        if (str.endsWith("#")) {
            str += "#KP# ";
        }

        return str;
    }

    public static int matchName2Icon(String name) {
        return 0;
    }

    /**
     * Both methods serialize through the org.json JSONObject map constructor and differ only in
     * the map's value type.
     */
    public static String map2Json(Map<String, Object> map) {
        JSONObject jsonObject = new JSONObject(map);
        return jsonObject.toString();
    }
    public static String map3Json(Map<String, String> map) {
        JSONObject jsonObject = new JSONObject(map);
        return jsonObject.toString();
    }

    /**
     * RoundingMode.DOWN truncates toward zero to two decimals, so 3.789 gives "3.78". The decimal
     * separator follows the default locale.
     */
    public static String formatNumber(double num) {
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.DOWN);
        return df.format(num);
    }

}
