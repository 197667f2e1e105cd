/*
 * Parses MSPS container files and keeps the result as shared state. parseHeader reads a container
 * header at a byte offset, and readFileInfo reads its entry table into a name-keyed map. The open
 * methods chain these two to reach nested containers such as content.sps, product.sps and per-page
 * sps inside one file, then pass their XML entries to the content, page and product parsers.
 * Parsed containers stay in parsedFiles under a name or uuid until clear. openMspsFile must run
 * first: openProductFile and openContentFile return false while mainFile is null, and openUuidFile
 * reads mainFile's entries.
 */
package com.telsazo.utils.download;

import android.content.Context;

import com.common.util.FileUtils;
import com.common.util.log.DebugLog;
import com.telsazo.theme.ToolBarBase;
import com.telsazo.utils.ViewerErrorState;
import com.telsazo.utils.log.ConfigFileChecker;
import com.telsazo.utils.msps.product.ProductManager;
import com.telsazo.utils.d.book.AutoRotateBook;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

public class MspsFileManager {
    /**
     * Created lazily by getInstance and held statically, so every caller shares the parse state
     * below.
     */
    private static MspsFileManager instance = null;
    public MspsFileInfo mainFile;
    public MspsFileInfo productFile;
    public MspsFileInfo pageFile;
    private MspsFileInfo contentFile;
    /**
     * Parsed containers keyed by "content.sps", "product.sps", a page file name or a page uuid.
     */
    public HashMap parsedFiles = new HashMap();
    /**
     * Passed as the page factory to each content parser this class creates.
     */
    private PageEntryProvider listener = null;

    private MspsFileManager() {
    }

    public static MspsFileManager getInstance() {
        if (instance == null) {
            instance = new MspsFileManager();
        }

        return instance;
    }

    /**
     * Reads one container header starting offset bytes into the file. The leading 4-byte string is
     * read and not checked. Chunk offsets are relative to the container, so offset is added to
     * make them file positions: a container at 5000 with index offset 32 gives 5032. Version joins
     * three one-byte numbers, so 1, 2, 0 gives "1.2.0". Any exception returns null.
     */
    public MspsFileInfo parseHeader(String path, int offset) {
        File file = new File(path);
        MspsFileInfo info = new MspsFileInfo();

        DataInputStream stream = null;
        try {
            stream = new DataInputStream(new FileInputStream(file));
            stream.skipBytes(offset);
            MSPSResourceManager.readString(stream, 4);
            info.headerSize = MSPSResourceManager.readNumber(stream, 4);
            info.indexChunkOffset = MSPSResourceManager.readNumber(stream, 4) + offset;
            info.indexChunkSize = MSPSResourceManager.readNumber(stream, 4);
            info.fileCount = MSPSResourceManager.readNumber(stream, 4);
            info.fileInfoChunkOffset = MSPSResourceManager.readNumber(stream, 4) + offset;
            info.fileInfoChunkSize = MSPSResourceManager.readNumber(stream, 4);
            info.dataChunkOffset = MSPSResourceManager.readNumber(stream, 4) + offset;
            info.version = MSPSResourceManager.readNumber(stream, 1) + "." + MSPSResourceManager.readNumber(stream, 1) + "."
                    + MSPSResourceManager.readNumber(stream, 1);
            info.headerFlags = MSPSResourceManager.readNumber(stream, 2);
            info.compressType = MSPSResourceManager.readNumber(stream, 1);
            info.encryptType = MSPSResourceManager.readNumber(stream, 1);
            DebugLog.logMessage("MSPSParser", "DEV7001_getMSPSFile_error fileInfoChunkOffset = " + info.fileInfoChunkOffset + " path = " + path);
            ConfigFileChecker.logMessage("MSPSParser", "DEV7001_getMSPSFile offset = " + offset);
            stream.close();
            return info;
        } catch (Exception e) {
            ConfigFileChecker.logException("MSPSParser", e);
            FileUtils.closeQuietly(stream);
            return null;
        }
    }

