/*
 * One income list row built on BasePinnedModel; its transient month header fields are skipped by
 * Java serialization, while the remaining fields describe a single trade.
 */
package com.elbezo.shareparking.model;

public class IncomeInfo extends BasePinnedModel {

    /**
     * "amount": 交易金额 单位为分
     * "tradeDateTime": 交易时间
     * "type": 类型  （字段说明 1 车位入账2您支付给车位出租方3系统赠送4余额提现5提现失败到账6保证金入帐7申请账户连同文件保存一份待审核8申请账户审核失败9申请账户审核通过）
     */

    public transient String yearMonth; // 年月
    public transient int monthAmount; //每月总收益
    public transient int yestIncome; //昨日预计收益

    public String tradeDateTime;
    public int amount;
    public long leaseId;
    public int type;

    // 给列表加头用
    public transient int headerId;

    /**
     * Builds a month row from header figures and a list item type, leaving tradeDateTime null and
     * amount, leaseId and type at zero.
     */
    public IncomeInfo(String yearMonth, int monthAmount, int yestIncome, int listItemType) {
        this.yearMonth = yearMonth;
        this.monthAmount = monthAmount;
        this.yestIncome = yestIncome;
        this.listItemType = listItemType;
    }


}
