/*
 * Passes a visibility change from the edit view on to the item's controller without forcing it.
 */
package com.telsazo.viewer.preset.textedit;

class EditControllerCallback implements ShowTextEditController {

    final EditTextItem item;

    EditControllerCallback(EditTextItem item) {
        this.item = item;
    }

    @Override
    public void onVisibilityChange(int visibility) {
        item.setControllerVisible(visibility, false);
    }

}
