/*
 * Exercises each toolbar theme of the viewer under Robolectric. open() builds a bare Activity,
 * writes a small folder book and creates the theme for an index through ThemeViewFactory, then
 * runs its navigator, setup and start-page steps by hand. host() instead starts ViewerActivity
 * with MAG_TOOL_BAR_TYPE and runs the main looper until the theme's navigator exists. Both clear
 * the static error state and the DRM handle first, since those outlive each activity. Tests find
 * widgets by view class or by their click listener's class, click them, and check pages, intents,
 * dialogs, files and preferences.
 */
package com.telsazo.theme;

import static com.belrovio.kwave.book.AppStart.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.util.Size;
import com.telsazo.spsviewer.ViewerActivity;
import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.theme.crop.ActionButton;
import com.telsazo.theme.crop.ImageCropView;
import com.telsazo.theme.crop.TextStyleBar;
import com.telsazo.theme.preset.thumb.ThemeThumbGridViewActivity;
import com.telsazo.theme.preset.search.SearchListView;
import com.telsazo.theme.preset.share.FunctionButtonView;
import com.telsazo.theme.preset.share.PresetButton;
import com.telsazo.theme.preset.share2.ShareTargetList;
import com.telsazo.theme.preset.thumb.ThumbItemView;
import com.telsazo.theme.preset.thumb.ThumbListPreset;
import com.telsazo.theme.preset.thumb.ThumbListView;
import com.telsazo.theme.preset.thumb.ThumbPageController;
import com.telsazo.utils.ViewerErrorState;
import com.telsazo.utils.ViewerResources;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.image.ImageLoader;
import com.telsazo.utils.messages.LocaleMessages;
import com.telsazo.viewer.cache.PageImageView;
import com.telsazo.viewer.cache.ThumbnailView;
import com.telsazo.viewer.listener.ListCallback;
import com.telsazo.viewer.preset.map.MapModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import kankan.wheel.widget.WheelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ThemeJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void everyThemeBuildsItsViewerAndShowsTheBook() throws Exception {
		// open() picks each theme through ToolBarBase.currentIndex; 99 is the only index whose
		// navigator is not checked.
		for (int index : new int[] { 98, 0, 1, 2, 99, 102 }) {
			ThemeHost theme = open(index, tmp.newFolder());
			assertNotNull("theme " + index, theme.getPageViewer().getCurrentView());
			assertEquals(3, theme.getBook().getPageCount());
			if (index != 99)
				assertNotNull("navigator of theme " + index, theme.getNavigator());
			if (index == 98)
				assertNotNull("back button from the theme asset", find(theme.getNavigator().getView(), PresetButton.class));
			theme.goToPage(2);
			assertEquals("theme " + index, 2, theme.getCurrentPageNum());
		}
	}

	@Test
	public void refusedLicenceOfTheme2ShowsTheDrmErrorDialogAndNoReader() throws Exception {
		ViewerErrorState.reset();
		// The flag is reached through reflection and cleared, so an earlier test's error does not
		// carry into this run.
		Field shown = ViewerErrorState.class.getDeclaredField("errorShown");
		shown.setAccessible(true);
		shown.setBoolean(null, false);
		ViewerPaths.bookPath = write(tmp.newFolder()).getPath();
		// Theme 2 with a device and user id; only create() runs, and the refusal dialog appears
		// during it. Its message is LocaleMessages entry 100, and afterwards the DRM handle opens
		// no reader for main.xml.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewerActivity.class)
				.putExtra("MAG_TOOL_BAR_TYPE", 2).putExtra("Device_Id", "device").putExtra("User_Id", "user");
		Robolectric.buildActivity(ViewerActivity.class, intent).create();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("DRM Error [-102 ]", shadowOf(dialog).getTitle().toString());
		assertEquals(LocaleMessages.getLocalizedMessage(100), shadowOf(dialog).getMessage().toString());
		assertNull(ImageLoader.getDrm().openReader(ViewerPaths.bookPath + "/main.xml"));
	}

	@Test
	public void linksOpenTheWebOverlayDialANumberTurnToAPageAndShowAMap() throws Exception {
		ToolBarBase theme = (ToolBarBase) open(99, tmp.newFolder());
		Activity activity = (Activity) theme.getContext();

		// Message 5 with NO loads the URL in the theme's own web overlay; with YES it starts an
		// ACTION_VIEW intent instead.
		theme.handleMessage(5, new String[] { "http://localhost/a.html", "NO" });
		assertEquals(View.VISIBLE, theme.webContainer.getVisibility());
		assertEquals("http://localhost/a.html", shadowOf(theme.webView).getLastLoadedUrl());
		theme.handleMessage(5, new String[] { "http://localhost/b.html", "YES" });
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://localhost/b.html", browser.getDataString());

		// Message 6 asks first: the dial intent starts only after the dialog's positive button is
		// pressed and the looper has run.
		theme.handleMessage(6, "0101234");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0101234", dial.getDataString());

		// Message 4 takes the page number as a string and returns true here.
		assertTrue(theme.handleMessage(4, "2"));
		assertEquals(2, theme.getCurrentPageNum());

		// setListener with a place attaches the map view to the page viewer, its text starting
		// with the title. With null the view is detached after a delay, so the looper is run for a
		// second first.
		MapModel place = new MapModel(null, null, false, false);
		place.title = "Harbour";
		place.latitude = 35.1;
		place.longitude = 129.0;
		theme.setListener(place);
		assertEquals(theme.getPageViewer(), theme.getMapView().getParent());
		assertTrue(theme.getMapView().getText().toString().startsWith("Harbour"));
		theme.setListener(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(theme.getMapView().getParent());
	}

	@Test
	public void textStyleBarRestylesTheTextAndCropLongPressAwaitsTheCameraResult() throws Exception {
		ToolBarBase theme = (ToolBarBase) open(98, tmp.newFolder());
		TextStyleBar bar = theme.getTextStyleBar();
		// The bar belongs to the theme and starts hidden.
		assertEquals(theme, bar.getParent());
		assertEquals(View.GONE, bar.getVisibility());
		EditText editor = new EditText(theme.getContext());
		editor.setText("hello");
		editor.setTextSize(20);
		bar.bindEditor(editor, null);
		ViewGroup buttons = (ViewGroup) bar.getChildAt(0);
		// Button 0 bolds the text, which Html.toHtml shows as a b tag around it.
		buttons.getChildAt(0).performClick();
		assertTrue(Html.toHtml(editor.getText()).contains("<b>hello</b>"));
		// Button 2 grows the text by one: 20 sp becomes 21, read back by dividing the pixel size
		// by scaledDensity.
		buttons.getChildAt(2).performClick();
		assertEquals(21f, editor.getTextSize() / theme.getResources().getDisplayMetrics().scaledDensity, 0.01f);

		// A 100 by 100 crop view tied to the theme. A long press registers its callback as the
		// theme's camera listener, and runAction(null, 0) clears it.
		ImageCropView crop = new ImageCropView(theme.getContext(), new Size(100, 100));
		crop.setToolbar(theme);
		ListCallback picked = new ListCallback() {
			public void onItems(ArrayList result) {}
			public void onFinish() {}
			public void onReady() {}
		};
		crop.setImageView(new ImageView(theme.getContext()), picked);
		crop.onLongPress(null);
		assertEquals(picked, theme.getOnActionCameraListener());
		theme.runAction(null, 0);
		assertNull(theme.getOnActionCameraListener());
	}

	@Test
	public void anAlbumPickHandedToTheViewerReachesTheCropViewThatAskedForIt() throws Exception {
		File dir = tmp.newFolder();
		// One editable image preset, 40 by 30 at the origin of page 0, so the viewer builds an
		// ImageCropView for it.
		put(new File(dir, "main.xml"), "<data><info type=\"TYPE_IMAGE\" path=\"p%d.png\" numOfPage=\"3\" orientation=\"ORIENTATION_PORTRAIT\""
				+ " width=\"320\" height=\"480\"/><action_group idx=\"0\"><action type=\"ACTION_PRESET\" sub_type=\"PRESET_IMAGE\">"
				+ "<image x=\"0\" y=\"0\" width=\"40\" height=\"30\" path=\"/a.png\" edit=\"YES\"/></action></action_group>"
				+ "<action_group idx=\"1\"></action_group><action_group idx=\"2\"></action_group></data>");
		ViewerActivity activity = host(99, null, dir);
		ImageCropView crop = (ImageCropView) find(activity.getWindow().getDecorView(), ImageCropView.class);
		// The long press makes this crop view the one waiting for a picture.
		crop.onLongPress(null);

		File picked = tmp.newFile("picked.png");
		FileOutputStream png = new FileOutputStream(picked);
		// An 80 by 60 PNG, registered below with the shadow content resolver under a media URI.
		Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		Uri album = Uri.parse("content://media/external/images/media/7");
		shadowOf(activity.getContentResolver()).registerInputStream(album, new FileInputStream(picked));
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		// With request code 4 and the URI as result data, the viewer writes a_user.png_temp.jpg
		// into the book folder. It also sets the picture, still 80 px wide, as the background of
		// the crop view's ImageView.
		activity.startActivityForResult(pick, 4);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(album));
		assertTrue(new File(dir, "a_user.png_temp.jpg").exists());
		assertEquals(80, ((BitmapDrawable) find(crop, ImageView.class).getBackground()).getBitmap().getWidth());

		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Request code 3 with no result data rewrites that same file, this time fitted to the
		// preset's size.
		activity.startActivityForResult(camera, 3);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		// scaled down to the preset's 40 px box, as the book's zoom lays it out
		assertTrue(BitmapFactory.decodeFile(new File(dir, "a_user.png_temp.jpg").getPath()).getWidth() <= 40);
	}

	@Test
	public void thumbnailGridReturnsTheChosenPageAndTheViewerGoesThere() throws Exception {
		ToolBarBase theme = (ToolBarBase) open(2, tmp.newFolder());
		Activity viewer = (Activity) theme.getContext();
		// The grid button is found through the class of its click listener; clicking it starts
		// ThemeThumbGridViewActivity for a result.
		findClickable(theme, ThumbGridClickListener.class).performClick();
		Intent request = shadowOf(viewer).getNextStartedActivityForResult().intent;
		assertEquals(ThemeThumbGridViewActivity.class.getName(), request.getComponent().getClassName());

		// The grid is built from that same request intent, so it sees the extras the theme sent.
		ThemeThumbGridViewActivity grid = Robolectric.buildActivity(ThemeThumbGridViewActivity.class, request).setup().get();
		GridView cells = (GridView) find(grid.getWindow().getDecorView(), GridView.class);
		// Cell 2 comes straight from the adapter. A down and up at 1,1 on its thumbnail makes the
		// grid set RESULT_OK and finish.
		View cell = cells.getAdapter().getView(2, null, cells);
		View thumb = find(cell, ThumbnailView.class);
		long t = SystemClock.uptimeMillis();
		thumb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		thumb.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
		assertTrue(grid.isFinishing());

		// The chosen page comes back under moveExtraKey, -1 when absent, and goes to goToPage as
		// the viewer would pass it.
		theme.goToPage(shadowOf(grid).getResultIntent().getIntExtra(ViewerPaths.moveExtraKey, -1));
		assertEquals(2, theme.getCurrentPageNum());
	}

	@Test
	public void theme0ToolbarScrapsSharesListsPagesAndGoesBack() throws Exception {
		ViewerActivity activity = host(0, null);
		ThemeViewer theme = (ThemeViewer) find(activity.getWindow().getDecorView(), ThemeViewer.class);
		ThemeNavigator bar = (ThemeNavigator) theme.getNavigator();

		// A scrap saves one file into scrapPath, named from the book's title, year and month and
		// the page, 0 here. It then clears canScrap and shows a notice dialog.
		theme.scrapButton.performClick();
		String[] scraps = new File(ViewerPaths.scrapPath).list();
		assertEquals(1, scraps.length);
		assertTrue(scraps[0].startsWith("Mag_2026_12_0_"));
		assertFalse(theme.canScrap);
		assertEquals("알림", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		findClickable(bar, ShareToggleListener.class).performClick();
		assertEquals(View.VISIBLE, theme.shareList.getVisibility());

		findClickable(bar, PageListClickListener.class).performClick();
		assertEquals(View.VISIBLE, bar.dimLayout.getVisibility());
		// The page list can hold rows that are not ThumbItemView, so rows are walked until the one
		// for page 2. The loop has no bound and relies on that row being there.
		int row = 0;
		while (!(bar.thumbList.getAdapter().getItem(row) instanceof ThumbItemView)
				|| ((ThumbItemView) bar.thumbList.getAdapter().getItem(row)).getPage() != 2)
			row++;
		bar.thumbList.performItemClick((View) bar.thumbList.getAdapter().getItem(row), row, row);
		assertEquals(2, theme.getCurrentPageNum());

		// The bar's ActionButton works as back and finishes the activity.
		find(bar, ActionButton.class).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theme2ToolbarTogglesTheBookmarkSeeksAndSendsAScrap() throws Exception {
		File dir = tmp.newFolder();
		// This main_content.xml also gives page 2 a description. write() keeps the file because it
		// only writes files that are missing.
		put(new File(dir, "main_content.xml"), "<data><content_info path=\"p%d.png\" title=\"Mag\" year=\"2026\" month=\"12\"/>"
				+ "<page page=\"2\" desc=\"Harbour\"/></data>");
		ViewerToolbarTheme theme = (ViewerToolbarTheme) open(2, dir);
		Activity activity = (Activity) theme.getContext();

		// The bookmark button hides itself once a bookmark exists. Clicking the marker drawn on
		// the page removes the bookmark and shows the button again.
		theme.bookmarkButton.performClick();
		assertTrue(theme.pageViewer.hasBookmark());
		assertEquals(View.INVISIBLE, theme.bookmarkButton.getVisibility());
		find(theme.pageViewer.getCurrentView(), PageImageView.class).performClick();
		assertFalse(theme.pageViewer.hasBookmark());
		assertEquals(View.VISIBLE, theme.bookmarkButton.getVisibility());

		// Three pages give a seek range of 0 to 2.
		assertEquals(2, theme.pageSeekBar.getMax());
		// The tracking callbacks are called by hand around setProgress. Between start and stop the
		// overlay shows the target page's description, and stop moves to that page.
		shadowOf(theme.pageSeekBar).getOnSeekBarChangeListener().onStartTrackingTouch(theme.pageSeekBar);
		theme.pageSeekBar.setProgress(2);
		assertEquals(View.VISIBLE, theme.overlayLayout.getVisibility());
		assertEquals("Harbour", theme.subtitleView.getText().toString());
		shadowOf(theme.pageSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(theme.pageSeekBar);
		assertEquals(View.INVISIBLE, theme.overlayLayout.getVisibility());
		assertEquals(2, theme.getCurrentPageNum());
		shadowOf(Looper.getMainLooper()).idle();

		// The scrapbook button starts an activity in another package, passing the path of a scrap
		// file that must exist.
		findClickable(theme, ScrapBookClickListener.class).performClick();
		Intent scrapbook = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.sec.readershub", scrapbook.getComponent().getPackageName());
		assertTrue(new File(scrapbook.getStringExtra("intent_flag_path")).exists());
	}

	@Test
	public void theme2AutoScrollToggleHoldsTimedPresetsAndIsRemembered() throws Exception {
		File dir = tmp.newFolder();
		// Page 0 gets a button link to page 2 on a 2 s timer.
		put(new File(dir, "main.xml"), "<data><info type=\"TYPE_IMAGE\" path=\"p%d.png\" numOfPage=\"3\" orientation=\"ORIENTATION_PORTRAIT\""
				+ " width=\"320\" height=\"480\"/><action_group idx=\"0\"><action type=\"ACTION_PRESET\" sub_type=\"PRESET_BUTTON_LINK\">"
				+ "<buttonLink x=\"0\" y=\"0\" width=\"50\" height=\"20\" color=\"#ff0000\" page=\"2\" timer=\"2\"/></action></action_group>"
				+ "<action_group idx=\"1\"></action_group><action_group idx=\"2\"></action_group></data>");
		// The first instance turns auto scroll off and stores false in the SToolbar preferences;
		// reading with a default of true shows the value was written.
		findClickable((View) open(2, dir), AutoScrollClickListener.class).performClick();
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SToolbar", 0);
		assertFalse(prefs.getBoolean("PREFERENCE_IS_AUTOSCROLL", true));

		// A second instance reads the stored false, so the timer leaves page 0 alone for 5 s.
		// Turning it on stores true and lets the timer reach page 2.
		ViewerToolbarTheme theme = (ViewerToolbarTheme) open(2, dir);
		assertFalse(theme.autoScroll);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(0, theme.getCurrentPageNum());
		findClickable(theme, AutoScrollClickListener.class).performClick();
		assertTrue(prefs.getBoolean("PREFERENCE_IS_AUTOSCROLL", false));
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(2, theme.getCurrentPageNum());
	}

	@Test
	public void shareListsSendThePageImageToTheChosenApp() throws Exception {
		// Registers one app that accepts JPEG sends, giving the share lists below one target.
		installPhotosApp();

		ClassicThemeView classic = (ClassicThemeView) open(1, tmp.newFolder());
		findClickable(classic, ShareToggleClickListener.class).performClick();
		assertEquals(View.VISIBLE, classic.pageList.getVisibility());
		// Item 0 is that app; picking it hides the list and sends the page image.
		classic.pageList.performItemClick(null, 0, 0);
		assertEquals(View.INVISIBLE, classic.pageList.getVisibility());
		assertSentImage(shadowOf((Activity) classic.getContext()).getNextStartedActivity());

		ThemeViewer theme0 = (ThemeViewer) open(0, tmp.newFolder());
		findClickable(theme0, ShareToggleListener.class).performClick();
		theme0.shareList.performItemClick(null, 0, 0);
		assertSentImage(shadowOf((Activity) theme0.getContext()).getNextStartedActivity());

		// Theme 98's share list comes from a theme.xml preset with a share_item row template; its
		// one row is the registered app.
		ViewerActivity activity = host(98, "<data><action type=\"ACTION_THEME\" sub_type=\"PRESET_TOOLS\" width=\"-1\" height=\"-1\" show_type=\"always_show\">"
				+ "<action type=\"ACTION_THEME\" sub_type=\"PRESET_SHARE_VIA\"><share_list x=\"100\" y=\"50\" width=\"150\" height=\"200\"><object function=\"share_item\" width=\"150\" height=\"40\"/></share_list></action></action></data>");
		ShareTargetList list = (ShareTargetList) find(activity.getWindow().getDecorView(), ShareTargetList.class);
		assertEquals(1, list.getCount());
		list.performItemClick(null, 0, 0);
		assertSentImage(shadowOf(activity).getNextStartedActivity());
	}

	/** An app on the device that takes a shared JPEG. */
	public static void installPhotosApp() throws Exception {
		// The intent filter includes the default category, which implicit activity intents need in
		// order to resolve.
		ComponentName app = new ComponentName("org.example.photos", "org.example.photos.Send");
		ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		apps.addActivityIfNotPresent(app);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/jpeg");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		apps.addIntentFilterForActivity(app, filter);
	}

	/** The page image sent to that app. */
	public static void assertSentImage(Intent sent) {
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("org.example.photos", sent.getPackage());
		assertEquals("image/jpeg", sent.getType());
		// The stream URI must point at a non-empty file on disk.
		assertTrue(new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	}

	@Test
	public void theme1ScrapButtonCapturesThePageOnce() throws Exception {
		ClassicThemeView theme = (ClassicThemeView) open(1, tmp.newFolder());
		// The second click comes after canScrap has gone false and adds no file, so one scrap
		// remains.
		theme.scrapButton.performClick();
		theme.scrapButton.performClick();
		String[] scraps = new File(ViewerPaths.scrapPath).list();
		assertEquals(1, scraps.length);
		assertTrue(scraps[0].startsWith("Mag_2026_12_0_"));
		assertFalse(theme.canScrap);
	}

	@Test
	public void theme102ThumbnailButtonOpensTheGridAtTheCurrentPage() throws Exception {
		ThemeListViewer theme = (ThemeListViewer) open(102, tmp.newFolder());
		// The grid request carries the page count, 3, and the current page, 2.
		theme.goToPage(2);
		findClickable(theme, ThumbButtonListener.class).performClick();
		Intent request = shadowOf((Activity) theme.getContext()).getNextStartedActivityForResult().intent;
		assertEquals(ThemeThumbGridViewActivity.class.getName(), request.getComponent().getClassName());
		assertEquals(3, request.getIntExtra("EXTRA_THUMB_MAX", -1));
		assertEquals(2, request.getIntExtra(ViewerPaths.moveExtraKey, -1));
	}

	@Test
	public void theme98BuildsTheToolbarPresetsOfTheBooksThemeXml() throws Exception {
		// The theme.xml builds an always-shown PRESET_TOOLS bar holding a bookmark function
		// button, a thumb list, a share list, a title field and a search field with its result
		// list.
		ViewerActivity activity = host(98, "<data><action type=\"ACTION_THEME\" sub_type=\"PRESET_TOOLS\" width=\"-1\" height=\"-1\" show_type=\"always_show\">"
				+ "<action type=\"ACTION_THEME\" sub_type=\"PRESET_FUNCTION_BUTTON\"><function_button function=\"BOOKMARK\" x=\"0\" y=\"0\" width=\"40\" height=\"40\" path_off=\"RES:msv_d_scrap_off\" path_on=\"RES:msv_d_scrap_on\"/></action>"
				+ "<action type=\"ACTION_THEME\" sub_type=\"PRESET_THUMB_LIST\"><thumb_list x=\"0\" y=\"50\" width=\"100\" height=\"300\"><object function=\"page_move_popup\" width=\"100\" height=\"40\" path_off=\"RES:msv_d_page_list_normal\" path_on=\"RES:msv_d_page_list_press\"/><object function=\"showing_mark\"/><object function=\"thumbnail\"/></thumb_list></action>"
				+ "<action type=\"ACTION_THEME\" sub_type=\"PRESET_SHARE_VIA\"><share_list x=\"100\" y=\"50\" width=\"150\" height=\"200\"/></action>"
				+ "<action type=\"ACTION_THEME\" sub_type=\"PRESET_TITLE\"><text_input format=\"My MAG YYY\" x=\"0\" y=\"400\" width=\"200\" height=\"30\"/></action>"
				+ "<action type=\"ACTION_THEME\" sub_type=\"PRESET_SEARCH\"><text_input x=\"0\" y=\"440\" width=\"200\" height=\"30\"/><search_list x=\"0\" y=\"470\" width=\"200\" height=\"200\"><object function=\"search_item\" width=\"200\" height=\"40\"/></search_list></action>"
				+ "</action></data>");
		ToolBarBase theme = (ToolBarBase) find(activity.getWindow().getDecorView(), ToolBarBase.class);
		ViewGroup bar = theme.getNavigator().getView();
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Only views of class TextView exactly are counted, which skips subclasses such as the
		// search EditText. The title format is filled in from the book to give the label checked
		// here.
		boolean labelled = false;
		for (int i = 0; i < bar.getChildCount(); i++)
			labelled |= bar.getChildAt(i).getClass() == TextView.class
					&& "My Mag 2026".equals(((TextView) bar.getChildAt(i)).getText().toString());
		assertTrue(labelled);

		View bookmark = find(bar, PresetButton.class);
		bookmark.performClick();
		assertTrue(theme.pageViewer.hasBookmark());
		assertEquals(View.INVISIBLE, bookmark.getVisibility());

		ThumbListView list = (ThumbListView) find(bar, ThumbListView.class);
		View picker = (View) list.getAdapter().getItem(0);
		// Item 0 of the thumb list reports page -3. Clicking it opens a wheel dialog, and choosing
		// item 2 then OK goes to page 2.
		assertEquals(-3, ((ThumbItemView) picker).getPage());
		list.performItemClick(picker, 0, 0);
		AlertDialog pageDialog = ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) find(pageDialog.getWindow().getDecorView(), WheelView.class)).setCurrentItem(2);
		pageDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, theme.getCurrentPageNum());

		// Goes back to page 0 so the search result's click is seen to move the viewer.
		theme.goToPage(0);
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<String> keywords = new ArrayList<String>();
		keywords.add("harbour");
		// Page 2's keywords are set directly, so typing harb matches it as the only result.
		theme.getBook().getPageAt(true, 2).pageInfo.keywords = keywords;
		((EditText) find(bar, EditText.class)).setText("harb");
		SearchListView results = (SearchListView) find(bar, SearchListView.class);
		assertEquals(1, results.getAdapter().getCount());
		results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
		assertEquals(2, theme.getCurrentPageNum());
	}

	/** ViewerActivity opening the test book in that theme, loaded as the app loads it. */
	ViewerActivity host(int index, String themeXml) throws Exception {
		return host(index, themeXml, tmp.newFolder());
	}

	/**
	 * Runs the real ViewerActivity instead of the steps in open(). It writes the book, adds
	 * theme.xml when given, and starts the activity. It then runs main-looper tasks one at a time
	 * with 20 ms real sleeps, up to 250 rounds or about 5 s, until the navigator is set. It
	 * returns even if the navigator never appears.
	 */
	ViewerActivity host(int index, String themeXml, File dir) throws Exception {
		ViewerErrorState.reset();
		ImageLoader.setDrm(null);
		ViewerPaths.bookPath = write(dir).getPath();
		if (themeXml != null)
			put(new File(ViewerPaths.bookPath, "theme.xml"), themeXml);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewerActivity.class)
				.putExtra("MAG_TOOL_BAR_TYPE", index);
		ViewerActivity activity = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
		for (int i = 0; i < 250 && ((ThemeHost) find(activity.getWindow().getDecorView(), ToolBarBase.class)).getNavigator() == null; i++) {
			Thread.sleep(20);
			ShadowLooper.runMainLooperOneTask();
		}
		return activity;
	}

	/**
	 * Depth-first search that checks a view's own click listener before its children and returns
	 * the first match, or null. The button is identified by its listener's class, not the view's.
	 */
	static View findClickable(View v, Class<?> listener) {
		if (listener.isInstance(shadowOf(v).getOnClickListener()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findClickable(((ViewGroup) v).getChildAt(i), listener);
				if (found != null)
					return found;
			}
		return null;
	}

	/** A two-page folder book in a temporary folder, and a theme built on it as the viewer does. */
	static File write(File dir) throws IOException {
		dir.mkdirs();
		if (!new File(dir, "main.xml").exists())
			put(new File(dir, "main.xml"), "<data><info type=\"TYPE_IMAGE\" path=\"p%d.png\" numOfPage=\"3\""
				+ " orientation=\"ORIENTATION_PORTRAIT\" width=\"320\" height=\"480\"/>"
				+ "<action_group idx=\"0\"></action_group><action_group idx=\"1\"></action_group><action_group idx=\"2\"></action_group></data>");
		if (!new File(dir, "main_content.xml").exists())
			put(new File(dir, "main_content.xml"), "<data><content_info path=\"p%d.png\" title=\"Mag\" year=\"2026\" month=\"12\"/></data>");
		return dir;
	}

	/**
	 * Overwrites any existing file using the platform default charset.
	 */
	static void put(File f, String text) throws IOException {
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	/** Creates the theme for that index and runs the viewer's load and set-up steps on it. */
	static ThemeHost open(int index, File dir) throws Exception {
		// A bare Activity is enough because the theme is created and driven directly, not through
		// ViewerActivity.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ViewerErrorState.reset();
		ImageLoader.setDrm(null);
		// The book instance is shared across tests; resetting it and setting mode 0 drops whatever
		// an earlier test loaded.
		if (BookBase.getInstance() != null)
			BookBase.getInstance().reset();
		BookBase.mode = 0;
		ViewerPaths.bookPath = write(dir).getPath();
		// Sets up the viewer's directories, which the scrap tests later read through
		// ViewerPaths.scrapPath.
		ViewerPaths.initDirectories(activity);
		ToolBarBase.currentIndex = index;
		// The skin is read once per process, for the theme index of that moment.
		Field loaded = ViewerResources.class.getDeclaredField("initialized");
		loaded.setAccessible(true);
		// With the flag false, the skin is read again for the index just set.
		loaded.setBoolean(ViewerResources.getInstance(activity), false);
		ThemeHost theme = ThemeViewFactory.create(activity);
		theme.setActivityIntent(activity.getIntent());
		if (index == 2) {
			// Theme 2's licence check refuses here; the test steps past it.
			ImageLoader.setDrm(null);
			ViewerErrorState.reset();
		}
		activity.setContentView((android.view.View) theme);
		theme.showNavigator();
		theme.setup();
		theme.setStartPage(0);
		shadowOf(Looper.getMainLooper()).idle();
		return theme;
	}

	@Test
	public void toolbarPresetsReloadedBeforeTheirViewsAreBuiltLeaveThemAlone() {
		Context app = RuntimeEnvironment.getApplication();
		new FunctionButtonView(app, "Toolbar").reloadPages();
		new ThumbListPreset(app, "Toolbar", null).reloadPages();
		new ThumbPageController(app, "Toolbar", null).reloadPages();
	}
}
