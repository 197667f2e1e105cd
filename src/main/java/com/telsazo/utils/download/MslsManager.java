/*
 * Turns a line-based msls configuration into DownloadFile entries and keeps a running byte total
 * of everything it announces. Each line is "key:value"; the content, product and common_page lines
 * name fixed files, and each #sequence line adds one page file. loadConfig first runs a partial
 * pass over the cached copy, which only records entries by name in entriesByName. A full pass then
 * either downloads the config and rewrites the cache, or rereads the cache, and fills sequence and
 * catalog. In a full pass, local files whose version or length no longer matches are deleted so
 * they are fetched again. syncConfig does the same for a given directory without the partial pass
 * or the version check.
 */
package com.telsazo.utils.download;

import android.content.Context;
import android.text.TextUtils;

import com.common.util.FileUtils;
import com.common.util.KeyboardUtil;
import com.common.util.log.DebugLog;
import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.utils.ViewerErrorState;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.log.ConfigFileChecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Callers read the fields directly; reset clears the parsed results but leaves width, height,
 * deviceId, label, mode, selectedPages and entriesByName as they are.
 */
public class MslsManager {
	/**
	 * Taken from a #msls line, with 1 passed to AttributeHelper as the default.
	 */
	public int configVersion = 1;
	// 가장 최신 msls 원본 파일 주소
	public String mslsUrl;
	public DownloadFile contentInfo;
	public DownloadFile productInfo;
	public DownloadFile commonPageInfo;
	public int selectedPages[];
	public boolean loaded = false;
	/**
	 * Holds the DownloadFile of every #sequence line in file order, and is filled only by full
	 * passes.
	 */
	public ArrayList sequence = new ArrayList();
	public int pageLimit = -1;
    public String deviceId;
    public String label;
	public int width = -1;
	public int height = -1;
	public int mode;
	/**
	 * Sum of size over every entry parsed in the current pass; each loader sets it to zero before
	 * parsing.
	 */
	public long totalBytes = 0;
	/**
	 * Filled only by partial passes, keyed by file name, and read by parseSpsEntry for the version
	 * comparison; reset does not clear it.
	 */
	private HashMap entriesByName = new HashMap();
    public MspsFileInfo catalog = new MspsFileInfo();
	
	/**
	 * Spaces, tabs and newlines are removed before splitting on commas; the fields are name, url,
	 * start, end and an optional version. For "p1.sps,u,100,600" the result has offset 100, size
	 * 500 and path baseDir + "/p1.sps". Fewer than four fields returns null.
	 */
	private DownloadFile parseSpsEntry(String line, String baseDir, boolean checkVersion) {
		DownloadFile entry = null;
		line = line.replaceAll("[\\n\\t ]", "");
		String fields[] = line.split(",");
		if (fields.length >= 4) {
			entry = new DownloadFile();
			entry.fileName = fields[0];
			// The page id a page file is announced under is its uuid, e.g. "p1" for "p1.sps".
			entry.pageId = fields[0].replaceFirst("\\.sps$", "");
			entry.path = baseDir + "/" + fields[0];
			// A name that resolves outside baseDir, for example through "..", throws, so the path
			// later deleted or written stays under baseDir.
			if (!isInsideDir(baseDir, entry.path)) {
				throw new IllegalArgumentException("invalid entry name: " + fields[0]);
			}
			entry.url = fields[1];
			
			entry.offset = AttributeHelper.getInt("", fields[2], 0);
			// The end is exclusive: the downloader asks for bytes offset through offset+size-1.
			entry.size = AttributeHelper.getInt("", fields[3], 0) - entry.offset;
			if (fields.length > 4)
			{
				entry.version = AttributeHelper.getLong("ver", fields[4], 0);
			}
			// A name already recorded with a different version has its local file deleted so it is
			// fetched again; new names and unchanged versions keep their files.
			if(checkVersion)
			{
				DownloadFile oldEntry = (DownloadFile)entriesByName.get(entry.fileName);
				if(oldEntry !=null && entry.version != oldEntry.version)
				{
					FileUtils.deleteFile(entry.path);
				}
			}
		}
		return entry;
	}
	
