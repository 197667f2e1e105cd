package com.telsazo.viewer.ui;

/**
 * Marker interface.
 */
public interface ViewTag {
}
