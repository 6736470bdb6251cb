/*
 * Declares an empty public class with no fields or methods.
 */
package com.telmenix.wash.view;

public class PriceTable {
}
