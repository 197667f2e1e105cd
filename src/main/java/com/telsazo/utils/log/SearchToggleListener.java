/*
 * Click handler that flips showAll and switches the editor between every line of the loaded file
 * and a single block, setting both button labels to match.
 */
package com.telsazo.utils.log;

import android.view.View;

import com.common.util.Utils;

class SearchToggleListener implements View.OnClickListener { 
    final XmlEditorView owner; 
    SearchToggleListener(XmlEditorView owner) { this.owner = owner; } 
    public void onClick(View v) { 
        owner.showAll = !owner.showAll;
        if (owner.showAll) {
            owner.editor.setText("");
            // Lines are joined back with CRLF; while showAll is set, saveFile returns early, so
            // edits made in this view are not written.
            for (int n = 0; n < owner.lines.length; n++) {
                owner.editor.append(owner.lines[n] + "\r\n");
            }
            owner.editor.setSelection(0);
			owner.allButton.setText("페이지 보기");
			owner.pageButton.setText("Search Page");  // Page / Search Page
        } else {
            owner.showPage(Utils.parseIntOr(owner.pageInput.getText().toString(), 0));
			owner.allButton.setText("전체 보기");
			owner.pageButton.setText("Show Page");  // Page / Search Page
        }
    } 
}
