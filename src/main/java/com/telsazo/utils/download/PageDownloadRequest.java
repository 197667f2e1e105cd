/*
 * Carries one finished file, its size and its session as the payload of event 10, which
 * DownloadTask posts after each file is done.
 */
package com.telsazo.utils.download;

public class PageDownloadRequest {
    protected DownloadFile page;
    protected int size;
    protected MslsManager session;
    final MSPSBackGroundDownloadManager manager;

    public PageDownloadRequest(MSPSBackGroundDownloadManager manager) {
        this.manager = manager;
    }

    public void setPageInfo(DownloadFile page, int size, MslsManager session) {
        this.page = page;
        this.size = size;
        this.session = session;
    }
}
