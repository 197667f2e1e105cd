/*
 * Callback that receives an update check's field map and its code, which AppUpdater sets to 4040,
 * 4041 or 4042.
 */
package com.belrovio.kwave.book.manager;

import java.util.HashMap;

public interface UpdateListener {
    public abstract void onResult(HashMap hashMap, int resultCode);
}
