/*
 * Change listener that asks its ThumbListView owner to reload bookmarks on every change
 * notification, whatever Uri arrives.
 */
package com.telsazo.theme.preset.thumb;

import android.net.Uri;

import com.telsazo.provider.ChangeListener;

class ThumbReloadListener implements ChangeListener {
    final ThumbListView owner;

    ThumbReloadListener(ThumbListView owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(Uri selfChange) {
        owner.reloadBookmarks();
    }
}
