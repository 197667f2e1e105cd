/*
 * Values passed to PageEventListener.onPageStateChanged to describe a page.
 */
package com.telsazo.spsviewer;

public enum PageState {
NONE, VERTICAL_PAGE, FIRST_PAGE, END_PAGE, NO_CREATE, ERROR
}