	/**
	 * The line must contain a colon; otherwise indexOf gives -1 and substring throws
	 * StringIndexOutOfBoundsException, which ends the pass in the loaders' catch blocks.
	 */
	private String keyOf(String line) {
		int end = line.indexOf(":");
		return line.substring(0, end);
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
	 * keeps "/book" from matching "/books/x", and the length check rejects baseDir itself. An
	 * IOException counts as outside.
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir + "/").getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base) && target.length() > base.length();
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * A missing file is left alone. A file of any other length, shorter or longer, is deleted, so
	 * a partly downloaded file is discarded and its download restarts from zero.
	 */
	private void checkFileSize(DownloadFile file) {
		File localFile = new File(file.path);
		if(localFile.exists()) {
			if(localFile.length() != file.size) {
				FileUtils.deleteFile(file.path);
			}
		}
	}
	
	/**
	 * Blank lines and the sequence begin and end markers are skipped, and keys compare
	 * case-insensitively. For the fixed files the file name is prepended, so the value has the
	 * same shape as a #sequence value.
	 */
	private void processLine(String line, boolean isPartial, String baseDir, boolean checkVersion) {
		line = line.trim();
		if (!TextUtils.isEmpty(line) 
				&& !line.equalsIgnoreCase("#sequence_begin") 
				&& !line.equalsIgnoreCase("#sequence_end")) {
			String key = keyOf(line);
			if (key.equalsIgnoreCase("#msls")) {
				//version
				configVersion = AttributeHelper.getInt(key, extractValue(line), 1);
			}
			else if(key.equalsIgnoreCase("#content")) {
				contentInfo = parseSpsEntry("content.sps" + "," + line.substring(line.indexOf(":") + 1, line.length()), baseDir, checkVersion);
				totalBytes += contentInfo.size;
				if (isPartial) {
					entriesByName.put(contentInfo.fileName, contentInfo);
				}
				// The condition reduces to !isPartial || !checkVersion; the only partial caller
				// passes checkVersion true, so the size check runs only in full passes.
				if (!isPartial || (isPartial && !checkVersion)) {
					checkFileSize(contentInfo);
				}
			}
			else if(key.equalsIgnoreCase("#product")) {
				productInfo = parseSpsEntry("product.sps" + "," + line.substring(line.indexOf(":") + 1, line.length()), baseDir, checkVersion);
				totalBytes += productInfo.size;
				if (isPartial) {
					entriesByName.put(productInfo.fileName, productInfo);
				}
				if (!isPartial || (isPartial && !checkVersion)) {
					checkFileSize(productInfo);
				}
			}
			else if(key.equalsIgnoreCase("#common_page")) {
				commonPageInfo = parseSpsEntry("common_page.sps" + "," + line.substring(line.indexOf(":") + 1, line.length()), baseDir, checkVersion);
				totalBytes += commonPageInfo.size;
				if (isPartial) {
					entriesByName.put(commonPageInfo.fileName, commonPageInfo);
				}
				if (!isPartial || (isPartial && !checkVersion)) {
					checkFileSize(commonPageInfo);
				}
			}
			else if (key.equalsIgnoreCase("#sequence")) {
				String spsValue = extractValue(line);
				
				addEntry(isPartial, parseSpsEntry(spsValue, baseDir, checkVersion));
			}
		}
	}
	
	/**
	 * The size counts toward totalBytes in both passes, but only full passes add to sequence and
	 * catalog and check the local length.
	 */
	private void addEntry(boolean isPartial, DownloadFile entry) {
		totalBytes += entry.size;
		if(isPartial) {
			entriesByName.put(entry.fileName, entry);
		} else {
			sequence.add(entry);
			checkFileSize(entry);
			catalog.entries.put(entry.fileName, entry);
		}
	}
	
	private String extractValue(String line) {
		int start = line.indexOf(":");
		return line.substring(start + 1, line.length());
	}
	
	public MslsManager(){
		catalog.enabled = true;
	}
	
	public void reset() {
		configVersion = 1;
		mslsUrl = null;
		catalog.clear();
		contentInfo = null;
		productInfo = null;
		commonPageInfo = null;
		sequence.clear();
		totalBytes = 0;
		loaded = false;
	}
	
	public void setParams(int width, int height, String deviceId, String label, int mode) {
		this.width = width;
		this.height = height;
		this.deviceId = deviceId;
		this.label = label;
		this.mode = mode;
	}
	
	public void setSelectedPages(int[] pages) {
		this.selectedPages = pages;
	}
	
	/**
	 * Returns true when a config was parsed. retry counts recursive attempts, so a call starting
	 * at 0 tries at most three more times.
	 */
	public boolean loadConfig(Context context, String msls, boolean offline, int retry) {
		boolean result = true;
		this.mslsUrl = msls;
		totalBytes = 0;
		DebugLog.logMessage("MslsManager", "DEV2718_URL_MSLS = " + mslsUrl);

		File mspsFile = null;
		// An http URL, or a path that does not exist, uses msls.cfg under ViewerPaths.bookPath as
		// the cache; otherwise mslsUrl itself is read as the local file.
		if(mslsUrl.indexOf("http://") >=0 || !new File(mslsUrl).exists()){
			mspsFile = new File(ViewerPaths.bookPath + "/" + "msls.cfg");
		} else {
			mspsFile = new File(mslsUrl);
		}
		
		BufferedReader reader = null;
		
		int netState = KeyboardUtil.getNetworkState(context);

		try {
			// The partial pass records the cached entries so that the full pass below can compare
			// their versions against the new ones.
			boolean isExists = readLocalConfig(mspsFile);
			// The partial pass above already summed the sizes, so the full pass starts from zero.
			totalBytes = 0;

			if(netState < 0 && !isExists) {
				//  1.인터넷에 접속이 되지 않고, 2.로컬에 msls 파일이 없는 경우
				ViewerErrorState.viewerErrorCode = -3003;
				result = false;

			} else {
				if(!isExists || (isExists && offline)) // 로컬 파일이 없거나 offline 이면 서버에서 msls 를 받아 다시 쓴다.
				{
					// Spaces in the URL become %20; the connect timeout is 60 seconds and the read
					// timeout 5 seconds.
					HttpURLConnection urlConnection = (HttpURLConnection)new URL(mslsUrl.trim().replace(" ", "%20")).openConnection();
		            urlConnection.setRequestMethod("GET");
		            urlConnection.setConnectTimeout(1000 * 60);
		            urlConnection.setReadTimeout(1000 * 5);

			        urlConnection.setDoOutput(false);
			        urlConnection.connect();
			        InputStream lInputData = urlConnection.getInputStream(); 
			        
			        // Each line is parsed and then written back with "\n" in the MS949 charset, so
			        // the cache holds the same text that was read.
			        reader = new BufferedReader(new InputStreamReader(lInputData, "MS949"));
			        FileOutputStream writer;
			        // The download goes to a side file so the cached config stays intact until it completes.
			        File partFile;
			        
			        try {
			        	partFile = new File(mspsFile.getPath() + ".part");
			        	writer = new FileOutputStream(partFile);
			        	
			        	FileUtils.deleteDirectory(ViewerPaths.bookPath + "temp");
			        } catch(Exception e) {
			        	
			        	ConfigFileChecker.logException("MslsManager", e); 
			        	
			        	// If the side file cannot be opened, the global ViewerPaths.bookPath is
			        	// switched to a "temp" directory beside it. That change stays for later
			        	// callers and for the processLine calls below. A second failure goes to
			        	// the outer catch.
			        	ViewerPaths.bookPath += "temp";
			        	new File(ViewerPaths.bookPath).mkdirs();
			        	
			        	mspsFile = new File(ViewerPaths.bookPath + "/" + "msls.cfg");
			        	
			        	partFile = new File(mspsFile.getPath() + ".part");
			        	writer = new FileOutputStream(partFile);
			        }
					
		        	String line;
		        	
					try {
						while ((line = reader.readLine()) != null) {
							processLine(line, false, ViewerPaths.bookPath, offline);
							line += "\n";
							writer.write(line.getBytes("MS949"));
						}

						writer.flush();
						// Syncing before the rename puts the whole file on storage before it takes
						// the cache's name.
						writer.getFD().sync();
					} finally {
						writer.close();
						urlConnection.disconnect();
					}
					// renameTo reports failure by returning false, so this turns it into an
					// exception and control goes to the fallback reread.
					if (!partFile.renameTo(mspsFile)) {
						throw new IOException("cannot replace " + mspsFile);
					}

					loaded = true;
					
				} else {

					reader = new BufferedReader(new InputStreamReader(new FileInputStream(mspsFile), "MS949"));
					
					String line;
					
					while ((line = reader.readLine()) != null) {
						processLine(line, false, ViewerPaths.bookPath, offline);
					}

					reader.close();

					loaded = true;
				}
			}
		} catch (Exception e) {

			// 실패하면 로컬 msls.cfg 를 다시 읽는다.
			if (mspsFile.exists()) {
				// When a cached file exists, it is reparsed in full and the method returns true,
				// even if the error came from the download.
				try {
					FileUtils.closeQuietly(reader);
					// Entries from a pass that failed part way are dropped before the re-read.
					sequence.clear();
					catalog.clear();
					totalBytes = 0;
					reader = new BufferedReader(new InputStreamReader(new FileInputStream(mspsFile), "MS949"));
					String line;
					while ((line = reader.readLine()) != null) {
						processLine(line, false, ViewerPaths.bookPath, offline);
					}
					reader.close();
					loaded = true;
					return true;

				} catch (Exception e2) {
					ConfigFileChecker.logException("MslsManager", e);
				}
			} else {
				// Retrying happens only when there is no local file and the network state is not
				// negative.
				if(KeyboardUtil.getNetworkState(context) >= 0) {
					if(retry < 3) {
						return loadConfig(context, mslsUrl, offline, retry + 1);
					}
				}
			}
			// Reached when the fallback reread also fails or the retries are used up.
			ViewerErrorState.viewerErrorCode = -3002;
			ConfigFileChecker.logException("MslsManager", e);
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Runs a partial pass and returns whether the file exists. An IOException propagates to
	 * loadConfig's catch.
	 */
	public boolean readLocalConfig(File mspsFile) throws IOException {
		
		boolean isExists = false;

		BufferedReader reader = null;
		if (mspsFile.exists()) {
			isExists = true;
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(mspsFile), "MS949"));
			totalBytes = 0;

			String line;
			try {
				while ((line = reader.readLine()) != null) {
					processLine(line, true, ViewerPaths.bookPath, true);
				}
			} finally {
				reader.close();
			}

		}
		return isExists;
	}
	
	/**
	 * Unlike loadConfig, this uses baseDir instead of ViewerPaths.bookPath and downloads only when
	 * no local copy exists. It never checks versions, skips the network-state check and retries,
	 * and leaves entriesByName unchanged.
	 */
	public boolean syncConfig(String msls,  String baseDir) {
		this.mslsUrl = msls;
		File mspsFile = null;
		boolean result = true;
		totalBytes = 0;
		if(mslsUrl.indexOf("http://") >=0 || !new File(mslsUrl).exists()){
			mspsFile = new File(baseDir + "/" + "msls.cfg");
		} else {
			mspsFile = new File(mslsUrl);
		}
		BufferedReader reader = null;
		try {
			File dir = new File(baseDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			
			if (!mspsFile.exists()){
				HttpURLConnection urlConnection = (HttpURLConnection)new URL(mslsUrl.trim().replace(" ", "%20")).openConnection();
		        urlConnection.setRequestMethod("GET");
		        // Uses a three-second connect timeout and a five-second read timeout.
		        urlConnection.setConnectTimeout(1000 * 3);
		        urlConnection.setReadTimeout(1000 * 5);
		        urlConnection.setDoOutput(false);
		        urlConnection.connect();
		        InputStream lInputData = urlConnection.getInputStream(); 
		        
		        reader = new BufferedReader(new InputStreamReader(lInputData, "MS949"));
		        // The download goes to a side file so a failed transfer leaves no cached config behind.
		        File partFile = new File(mspsFile.getPath() + ".part");
		        FileOutputStream writer = new FileOutputStream(partFile);
				
		        String line;
				try {
					while ((line = reader.readLine()) != null) {
						processLine(line, false, baseDir, false);
						line = line + "\n";
						writer.write(line.getBytes("MS949"));
					}
					writer.flush();
					writer.getFD().sync();
				} finally {
					writer.close();
					urlConnection.disconnect();
				}
				if (!partFile.renameTo(mspsFile)) {
					throw new IOException("cannot replace " + mspsFile);
				}
				loaded = true;
			}else{
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(mspsFile), "MS949"));
					
				String line;
					
				while ((line = reader.readLine()) != null) {
					processLine(line, false, baseDir, false);
				}
				reader.close();
				loaded = true;
			}
		} catch (Exception e) {
			// Same fallback as loadConfig: reparse the existing file from a cleared state and
			// report success.
			if(mspsFile.exists()){
				try{
					FileUtils.closeQuietly(reader);
					sequence.clear();
					catalog.clear();
					totalBytes = 0;
					reader = new BufferedReader(new InputStreamReader(new FileInputStream(mspsFile), "MS949"));
					String line;
					while ((line = reader.readLine()) != null) {
						processLine(line, false, baseDir, false);
					}
					reader.close();
					loaded = true;
					return true;
				}catch (Exception e1) {
					ConfigFileChecker.logException("MslsManager", e);
				}				
			}			
			ViewerErrorState.viewerErrorCode = -3002;
			ConfigFileChecker.logException("MslsManager", e);
			result = false;
		}
		return result;
	}
}
