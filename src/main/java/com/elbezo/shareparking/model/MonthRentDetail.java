package com.elbezo.shareparking.model;

import java.io.Serializable;

public class MonthRentDetail implements Serializable {

    /**
     * monthrentId: 月租编号,
     * monthFee: 月租费用,
     * lastMonthFee: 上月费用(最后5天月租)
     * extendMonthNum: 已有续租月份(大于1为续租)
     * crossNum: 已配过车数量 0:未配车 1:已配车
     * codeStr: 车位编号,
     * startDate: 月租开始日期(最后5天月租->下月1号)
     * endDate: 月租结束日期(最后一天)
     */
    public long monthrentId;
    public int monthFee;
    public int lastMonthFee;
    public int extendMonthNum;
    public int crossNum;
    public String codeStr;
    public String startDate;
    public String endDate;


    //最后五天租字段
    public int amount;
    public String startRenewalsDate;  // 最后五天租的时间

    /**
     extendMonthNumFromNow  0 既不是续租也不是最后五天租
     extendMonthNumFromNow   小于0 大于-1 不是续租但是有五天租
     extendMonthNumFromNow  大于0   是续租并且有五天租
     */
    //续租月数字段
    public int extendMonthNumFromNow;  //和extendMonthNum不一样 要仔细的区分
    public int  isCrossMonth; //以及是否跨月的判断
}
