package com.telmenix.wash.swipelist;

/**
 * As a proxy for menu created.
 */
public interface SwipeMenuCreator {
	
	void create(SwipeMenu menu);
	
}
