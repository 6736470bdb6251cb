package com.telmenix.wash.autoloadswipelist;

/**
 * The swipe menu AutoloadSwipeMenulistView hands to its creator; it is swipelist's SwipeMenu.
 */
public class SwipeMenu extends com.telmenix.wash.swipelist.SwipeMenu {
}
