/*
 * One page of month-rent entries held in a field named data; each nested MonthRentInfo names the
 * park, space codes, plate, end date, status and ids.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;
import java.util.List;

public class MonthRentList extends BaseListResult {
    public List<MonthRentInfo> data;

    /**
     * 月租列表
     */
    public static class MonthRentInfo implements Serializable {
        public String parkName; // 停车场名称
        public String endDate; // 月租结束日期
        public String codeStr; // 车位编号列表（多个以英文逗号分隔）（只读写）
        public String spaceNo; // 车位编号（只读写）
        public String mainPlateNo; // 车牌号（只读写）
        /**
         * Status is a string, so comparisons against the codes 0, 1 and 2 have to use string
         * values, for example "1" rather than 1.
         */
        public String status; //"可用(0,1,2)", 0:可用, 1:待处理, 2:处理中
        public long monthrentId; // 月租ID
        public long parkId; // 停车场ID

        /**
         * Prints every field, with monthrentId placed between spaceNo and mainPlateNo.
         */
        @Override
        public String toString() {
            return "MonthRentInfo{" +
                    "parkName='" + parkName + '\'' +
                    ", endDate='" + endDate + '\'' +
                    ", codeStr='" + codeStr + '\'' +
                    ", spaceNo='" + spaceNo + '\'' +
                    ", monthrentId=" + monthrentId +
                    ", mainPlateNo='" + mainPlateNo + '\'' +
                    ", status='" + status + '\'' +
                    ", parkId=" + parkId +
                    '}';
        }


    }
}
