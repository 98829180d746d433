/*
 * Describes one purchasable coin package: price id, price, coin amount, bonus amount, image,
 * description and activity id.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

// APP充值 -- 智能币购买信息
public class CoinInfo implements Serializable {

    public long priceId;
    public int price;
    public int amount;
    public int giftAmount;
    public String imagUrl;
    public String description;
    public long activityId;

}
