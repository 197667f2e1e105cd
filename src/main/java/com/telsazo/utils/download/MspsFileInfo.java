package com.telsazo.utils.download;

import java.util.HashMap;

/**
 * Header of a package container and its entries, keyed by entry name (name to DownloadFile).
 */
public class MspsFileInfo {
	public int headerSize;
	public int indexChunkOffset;
	public int indexChunkSize;
	public int fileCount;
	public int fileInfoChunkOffset;
	public int fileInfoChunkSize;
	public int dataChunkOffset;
	public int headerFlags;
	public int compressType;
	public int encryptType;
	public String version;
	public boolean isRoot;
	public boolean enabled;
	public HashMap entries = new HashMap();

	public void clear() {
		entries.clear();
	}

	public void release() {
		clear();
	}
}
