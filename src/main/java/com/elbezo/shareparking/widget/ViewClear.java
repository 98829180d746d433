package com.elbezo.shareparking.widget;

/**
 * 描述:回调接口
 * 
 * @param <T>
 *            设置参数范型
 */
public interface ViewClear<T>
{
	/**
	 * The implementer decides what T is and what binding it means.
	 */
	public void setView(T obj);

	public void clear();

}
