/*
 * Click handler that writes the editor's current block back to main.xml through its XmlEditorView.
 */
package com.telsazo.utils.log;

import android.view.View;

class SaveListener implements View.OnClickListener { 
    final XmlEditorView owner; 
    SaveListener(XmlEditorView owner) { this.owner = owner; } 
    public void onClick(View v) { 
        owner.saveFile();
    } 
}
