/*
 * Ends the thumbnail activity when a cell's action button is tapped, returning the cell position
 * under moveExtraKey with result code -1, which is RESULT_OK. The adapter sets that position on
 * every bind, so the cover returns 0.
 */
package com.telsazo.theme.preset.thumb;

import android.content.Intent;

import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.viewer.cache.ClickListener;
import com.telsazo.viewer.cache.ThumbnailView;

class ThumbItemClickListener2 implements ClickListener {
    final ThumbGridAdapter adapter;

    ThumbItemClickListener2(ThumbGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(ThumbnailView view) {
        int position = view.getPosition();
        Intent data = new Intent();
        data.putExtra(ViewerPaths.moveExtraKey, position);
        this.adapter.activity.setResult(-1, data);
        this.adapter.activity.finish();
    }
}
