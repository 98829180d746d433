package com.elbezo.shareparking.widget;

/**
 * Numeric Wheel adapter.
 */
public interface WheelAdapter {
    
	/**
	 * 得到wheel 总数目
	 * @return 返回wheel的条目总个数
	 */
	public int getItemsCount();
	
	/**
	 *  得到wheel 相应的item条目
	 * @param index 下标
	 * @return wheel 也就是Item条目
	 */
	public String getItem(int index);
	
    /**
     * 得到最大长度限制
     * @return 宽度限制
     */
    public int getMaximumLength();
}
