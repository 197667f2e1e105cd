/*
 * Posted by PopupToolbarView.hideToolbar to finish a delayed hide. It makes the popup invisible
 * and clears the dismissing flag, so show works again.
 */
package com.telsazo.theme.preset;

class HidePopupTask implements Runnable
{
  final PopupToolbarView popup;
  
  HidePopupTask(PopupToolbarView owner) {
    popup = owner;
  }
  
  @Override
  public void run() {
    popup.setVisibility(4);
    popup.dismissing = false;
  }
}
