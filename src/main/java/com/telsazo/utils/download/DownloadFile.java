package com.telsazo.utils.download;

/**
 * One entry of an msls config or of a package container: its name, where its bytes are (the local
 * file and, inside it or at url, the offset and size), and what has been done with it.
 */
public class DownloadFile {
	public String fileName;
	/** The local file that holds the entry, or the container file that holds it at offset. */
	public String path;
	public String url;
	public String pageId;
	public int offset;
	public int size;
	public long version;
	public int fileType;
	public int createTime;
	public int modifyTime;
	public int compressType;
	public int originalSize;
	public int encryptType;
	public boolean completed;
	/** Set once the entry's package file has been opened into the book. */
	public boolean loaded;
	public boolean skipDownload;
}
