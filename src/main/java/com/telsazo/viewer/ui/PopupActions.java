/*
 * Actions a popup host can call on a view placed in it: bringing it forward, scaling, resetting,
 * hiding, reloading and reporting its action size.
 */
package com.telsazo.viewer.ui;

public interface PopupActions {
	public void raise();

	public void setAnimationScale(float animationScale);

	public void setScale(float scale);

	public void reset();

	public void clearSelection();

	public void hide();

	public void isScrapped();
	
	public int getActionWidth();
	
	public int getActionHeight();
	
	public void reloadPages();
	
	public void setThemePopupShow(boolean show);	
}
