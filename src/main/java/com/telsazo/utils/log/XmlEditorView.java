/*
 * Edits main.xml in blocks. loadLines keeps a main_ori.xml copy, reads main.xml and splits it on
 * CRLF, and splitIntoPages groups the lines into StringBuilder blocks around <action_list and
 * <action_group tags. showPage puts one block into the editor, and saveFile writes the editor text
 * back into that block and rewrites main.xml from all blocks in order; saveAndReturn also finishes
 * the host activity with a reload result. The listener classes drive all of this by reading and
 * writing this view's package-private fields.
 */
package com.telsazo.utils.log;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.util.FileUtils;
import com.common.util.Size;
import com.common.util.ViewFactory;
import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.theme.ThemeHost;
import com.telsazo.utils.PageLayoutHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * XmlEditorView - main.xml 파일을 페이지 단위로 보고 편집하는 에디터
 */

@SuppressWarnings({ "unchecked" })
public class XmlEditorView extends LinearLayout {                                                                                                     
	// 원본 데이터 의미 변경 사항이 적용되지 않은 main.xml 
	private String mainXmlPath = ViewerPaths.bookPath + "/main_ori.xml";		// 최초 main.xml 경로
	
	// 현재 데이터 의미 변경 작업이 적용되고 있는 main.xml
	private String originalXmlPath = ViewerPaths.bookPath + "/main.xml";
	// Every line of main.xml as split on CRLF, used for the all-lines view; saveFile does not
	// update it.
	String[] lines;
	RuledEditText editor;
	EditText pageInput;
	Button allButton;
	Button pageButton;
	
	// Stays -1 until showPage finds a block, and goes back to -1 when a requested index has no
	// block.
	private int currentIndex = -1;
	private ThemeHost pageProvider;
	String pendingText = "";
	// Maps each block number to the same StringBuilder held at that position in pageBlocks, since
	// splitIntoPages adds to both with one counter; saveFile relies on this when it indexes
	// pageBlocks with currentIndex.
	HashMap pageStarts = new HashMap();
	
	// Blocks in file order; writing them one after another gives the whole saved file.
	ArrayList pageBlocks = new ArrayList();
	boolean showAll = false;
	
	// buildLayout runs first, so editor, pageInput and the buttons exist before any listener or
	// showPage uses them.
	public XmlEditorView(Context context, ThemeHost provider) {
		super(context);
		pageProvider = provider;
		buildLayout(context);
		loadLines();
	}

