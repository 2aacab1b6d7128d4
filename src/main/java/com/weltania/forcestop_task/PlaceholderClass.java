/*
 * Declares an empty public class with no fields or methods.
 */
package com.weltania.forcestop_task;

public class PlaceholderClass {
}
