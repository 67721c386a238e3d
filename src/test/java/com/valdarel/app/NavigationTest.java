/*
 * Checks MainActivity's layout and navigation. It covers the home button toggling the menu or
 * going back, and the side menu's rows and highlighting on normal, large and short screens. It
 * also covers a menu reload before resume, and back with its exit question. The tests drive the
 * activity through AppTestSupport and read how far the menu slid from the content layer's
 * translation.
 */
package com.valdarel.app;

import static com.valdarel.app.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.Window;
import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.valdarel.app.fragment.FavoriteFragment;
import com.valdarel.app.fragment.HadithCategoryFragment;
import com.valdarel.app.fragment.QuranAyahFragment;
import com.valdarel.app.fragment.QuranSurahFragment;
import com.valdarel.app.fragment.SettingsFragment;
import com.valdarel.app.fragment.TextExpandableFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The phone and tablet frames, the side menu, back and exit. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	private static void pressHome(MainActivity activity) throws Exception {
		// Builds a fake home item titled like the activity and sends it through
		// onMenuItemSelected, as the action bar would send it.
		RoboMenuItem home = new RoboMenuItem(android.R.id.home);
		home.setTitle(activity.getTitle());
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, home);
		settle();
	}

	private static View contentLayer(MainActivity activity) {
		// The content frame's parent is the layer SlidingMenu moves, so its translationX shows how
		// far the menu is open.
		return (View) activity.findViewById(R.id.content_frame).getParent();
	}

	@Test
	public void onAPhoneTheHomeButtonSlidesTheMenuOutAndBack() throws Exception {
		MainActivity activity = startApp();
		SlidingMenu menu = activity.getSlidingMenu();
		// On a phone, the menu frame is not nested inside the content frame.
		assertNull(activity.findViewById(R.id.content_frame).getRootView().findViewById(R.id.content_frame).findViewById(R.id.menu_frame));

		pressHome(activity);
		assertTrue(menu.isMenuShowing());
		assertTrue(contentLayer(activity).getTranslationX() > 0);
		pressHome(activity);
		assertFalse(menu.isMenuShowing());
		assertEquals(0f, contentLayer(activity).getTranslationX(), 0f);
	}

	@Test
	@Config(qualifiers = "large")
	public void onALargeScreenTheMenuStaysBesideTheContent() throws Exception {
		MainActivity activity = startApp();
		// On a large screen toggle slides nothing: the menu frame stays visible and the content
		// keeps zero translation.
		activity.toggle();

		assertFalse(activity.getSlidingMenu().isMenuShowing());
		assertEquals(0f, contentLayer(activity).getTranslationX(), 0f);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_frame).getVisibility());
		tapMenu(activity, "Hadisi");
		assertTrue(content(activity) instanceof HadithCategoryFragment);
	}

	@Test
	public void menuRowsShowTheirSectionHighlightedAndTheSeparatorDoesNothing() throws Exception {
		MainActivity activity = startApp();
		ListView list = menuList(activity);
		// There are seven rows, and the stars row is a separator.
		List<String> rows = Arrays.asList("Omiljeni", "Tekstovi", "Hadisi", "Qur'an", "*********", "Podešavanja", "Sinhronizacija");
		for (int i = 0; i < rows.size(); i++) {
			assertEquals(rows.get(i), list.getAdapter().getItem(i));
		}

		tapMenu(activity, "Tekstovi");
		assertTrue(content(activity) instanceof TextExpandableFragment);
		// Highlighting is read back from the resource each row's background was created from;
		// child 1 is Tekstovi and child 0 is Omiljeni.
		assertEquals(R.drawable.shape_menu_clicked, shadowOf(list.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.shape_menu, shadowOf(list.getChildAt(0).getBackground()).getCreatedFromResId());
		// Tapping the separator changes neither the screen nor the highlight.
		tapMenu(activity, "*********");
		assertTrue(content(activity) instanceof TextExpandableFragment);
		assertEquals(R.drawable.shape_menu_clicked, shadowOf(list.getChildAt(1).getBackground()).getCreatedFromResId());
	}

	@Test
	@Config(qualifiers = "w320dp-h300dp")
	public void onAShortScreenTheScrolledMenuHighlightsTheTappedRow() throws Exception {
		MainActivity activity = startApp();
		ListView list = menuList(activity);
		// At 300dp high, not every row has a child view, so the list must scroll to reach
		// Podešavanja.
		assertTrue(list.getChildCount() < list.getAdapter().getCount());
		list.setSelection(list.getAdapter().getCount() - 1);
		// The list is measured and laid out at its own size so that setSelection takes effect
		// before its child views are read.
		list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		assertTrue(list.getFirstVisiblePosition() > 0);
		int position = rowOf(list, "Podešavanja");
		// Child views are indexed from the first visible row, so the position is offset by that
		// row.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, position);
		settle();
		assertTrue(content(activity) instanceof SettingsFragment);
		assertEquals(R.drawable.shape_menu_clicked, shadowOf(row.getBackground()).getCreatedFromResId());
	}

	@Test
	public void aMenuReloadBeforeTheMenuIsInPlaceIsLeftToTheMenu() throws Exception {
		// The activity is created and started but not resumed, so reloadMenu runs before the menu
		// is in place. Once resumed, the menu must still end up with all seven rows.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
		controller.get().reloadMenu();
		MainActivity activity = controller.resume().visible().get();
		settle();
		assertEquals(7, menuList(activity).getAdapter().getCount());
	}

	@Test
	public void backReturnsToThePreviousScreenAndAsksBeforeExit() throws Exception {
		MainActivity activity = startApp();
		tapMenu(activity, "Qur'an");
		tapRow((ListView) activity.findViewById(R.id.listView), "1) El-Fatiha");
		assertTrue(content(activity) instanceof QuranAyahFragment);

		activity.onBackPressed();
		settle();
		assertTrue(content(activity) instanceof QuranSurahFragment);
		activity.onBackPressed();
		// At the section root, back asks before exiting, and the positive button finishes the
		// activity.
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aMenuSectionBecomesTheRootAndHomeGoesBackBelowIt() throws Exception {
		MainActivity activity = startApp();
		tapMenu(activity, "Qur'an");
		tapRow((ListView) activity.findViewById(R.id.listView), "1) El-Fatiha");
		// Home on the ayah list goes back to the surah list, the section's root, instead of
		// sliding the menu out.
		pressHome(activity);
		assertTrue(content(activity) instanceof QuranSurahFragment);
		assertFalse(activity.getSlidingMenu().isMenuShowing());

		tapRow((ListView) activity.findViewById(R.id.listView), "1) El-Fatiha");
		tapMenu(activity, "Omiljeni");
		// switchExit set to false turns off the exit question, so back at the root finishes at
		// once.
		activity.getSharedPreferences("app_preferences", 0).edit().putBoolean("switchExit", false).commit();
		activity.onBackPressed();
		// Omiljeni, tapped from the ayahs, is now the root, so back does not return to the surah
		// or ayah screens.
		assertTrue(content(activity) instanceof FavoriteFragment);
		assertTrue(activity.isFinishing());
	}
}
