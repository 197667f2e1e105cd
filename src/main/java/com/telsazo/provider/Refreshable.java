package com.telsazo.provider;

/**
 * Called after BookmarkDbUtils saves or deletes, so the current display can reload.
 */
public interface Refreshable {
    /**
     * Request refresh method for representation of current state.
     */
    void refresh();
}
