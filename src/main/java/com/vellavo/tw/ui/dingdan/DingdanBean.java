/*
 * Carries an order under construction between screens: the activity, a date, the SKUs with their
 * chosen quantities, totals, address and notes. It is Serializable so it can travel as an Intent
 * extra. setSku records a quantity and clears flag, clearBaoming zeroes every quantity and both
 * totals, and isNeedAddress reports whether any chosen SKU has an agent that needs mailing.
 */
package com.vellavo.tw.ui.dingdan;

import com.vellavo.tw.model.Address;
import com.vellavo.tw.model.Agent;
import com.vellavo.tw.model.Huodong;
import com.vellavo.tw.model.HuodongSku;

import java.io.Serializable;
import java.util.ArrayList;

public class DingdanBean implements Serializable{
	private static final long serialVersionUID = 1L;

	public Huodong huodong;

	// 活动id (HuodongDetailActivity sets it to the huodong's id)
	public long id;

	// 日期
	public long date;
	
	//直接下单的
	public boolean flag;
	
	
	/**
	 * SKUs whose num is 0 stay in this list, so readers filter on num > 0.
	 */
	public ArrayList<HuodongSku> skus = new ArrayList<HuodongSku>();

	public double total_rmb;
	public int total_coin;
	public Address address;
	public String remark = null;
	public String contact = null;

	public void clearBaoming() {
		for (HuodongSku s : skus) {
			s.num = 0;
		}
		total_rmb = 0;
		total_coin = 0;
	}

	/**
	 * The count is set on the passed object and on every entry that equals() it. For example, if
	 * the list holds A with num 2 and setSku(A2, 5) is called where A2.equals(A), then A.num
	 * becomes 5 and A2 is not appended.
	 */
	public void setSku(HuodongSku sku, int i) {
		if (sku == null)
			return;
		sku.num = i;
		boolean found = false;

		for (HuodongSku s : skus) {
			if (s.equals(sku)) {
				s.num = i;
				found = true;
			}
		}

		if (!found) {
			skus.add(sku);
		}
		// Clearing flag after any quantity change lets DingdanQueren create a new order again.
		flag=false;
	}

	/**
	 * 该订单是否有内容需要填地址
	 */
	public boolean isNeedAddress() {
		// SKUs with num 0 are skipped, so an unselected SKU with a mailed agent does not require
		// an address.
		for (HuodongSku s : skus) {
			if (s.num == 0)
				continue;
			if(s.agents!=null)
				for (Agent a : s.agents) {
					if (a.mail == 1) // 需要邮寄
						return true;
				}
		}
		return false;
	}


}
