/*
 * Holds five fixed int identifiers that callers can reference by name instead of raw numbers.
 */
package org.belnebex.resources;

public final class RateDialogStrings {
    /**
     * These compile-time constants are copied into calling classes, so changing a value requires
     * recompiling those callers.
     */
    public static final int dialog_title = 0x7f080015;
    public static final int rate_message = 0x7f080019;
    public static final int rate = 0x7f080018;
    public static final int later = 0x7f080016;
    public static final int no_thanks = 0x7f080017;
}
