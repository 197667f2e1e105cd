/*
 * Supplies page views by index as the content parsers' page factory.
 */
package com.telsazo.utils.download;

import com.telsazo.utils.d.book.PageView;

public interface PageEntryProvider {
    PageView getPageEntry(boolean create, int pageIndex);
}
