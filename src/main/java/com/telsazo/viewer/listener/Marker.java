/*
 * Empty marker interface; it declares no methods.
 */
package com.telsazo.viewer.listener;

public interface Marker {
}
