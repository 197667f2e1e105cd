/*
 * Click handler that empties the editor, shows block 0, leaves all-lines mode and sets both
 * buttons' page-mode labels.
 */
package com.telsazo.utils.log;

import android.view.View;

class ResetPageListener implements View.OnClickListener { 
    final XmlEditorView owner; 
    ResetPageListener(XmlEditorView owner) { this.owner = owner; } 
    public void onClick(View v) { 
        owner.editor.setText("");
        owner.showPage(0);
        owner.showAll = false;
		owner.allButton.setText("전체 보기");
		owner.pageButton.setText("Show Page");  // Page / Search Page
    } 
}
