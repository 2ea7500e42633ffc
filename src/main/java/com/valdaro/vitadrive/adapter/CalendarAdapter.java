/*
 * Declares an empty public class with no fields or methods.
 */
package com.valdaro.vitadrive.adapter;

public class CalendarAdapter {
}
