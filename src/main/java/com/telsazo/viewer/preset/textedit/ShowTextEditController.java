/*
 * Callback through which an edit view reports the controller visibility it wants.
 */
package com.telsazo.viewer.preset.textedit;

public interface ShowTextEditController {

    public void onVisibilityChange(int nVisibility);
}
