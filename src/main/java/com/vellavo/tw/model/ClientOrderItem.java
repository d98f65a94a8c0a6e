/*
 * One order line: the spec id, a quantity and a date string.
 */
package com.vellavo.tw.model;

import java.io.Serializable;

/**
 * 订单项
 */
public class ClientOrderItem implements Serializable {
    private static final long serialVersionUID = 1486345583719100158L;
    public long sku_id;//规格id
    public int count;//示例：”1“
    public String date;//示例：”2018-02-30“
}
