/*
 * Operations a boxed input offers: delete, append characters, replace the value and read it.
 */
package com.elbezo.shareparking.views.plateview;

interface PlateInput {
    /**
     * 删除内容
     */
    public void onDelete();

    /**
     * 追加内容
     *
     * @param value 内容值
     */
    public void appendValue(String value);

    public void setValue(String value);

    public String getValue();
}
