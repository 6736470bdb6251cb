/*
 * One order in the order list: number, phone, address, time, status and step codes with a step
 * text, pay status and allowed operation. equals and hashCode use only the order number. Two Order
 * objects with the same number are therefore equal even if their other fields differ, which
 * matters for list lookups, sets and maps.
 */
package com.telmenix.wash.model;

public class Order {

	String orderNumber;

	String mpNo;

	String address;

	String orderTime;

	int orderStatus;

	int orderStep;

	String orderStepDesc;

	int payStatus;

	// 1: 无操作, 2: 可取消, 3: 可删除（客户端根据状态计算）
	int orderOperation;

	public Order() {
	}

	/**
	 * Lets an order be found by number alone; for example, list.indexOf(new Order(number)) finds
	 * the full order, because equals compares only numbers.
	 */
	public Order(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getMpNo() {
		return mpNo;
	}

	public void setMpNo(String mpNo) {
		this.mpNo = mpNo;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public int getOrderStep() {
		return orderStep;
	}

	public void setOrderStep(int orderStep) {
		this.orderStep = orderStep;
	}

	public String getOrderStepDesc() {
		return orderStepDesc;
	}

	public void setOrderStepDesc(String orderStepDesc) {
		this.orderStepDesc = orderStepDesc;
	}

	public int getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(int payStatus) {
		this.payStatus = payStatus;
	}

	public int getOrderOperation() {
		return orderOperation;
	}

	public void setOrderOperation(int orderOperation) {
		this.orderOperation = orderOperation;
	}

	/**
	 * Two orders are the same order when their numbers match.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Order))
			return false;
		Order other = (Order) o;
		// Two orders with null numbers are equal to each other, but not to an order that has a
		// number.
		return orderNumber == null ? other.orderNumber == null : orderNumber
				.equals(other.orderNumber);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: a null number hashes to 0 and any other number to its string
		// hash.
		return orderNumber == null ? 0 : orderNumber.hashCode();
	}

	@Override
	public String toString() {
		return "Order [orderNumber=" + orderNumber + ", mpNo=" + mpNo
				+ ", address=" + address + ", orderTime=" + orderTime
				+ ", orderStatus=" + orderStatus + ", orderStep=" + orderStep
				+ ", orderStepDesc=" + orderStepDesc + ", payStatus="
				+ payStatus + ", orderOperation=" + orderOperation + "]";
	}
}
