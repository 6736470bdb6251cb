/*
 * A paged order result: page number, page count and the orders in it, with a toString that prints
 * every order.
 */
package com.telmenix.wash.model;

import java.util.List;

public class PagingOrderList {

	int pageNo;

	int pageCount;

	List<Order> dataList;

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public List<Order> getDataList() {
		return dataList;
	}

	public void setDataList(List<Order> dataList) {
		this.dataList = dataList;
	}

	@Override
	public String toString() {
		return "PagingOrderList [pageNo=" + pageNo + ", pageCount=" + pageCount
				+ ", dataList=" + dataList + "]";
	}
}