	// The main_ori.xml copy is made before the early return, so even a save in all-lines mode or
	// with no block shown creates it when missing.
	final void saveFile() {
		if (new File(mainXmlPath).exists() == false) {
			FileUtils.copyFile(originalXmlPath, mainXmlPath);
		}
		
		if (showAll || currentIndex < 0) {
			return;
		}
		// The shown block's builder is emptied and refilled in place, which also changes the entry
		// pageStarts holds for it.
		StringBuilder currentBlock = (StringBuilder) pageBlocks.get(currentIndex);
		currentBlock.setLength(0); // 지우기
		currentBlock.append(editor.getText().toString());

		File f = new File(originalXmlPath);
		File tmp = new File(originalXmlPath + ".tmp");
		// The old main.xml is replaced only once the new text is fully written, so a save with
		// no page shown returns before main.xml is touched.
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(tmp);
			for(StringBuilder block : (ArrayList<StringBuilder>) pageBlocks) {
				if(block != null ){
					// getBytes uses the platform default charset, the same one loadLines decodes
					// with.
					fos.write(block.toString().getBytes());
				}
			}
			
			fos.close();
			fos = null;
			// If renameTo fails, the old main.xml is deleted and the rename is tried once more,
			// and a second failure throws into the catch block.
			if (!tmp.renameTo(f)) {
				f.delete();
				if (!tmp.renameTo(f)) {
					throw new IOException("rename failed");
				}
			}
		} catch (Exception e) {
			// Kept when main.xml is already gone, as it then holds the only full copy.
			if (f.exists()) {
				tmp.delete();
			}
			ConfigFileChecker.logException("XmlEditerView", e);
		} finally {
			FileUtils.closeQuietly(fos);
		}
	}

	// Valid indexes are the pageStarts keys, 0 up to one less than the number of blocks; any other
	// index shows nothing.
	void showPage(int index) {
		// Cleared first, so an index with no block leaves the editor empty and no block current.
		editor.setText("");
		currentIndex = -1;
		StringBuilder block = (StringBuilder) pageStarts.get(index);
		if (block != null) {
			editor.setText(block.toString());
			editor.setSelection(0);
			currentIndex = index;
			pageInput.setText("" + index);
		}
	}
	
	private void buildLayout(Context context) {
		setBackgroundColor(Color.parseColor("#FFFFCC"));
		setOrientation(VERTICAL);

		// 상단 제목/버튼 영역
		LinearLayout buttonPanel2 = new LinearLayout(context);
		buttonPanel2.setOrientation(LinearLayout.HORIZONTAL);
		addView(buttonPanel2);
		PageLayoutHelper.setLinearGravityMargins(buttonPanel2, LayoutParams.FILL_PARENT, 66, 0, 0, -1);
		{ // 제목 전용 영역 
			LinearLayout margin = new LinearLayout(context);
			margin.setGravity(Gravity.LEFT);
			buttonPanel2.addView(margin);
			PageLayoutHelper.setLinearSize(margin, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			PageLayoutHelper.setLinearWeight(margin, 4);
			{ // 제목 
				margin.setGravity(Gravity.CENTER_VERTICAL);
				TextView title = ViewFactory.createTextView(context, margin, "XmlEditer", LayoutParams.WRAP_CONTENT, 56, 2, 0);
				title.setTextSize(30f/Size.density);
			}
		}
		
		{ // 버튼 전용 영역
			LinearLayout topPanel2 = new LinearLayout(context);
			topPanel2.setGravity(Gravity.RIGHT);
			buttonPanel2.addView(topPanel2);
			PageLayoutHelper.setLinearSize(topPanel2, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			PageLayoutHelper.setLinearWeight(topPanel2, 1);
				
			{ // 기본 정보 페이지 
				Button topBtn1 = ViewFactory.createButton(context, topPanel2, LayoutParams.WRAP_CONTENT, 56, 0, 0, 2, 0);
				topBtn1.setText("기본정보 보기");
				topBtn1.setTextSize(16f/Size.density);
				topBtn1.setOnClickListener(new ResetPageListener(this));
			}
			{ // 전체 페이지 
				allButton = ViewFactory.createButton(context, topPanel2, LayoutParams.WRAP_CONTENT, 56, 0, 0, 2, 0);
				allButton.setText("전체 보기");
				allButton.setTextSize(16f/Size.density);
				allButton.setOnClickListener(new SearchToggleListener(this));
			}
			
			{ // 페이지 input edit 
				pageInput = ViewFactory.createEditText(context, topPanel2, 70, 56, 0, 0);
				pageInput.setTextSize(16f/Size.density);
			}
			
			{ // 검색 
				pageButton = ViewFactory.createButton(context, topPanel2, LayoutParams.WRAP_CONTENT, 56, 0, 0, 2, 0);
				pageButton.setText("Page");
				pageButton.setTextSize(16f/Size.density);
				pageButton.setOnClickListener(new ShowPageListener(this));
			}

			{ // 저장 
				Button topBtn2 = ViewFactory.createButton(context, topPanel2, LayoutParams.WRAP_CONTENT, 56, 0, 0, 2, 0);
				topBtn2.setText("Save");
				topBtn2.setTextSize(16f/Size.density);
				topBtn2.setOnClickListener(new SaveListener(this));
			}
			
			{ // Reload
				Button reloadBtn = ViewFactory.createButton(context, topPanel2, LayoutParams.WRAP_CONTENT, 56, 0, 0, 2, 0);
				reloadBtn.setText("Reload");
				reloadBtn.setTextSize(16f/Size.density);
				reloadBtn.setOnClickListener(new ReloadListener(this));
			}
		}
			

		// 텍스트 편집기
		editor = new RuledEditText(context);
		editor.setTextSize(20f/Size.density);
		editor.setGravity(Gravity.TOP);
		addView(editor);
		PageLayoutHelper.setLinearGravityMargins(editor, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0, -1);
	}
	
	// The context must be an Activity, since it is cast to one to set RESULT_OK with the current
	// page number and reload type 3 and then finish.
	final void saveAndReturn() {

		saveFile();
		
		Intent intent = new Intent();
		intent.putExtra("EXTRA_MAG_RELOAD_CONTENT", pageProvider.getCurrentPageNum());
		intent.putExtra("EXTRA_MAG_RELOAD_TYPE", 3);
		Log.e("XmlEditerView", "DEV0427 Activity.RESULT_OK = " + Activity.RESULT_OK);
		((Activity)getContext()).setResult(Activity.RESULT_OK, intent);
		((Activity)getContext()).finish();
	}

	// Reads the whole file into one buffer sized by the channel, so the length must fit an int;
	// because it splits only on CRLF, a file with bare LF line ends yields a single line.
	private void loadLines() {
		FileInputStream fis = null;
		FileChannel inChannel = null;
		try {
			if (new File(mainXmlPath).exists() == false) {
				FileUtils.copyFile(originalXmlPath, mainXmlPath);
			}			
			File f = new File(ViewerPaths.bookPath +"/main.xml");
			fis = new FileInputStream(f);
			inChannel = fis.getChannel();
			
			ByteBuffer buff = ByteBuffer.allocate((int)inChannel.size());

			inChannel.read(buff);
			buff.flip();
			String content = new String(buff.array());
			lines = content.split("\r\n");
			
			splitIntoPages();
		} catch (Exception e) {
			ConfigFileChecker.logException("XmlEditerView", e);
		} finally {
			try {
				if(fis != null)
					fis.close();
				if(inChannel != null)
					inChannel.close();
			} catch (IOException e) {
				ConfigFileChecker.logException("XmlEditerView", e);
			}
		}
	}

	// Lines join the current builder until a tag closes a block: an <action_list line ends the
	// current builder as a block, and an <action_group line starts a new builder that ends at
	// </action_group>, or at once when self-closing. Plain lines after a closed block keep joining
	// that block. Example: <?xml?>, <root>, <action_list>, <action_group>, x, </action_group>,
	// <action_group/>, </action_list>, </root> gives block 0 with the first three lines, block 1
	// with the next three and block 2 with the last three.
	private void splitIntoPages() {
		StringBuilder page = new StringBuilder();
		int count = 0;
		int pos = 0;
		
		for (int n = 0; n < lines.length; n++) {
			pos += lines[n].length() + 2;
			if (lines[n].indexOf("<action_list") >= 0) {
				if (page != null) {
					page.append(lines[n] + "\r\n");
					pageStarts.put(count, page);
					pageBlocks.add(page);
					count++;
				}
			} else if (lines[n].indexOf("<action_group") >= 0) {
				page = new StringBuilder();
				page.append(lines[n] + "\r\n");
				if (lines[n].indexOf("/>") < 0) {
					for (int j = n + 1; j < lines.length; j++) {
						page.append(lines[j] + "\r\n");
						if (lines[j].indexOf("</action_group>") >= 0) {
							pageStarts.put(count, page);
							pageBlocks.add(page);
							count++;
							n = j;
							break;
						}
					}
				} else {
					pageStarts.put(count, page);
					pageBlocks.add(page);
					count++;
				}
			} else {
				page.append(lines[n] + "\r\n");
			}
		}
	}

	// Each time the view is made visible it loads block getCurrentPageNum() + 1, so page 2 shows
	// block 3; in a file shaped like the splitIntoPages example, block 0 is the header up to
	// <action_list.
	@Override
	public void setVisibility(int visibility) {
		if (visibility == View.VISIBLE) {
			showPage(pageProvider.getCurrentPageNum() + 1);
		}
		super.setVisibility(visibility);
	}
}
