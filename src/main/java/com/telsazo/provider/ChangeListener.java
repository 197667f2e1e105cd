/*
 * Callback that BookmarkStore runs with a URI after a bookmark change.
 */
package com.telsazo.provider;

import android.net.Uri;

public interface ChangeListener
{
    void onChanged(final Uri p0);
}
