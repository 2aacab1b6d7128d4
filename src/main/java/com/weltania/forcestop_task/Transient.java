/*
 * Holds only an empty nested Spec class.
 */
package com.weltania.forcestop_task;

public class Transient {
    public static class Spec {
    }
}
