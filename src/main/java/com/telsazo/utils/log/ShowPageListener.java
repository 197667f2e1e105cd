/*
 * Click handler that shows the block whose number is typed in pageInput, doing nothing while the
 * editor is in all-lines mode.
 */
package com.telsazo.utils.log;

import android.view.View;

import com.common.util.Utils;

class ShowPageListener implements View.OnClickListener { 
    final XmlEditorView owner; 
    ShowPageListener(XmlEditorView owner) { this.owner = owner; } 
    public void onClick(View v) { 
        if (!owner.showAll) {
            owner.showPage(Utils.parseIntOr(owner.pageInput.getText().toString(), 0));
        }
    } 
}
