/*
 * Groups an Order summary with its list of WashItemSubtVo lines and a total price string. toString
 * joins the summary, the list and the total into one bracketed line.
 */
package com.telmenix.wash.model;

import java.util.List;

public class OrderDetail {

	Order orderSimpleVo;
	List<WashItemSubtVo> washItemSubtVoList;

	/**
	 * The total is kept as text, like the line prices. Nothing in this class ties it to the sum of
	 * the item lines.
	 */
	String totalPrice;

	public Order getOrderSimpleVo() {
		return orderSimpleVo;
	}

	public void setOrderSimpleVo(Order orderSimpleVo) {
		this.orderSimpleVo = orderSimpleVo;
	}

	public List<WashItemSubtVo> getWashItemSubtVoList() {
		return washItemSubtVoList;
	}

	public void setWashItemSubtVoList(List<WashItemSubtVo> washItemSubtVoList) {
		this.washItemSubtVoList = washItemSubtVoList;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	@Override
	public String toString() {
		return "OrderDetail [orderSimpleVo=" + orderSimpleVo
				+ ", washItemSubtVoList=" + washItemSubtVoList
				+ ", totalPrice=" + totalPrice + "]";
	}

}