    /**
     * Reads fileCount entry records from fileInfoChunkOffset into info.entries by name; needs an
     * info from parseHeader first.
     */
    public void readFileInfo(String path, MspsFileInfo info) {
        File file = new File(path);

        DataInputStream stream = null;
        try {
            stream = new DataInputStream(new FileInputStream(file));
            stream.skipBytes(info.fileInfoChunkOffset);
            ConfigFileChecker.logMessage("MSPSParser",
                    "DEV7001 FileInfo ================================================ START");
            DebugLog.logMessage("MSPSParser", "DEV7001_getFileInfo size = " + stream.available() + " offset = " + info.fileInfoChunkOffset);
            int dataOffset = info.dataChunkOffset;

            // Data offsets are not stored in the records: each entry starts where the previous one
            // ended, beginning at dataChunkOffset. Example: dataChunkOffset 1000 with sizes 200
            // and 50 gives offsets 1000 and 1200.
            for (int i = 0; i < info.fileCount; ++i) {
                DownloadFile entry = new DownloadFile();
                // Every entry keeps the outer file path, so nested entries are read from the same
                // file at their absolute offsets.
                entry.path = path;
                entry.fileType = MSPSResourceManager.readNumber(stream, 2);
                entry.fileName = MSPSResourceManager.readString(stream, MSPSResourceManager.readNumber(stream, 2));
                entry.size = MSPSResourceManager.readNumber(stream, 4);
                entry.offset = dataOffset;
                dataOffset += entry.size;
                entry.createTime = MSPSResourceManager.readNumber(stream, 4);
                entry.modifyTime = MSPSResourceManager.readNumber(stream, 4);
                entry.compressType = MSPSResourceManager.readNumber(stream, 1);
                entry.originalSize = MSPSResourceManager.readNumber(stream, 4);
                entry.encryptType = MSPSResourceManager.readNumber(stream, 1);
                // Four trailing bytes close each record and are skipped.
                MSPSResourceManager.readNumber(stream, 4);
                // A repeated name replaces the earlier entry.
                info.entries.put(entry.fileName, entry);
                ConfigFileChecker.logMessage("MSPSParser",
                        "DEV7001_getFileInfo filename = " + entry.fileName + " offset = " + entry.offset + " size = " + entry.size);
            }

            ConfigFileChecker.logMessage("MSPSParser",
                    "DEV7001 FileInfo ================================================ END");
            stream.close();
        } catch (Exception e) {
            ConfigFileChecker.logException("MSPSParser", e);
            FileUtils.closeQuietly(stream);
        }

    }

    /**
     * Opens a whole package: the root header at 0, then content.sps at its entry offset, whose
     * content.xml is parsed into the book; product.sps is optional. Missing content.sps or
     * content.xml sets viewerErrorCode -3 and returns false, while an unreadable content header
     * returns false without setting it.
     */
    public boolean openMspsFile(Context context, AutoRotateBook book, String path, ToolBarBase toolBar) {
        if (this.parsedFiles.size() > 0) {
            this.clear();
        }

        this.mainFile = this.parseHeader(path, 0);
        if (this.mainFile == null) {
            return false;
        } else {
            this.mainFile.isRoot = true;
            this.readFileInfo(path, this.mainFile);
            DownloadFile contentEntry = (DownloadFile) this.mainFile.entries.get("content.sps");
            if (contentEntry != null) {
                this.contentFile = this.parseHeader(path, contentEntry.offset);
                if (this.contentFile == null) {
                    return false;
                }
                this.readFileInfo(path, this.contentFile);
                this.parsedFiles.put("content.sps", this.contentFile);
                DownloadFile contentXml = (DownloadFile) this.contentFile.entries.get("content.xml");
                if (contentXml == null) {
                    ViewerErrorState.viewerErrorCode = -3;
                    return false;
                } else {
                    MSPSParserContent contentParser = new MSPSParserContent(context, null);
                    contentParser.setPageFactory(this.listener);
                    contentParser.parseFile(book, contentXml, path, toolBar);
                    // Once content is parsed the result is true, even when the product header
                    // cannot be read.
                    DownloadFile productEntry = (DownloadFile) this.mainFile.entries.get("product.sps");
                    if (productEntry != null) {
                        this.productFile = this.parseHeader(path, productEntry.offset);
                        if (this.productFile == null) {
                            return true;
                        }
                        this.readFileInfo(path, this.productFile);
                        this.parsedFiles.put("product.sps", this.productFile);
                        DownloadFile productXml = (DownloadFile) this.productFile.entries.get("product.xml");
                        if (productXml != null) {
                            new ProductManager().loadProducts(productXml, path, toolBar);
                        }
                    }

                    return true;
                }
            } else {
                ViewerErrorState.viewerErrorCode = -3;
                return false;
            }
        }
    }

    /**
     * Loads a separate product file from offset 0 without clearing other state and hands
     * product.xml to the book's zoomer, not ProductManager; a missing product.xml sets -3.
     */
    public boolean openProductFile(Context context, AutoRotateBook book, String path, DownloadFile file, ToolBarBase toolBar) {
        if (this.mainFile == null) {
            return false;
        } else {
            this.productFile = this.parseHeader(path, 0);
            if (this.productFile == null) {
                return false;
            }
            this.readFileInfo(path, this.productFile);
            this.parsedFiles.put("product.sps", this.productFile);
            DownloadFile productXml = (DownloadFile) this.productFile.entries.get("product.xml");
            if (productXml == null) {
                ViewerErrorState.viewerErrorCode = -3;
                return false;
            } else {
                book.createZoomer();
                book.getZoomer().loadProducts(productXml, path, toolBar);
                return true;
            }
        }
    }

