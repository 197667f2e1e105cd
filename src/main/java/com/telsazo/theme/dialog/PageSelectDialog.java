/*
 * Builds an AlertDialog for choosing a page. It holds a preview image, a cyclic number wheel from
 * 0 to pageCount-1, and a field for up to three digits. Three listeners keep them in step through
 * the package-private fields. A wheel change writes the field, a field change sets currentPage and
 * updates the preview and wheel, and the end of a wheel scroll stores currentPage. setPages must
 * come before buildDialog, and buildDialog before showPage or getDialog.
 */
package com.telsazo.theme.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.util.KeyboardUtil;
import com.common.util.ViewFactory;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.d.book.PageView;
import com.telsazo.utils.image.ImageLoader;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class PageSelectDialog {
	
	/**
	 * Themed builder; the dialog is created from it in buildDialog, so callers must add buttons
	 * through getBuilder before then.
	 */
	private AlertDialog.Builder builder;
	/**
	 * Null until buildDialog runs.
	 */
	private AlertDialog dlg;
	private ImageView preview;
	/** 현재 페이지의 인덱스 */
	int currentPage = 0;
	/** 전체 페이지 개수 */
	int pageCount = 0;
	/** 부모로부터 전달받은 페이지 리스트 */
	@SuppressWarnings("rawtypes")
	private ArrayList pages;
	/** 페이지 번호 직접 입력 */
	EditText pageInput;
	WheelView pageWheel;
	
	OnWheelScrollListener wheelScrollListener = new PageWheelScrollListener(this);
	
	private OnWheelChangedListener wheelChangeListener = new PageWheelChangeListener(this);
	private TextWatcher pageWatcher = new PageInputWatcher(this);
	
	public PageSelectDialog(Context context) {
		builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog));
	}
	
	public AlertDialog.Builder getBuilder() {
		return builder;
	}
	
	/**
	 * 입력받은 인덱스의 페이지의 이미지로 미리보기 화면 업데이트
	 */
	@SuppressWarnings("deprecation")
	public void showPage(int index) {
		// index must be a valid position in pages. The title shows the zero-based index over the
		// count, so the fifth of ten pages reads 4 / 10.
		String path = AttributeHelper.resolvePath(((PageView) pages.get(index)).path);
		ImageLoader.loadImage(path, preview, 3, true, 1.0f);
		dlg.setTitle("페이지 선택 ( " + index + " / " + pageCount + " )");
	}

	/**
	 * 부모로부터 페이지 목록과 현재 페이지 정보를 전달받아 내부 선택 목록에 반영
	 */
	@SuppressWarnings("rawtypes")
	public void setPages(int currentPage, ArrayList pages) {
		// A null list keeps the previous pages and count, and currentPage is not range-checked.
		// Before buildDialog only the values are stored. Afterwards, setting the field's text also
		// fires the watcher.
		if(pages != null) {
			this.pages = pages;
			pageCount = this.pages.size();
		}
		this.currentPage = currentPage;
		
		if(pageInput != null) {
			showPage(this.currentPage);
			pageInput.setText(String.valueOf(this.currentPage));
			pageWheel.setCurrentItem(this.currentPage);
		}
	}

	/**
	 * context must be an Activity. All sizes come from the shorter screen side. For 1080 that
	 * gives a 324x432 preview with 27 margins, a 234x270 wheel, and a 234x118 field placed 54
	 * down.
	 */
	@SuppressWarnings("deprecation")
	public void buildDialog(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int size = (metrics.widthPixels > metrics.heightPixels) ? metrics.heightPixels : metrics.widthPixels;
		int toolbarWidth = (int) (size * 0.3);
		int toolbarHeight = (int) (size * 0.4);
		int toolbox = (int) (size * 0.025);
		int wheelWidth = (int) (size * 0.2175);
		int wheelHeight = (int) (size * 0.25);
		int pageInputWidth = (int) (size * 0.2175);
		int pageInputHeight = (int) (size * 0.11);
		int pageInputTop = (int) (size * 0.05);
		
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.HORIZONTAL);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		root.setGravity(Gravity.CENTER);
		
		/*
		 * 미리보기 + 목록 + 직접입력
		 */
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(container);
		PageLayoutHelper.setLinearSize(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		preview = ViewFactory.createImageView(context, container, toolbarWidth, toolbarHeight, 0, toolbox, 0, toolbox);
		preview.setTag("Toolbar");
		// Needs pages set first, because it reads the current page's path.
		ImageLoader.loadImage(AttributeHelper.resolvePath(((PageView) pages.get(currentPage)).path), preview, 3, true, 1.0f);
		
		LinearLayout controller = new LinearLayout(context);
		container.addView(controller);
		controller.setOrientation(LinearLayout.VERTICAL);
		PageLayoutHelper.setLinearSizeAndMargins(controller, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 50, 20, 0, 20);
		
		pageWheel = new WheelView(context);
		controller.addView(pageWheel);
		PageLayoutHelper.setLinearSizeAndMargins(pageWheel, wheelWidth, wheelHeight, 0, 0, 0, 0);
		
		pageWheel.setViewAdapter(new NumericWheelAdapter(context, 0, (pageCount - 1)));
		pageWheel.setCurrentItem(currentPage);
		pageWheel.addScrollingListener(wheelScrollListener);
		pageWheel.addChangingListener(wheelChangeListener);
		// Cyclic: scrolling past the last page wraps to 0.
		pageWheel.setCyclic(true);
		pageWheel.setInterpolator(new AnticipateOvershootInterpolator());
		
		pageInput = ViewFactory.createEditText(context, controller, pageInputWidth, pageInputHeight, 0, pageInputTop);
		// The text is set before the watcher is added. At this point dlg is still null, so
		// showPage would fail.
		pageInput.setText(String.valueOf(currentPage));
		pageInput.setTextSize(20);
		pageInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Three digits cap typed input at 999.
		pageInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
		pageInput.setSingleLine(true);
		pageInput.addTextChangedListener(pageWatcher);
		
		// The dialog exists only from here, after every view and listener is in place.
		dlg = builder.create();
		dlg.setView(root);
		dlg.setTitle("페이지 선택 ( " + String.valueOf(currentPage) + " / " + pageCount + " )");
	}

	public AlertDialog getDialog() {
		return dlg;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void hideKeyboard() {
		KeyboardUtil.hideKeyboard(pageInput);
	}
}
