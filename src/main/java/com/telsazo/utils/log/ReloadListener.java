/*
 * Click handler that saves through its XmlEditorView, then ends the activity with a reload result.
 */
package com.telsazo.utils.log;

import android.view.View;

class ReloadListener implements View.OnClickListener { 
    final XmlEditorView owner; 
    ReloadListener(XmlEditorView owner) { this.owner = owner; } 
    public void onClick(View v) { 
        owner.saveAndReturn();
    } 
}
