/*
 * Callback that is handed a SwipeMenu to set up.
 */
package com.telmenix.wash.autoloadswipelist;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
