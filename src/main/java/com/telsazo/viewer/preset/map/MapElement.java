/*
 * Places a map preset on the page and gives its model to the theme as listener while the map is
 * active, without creating a view of its own. The shown flag records whether that listener is set,
 * so that clearSelection, isScrapped and reloadPages can detach and reattach it.
 */
package com.telsazo.viewer.preset.map;

import android.content.Context;

import com.telsazo.utils.d.book.Action;
import com.telsazo.viewer.preset.PresetNode;

public class MapElement extends PresetNode {
	
    private boolean shown = false;

    public MapElement(Context context,String source) {
        this.context = context;
        this.source = source;
    }

    @Override
	public void handleActionEvent(String event, Action data) {
		this.layout = data;
		// Adds the parent offset into baseX and copies the sum to positionX; for example, baseX 10
		// with offsetX 100 gives both 110.
		layout.positionX = layout.baseX += offsetX;
		layout.positionY = layout.baseY += offsetY;
	}

	@Override
	public void setFlags(boolean active, boolean animate) {
        this.shown = active;
        if(active) {
            theme.setScale(1.0f);
            theme.setListener((MapModel)layout);
        } else {
            theme.setListener((MapModel)null);
        }
		super.setFlags(active, animate);
	}

	@Override
	public boolean dispatchTouch(int x,int y) {
        // A map claims no touch point.
        return false;
	}

	@Override
	public void addChild(PresetNode view) {
        view.offsetX = layout.baseX;
        view.offsetY = layout.baseY;
        view.active = this.active;
        view.locked = this.locked;
        view.index = index;
        super.addChild(view);
	}

	@Override
	public void raise() {
        if(active) {
            shown = true;
            theme.setListener((MapModel)layout);
        }
	}

	@Override
	public void reloadPages() {
        if(shown) {
            theme.setListener((MapModel)null);
        }
        shown = false;
	}

	@Override
	public void clearSelection() {
        // Detaches the listener but keeps shown set, so a later isScrapped can reattach it.
        if(shown) {
            theme.setListener((MapModel)null);
        }
	}

	@Override
	public void isScrapped() {
        if(shown) {
            theme.setListener((MapModel)layout);
        }
	}
}