    /**
     * Loads a separate content file from offset 0 after clearing. clear releases mainFile but
     * keeps the field, so the mainFile check still passes after an earlier open. pageMap goes to
     * the content parser.
     */
    public boolean openContentFile(Context context, AutoRotateBook book, String path, DownloadFile file, ToolBarBase toolBar, HashMap pageMap) {
        if (this.parsedFiles.size() > 0) {
            this.clear();
        }

        if (this.mainFile == null) {
            return false;
        } else {
            this.contentFile = this.parseHeader(path, 0);
            if (this.contentFile == null) {
                return false;
            }
            this.readFileInfo(path, this.contentFile);
            this.parsedFiles.put("content.sps", this.contentFile);
            DownloadFile contentXml = (DownloadFile) this.contentFile.entries.get("content.xml");
            if (contentXml == null) {
                ViewerErrorState.viewerErrorCode = -3;
                return false;
            } else {
                MSPSParserContent contentParser = new MSPSParserContent(context, pageMap);
                contentParser.setPageFactory(this.listener);
                contentParser.parseFile(book, contentXml, path, toolBar);
                return true;
            }
        }
    }

    /**
     * Parses an existing page file, keeps it as pageFile and registers it under file.fileName;
     * true only when sps.xml is found and parsed, after which that entry is marked completed.
     */
    public boolean openPageFile(Context context, AutoRotateBook book, String path, DownloadFile file, boolean refresh) {
        File pageFileOnDisk = new File(path);
        if (pageFileOnDisk.exists()) {
            this.pageFile = this.parseHeader(path, 0);
            if (this.pageFile == null) {
                return false;
            }
            this.readFileInfo(path, this.pageFile);
            this.parsedFiles.put(file.fileName, this.pageFile);
            DebugLog.logMessage("MSPSParser", "DEV7001_filename = " + file.fileName + " Page = " + book.getPageCount());
            DownloadFile spsXml = (DownloadFile) this.pageFile.entries.get("sps.xml");
            if (spsXml != null) {
                MSPSParserPage pageParser = new MSPSParserPage(context);
                pageParser.parsePage(context, book, spsXml, path, false);
                spsXml.completed = true;
                return true;
            }
        }

        return false;
    }

    /**
     * Looks for uuid plus ".sps" in mainFile, which must be set; uuid "p1" looks up "p1.sps".
     * Returns true when that entry is missing, its header fails or it has no sps.xml, and false
     * when the uuid was already parsed or its sps.xml was parsed now. The uuid is registered
     * before sps.xml is checked, so a repeat call returns false even when the first found none.
     */
    public boolean openUuidFile(Context context, AutoRotateBook book, String uuid, String path, boolean refresh) {
        if (this.parsedFiles.get(uuid) != null) {
            return false;
        } else {
            DownloadFile spsEntry = (DownloadFile) this.mainFile.entries.get(uuid + "." + "sps");
            if (spsEntry == null) {
                return true;
            } else {
                MspsFileInfo spsInfo = this.parseHeader(path, spsEntry.offset);
                if (spsInfo == null) {
                    return true;
                }
                this.readFileInfo(path, spsInfo);
                this.parsedFiles.put(uuid, spsInfo);
                DebugLog.logMessage("MSPSParser", "DEV7001_uuid = " + uuid);
                DownloadFile spsXml = (DownloadFile) spsInfo.entries.get("sps.xml");
                if (spsXml != null) {
                    MSPSParserPage pageParser = new MSPSParserPage(context);
                    pageParser.parsePage(context, book, spsXml, path);
                    spsXml.completed = true;
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    public MspsFileInfo getContentFile() {
        return this.contentFile;
    }

    /**
     * Same flow as openPageFile, but it needs a book and does not replace pageFile.
     */
    public boolean openSpsFile(Context context, AutoRotateBook book, String path, DownloadFile file, boolean refresh) {
        if (book == null) {
            return false;
        } else {
            File spsFile = new File(path);
            if (spsFile.exists()) {
                MspsFileInfo spsInfo = this.parseHeader(path, 0);
                if (spsInfo == null) {
                    return false;
                }
                this.readFileInfo(path, spsInfo);
                // Registered under the page's uuid, which its views look their images up by.
                this.parsedFiles.put(file.pageId, spsInfo);
                DebugLog.logMessage("MSPSParser", "DEV7001_filename = " + file.fileName + " Page = " + book.getPageCount());
                DownloadFile spsXml = (DownloadFile) spsInfo.entries.get("sps.xml");
                if (spsXml != null) {
                    MSPSParserPage pageParser = new MSPSParserPage(context);
                    pageParser.parsePage(context, book, spsXml, path);
                    spsXml.completed = true;
                    return true;
                }
            }

            return false;
        }
    }

    public MspsFileInfo getProductFile() {
        return this.productFile;
    }

    public MspsFileInfo getPageFile() {
        return this.pageFile;
    }

    /**
     * Releases the main, content and product infos. Other infos in parsedFiles, such as page and
     * uuid ones, are dropped from the map without release, and every field keeps its reference.
     */
    public void clear() {
        if (this.contentFile != null) {
            this.contentFile.release();
        }

        if (this.mainFile != null) {
            this.mainFile.release();
        }

        if (this.productFile != null) {
            this.productFile.release();
        }

        this.parsedFiles.clear();
    }
}
