/*
 * Declares a final public class with no members or behavior.
 */
package com.belrovio.kwave.book;

public final class EmptyHolder {
}
