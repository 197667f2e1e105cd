package com.telsazo.viewer.preset.action;

import android.app.Activity;

import com.telsazo.spsviewer.PageStandardViewer;
import com.telsazo.theme.DefaultThemeView;
import com.telsazo.utils.builder.ThemeLoader;
import com.telsazo.utils.builder.ViewerParser;
import com.telsazo.utils.builder.XmlParserUtils;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.PageInfo;
import com.telsazo.viewer.preset.ActionPageView;
import com.telsazo.viewer.preset.PresetNode;
import com.telsazo.viewer.preset.map.MapModel;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/** A one-page book: the page's action_group XML parsed and built as the page viewer does. */
public class PresetPage {
	public final Activity activity;
	public final Theme theme;
	public final Page page;

	/** The viewer's page, with its registered presets in reach of the tests. */
	public static class Page extends ActionPageView {
		Page(Activity activity) {
			super(activity);
		}

		PresetNode registered(int i) {
			return (PresetNode) registeredElements.get(i);
		}
	}

	/** The page viewer, showing the page. */
	static class Viewer extends PageStandardViewer {
		Viewer(Activity activity, Theme theme) {
			super(activity, theme);
		}

		void show(ActionPageView page) {
			currentView = page;
		}
	}

	/** The theme, noting what the presets ask of it instead of leaving the page. */
	public static class Theme extends DefaultThemeView {
		public final ArrayList<String> calls = new ArrayList<String>();

		Theme(Activity activity) {
			super(activity);
			pageViewer = new Viewer(activity, this);
		}

		@Override
		public boolean handleMessage(int which, Object value) {
			calls.add(which + ":" + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value));
			return true;
		}

		@Override
		public void setPageMode(int mode) {
			calls.add("mode:" + mode);
		}

		@Override
		public void setScale(float scale) {
			calls.add("scale:" + scale);
		}

		@Override
		public void setListener(MapModel model) {
			calls.add("map:" + (model == null ? null : model.title));
		}
	}

	public PresetPage(String actions) throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		theme = new Theme(activity);
		XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
		xpp.setInput(new StringReader("<action_group idx=\"0\">" + actions + "</action_group>"));
		xpp.next();
		page = new Page(activity);
		page.pageInfo = new PageInfo(xpp, false);
		XmlParserUtils.advance(xpp);
		ViewerParser.parseActionGroups(xpp, page, true);
		page.pageInfo.locked = true;
		int mode = BookBase.mode;
		if (BookBase.getInstance() != null)
			BookBase.getInstance().reset();
		BookBase.mode = mode;
		theme.book = BookBase.getInstance();
		theme.book.createPages(true);
		theme.book.addPage(page, true);
		((Viewer) theme.pageViewer).show(page);
		activity.setContentView(page);
		new ThemeLoader(activity, null, theme).startPage(page);
		page.setToolbar(theme);
		page.collectChildren();
	}

	/** Shows the page as the viewer does once it is built. */
	public PresetPage show() {
		page.hide();
		page.raise();
		ShadowLooper.idleMainLooper();
		return this;
	}

	/** Runs the main looper and its clock, for at most two seconds, until the background work has done what the test waits for. */
	public static boolean await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		return done.getAsBoolean();
	}

	/** The i-th preset built at the top of the page. */
	@SuppressWarnings("unchecked")
	public <T extends PresetNode> T preset(int i) {
		return (T) page.registered(i);
	}

	/** An action of the given preset sub-type holding the given tags. */
	public static String action(String subType, String tags) {
		return "<action type=\"ACTION_PRESET\" sub_type=\"" + subType + "\">" + tags + "</action>";
	}
}
