/*
 * Holds one price rule: a time window, the price per unit of minutes, a capped price, the type of
 * day it applies to and which night of the day it belongs to. Two fields accept either of two JSON
 * keys.
 */
package com.elbezo.shareparking.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PriceInfo implements Serializable {
    public String id;
    /**
     * Gson fills this from "unitMin" or "unitMinutes" and writes "unitMin" on output.
     */
    @SerializedName(value = "unitMin", alternate = "unitMinutes")
    public int unitMinutes;
    public int unitPrice;
    public String startTime;
    public String endTime;
    public int isRest; //0表示休息日收费标准 1表示节假日 2表示平日 3表示工作日 10表示周一 1001 周一 时分收费标准
    /**
     * Gson fills this from "cappedPrice" or "highestPrice" and writes "cappedPrice".
     */
    @SerializedName(value = "cappedPrice", alternate = "highestPrice")
    public int highestPrice;
    public int type;//封顶类型,10为按天封顶,11为按次封顶(非临停价格类型)
    public int nightDay;//当日，属于第几夜

    /**
     * Only the id is set here; the rest stay 0 or null until they are assigned.
     */
    public PriceInfo(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // The printed text leaves out type and nightDay.
        return "PriceInfo{" +
                "id='" + id + '\'' +
                ", unitMinutes=" + unitMinutes +
                ", unitPrice=" + unitPrice +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", isRest=" + isRest +
                ", highestPrice=" + highestPrice +
                '}';
    }
}
