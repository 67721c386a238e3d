/*
 * Covers the Tekstovi screen, an expandable tree of text categories with their headings, and the
 * preview of a text, including adding it to favorites, sharing it and seeing it in the favorites
 * list. The tree and list are read from the fragments' private fields by reflection. Children are
 * tapped through the tree's own click path, so the fragment's click handling runs as it does for a
 * user.
 */
package com.valdarel.app;

import static com.valdarel.app.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdarel.app.fragment.TextPreviewFragment;
import com.valdarel.app.model.Favorite;
import com.valdarel.app.model.Text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The Tekstovi tree and a text's preview. */
@RunWith(RobolectricTestRunner.class)
public class TextsTest {

	/**
	 * Body of the text stored as "Strpljenje u teškoćama" in category Vjerovanje; favorites store
	 * it after the heading and a newline, while shares send it alone.
	 */
	private static final String BODY = "Strpljiv čovjek lakše prođe kroz teške dane. Rečenica je napisana za probu.";

	@Test
	public void leavingWhileTheTreeLoadsClosesTheSpinner() throws Exception {
		MainActivity activity = startApp();
		clickRow(menuList(activity), "Tekstovi");
		// Leaves while the tree is still loading; leaveAtOnce is expected to fail if the loading
		// spinner stays open.
		leaveAtOnce(activity);
	}

	@Test
	public void headingOpensItsTextWhichIsStoredAsFavoriteOnceAndShared() throws Exception {
		MainActivity activity = startApp();
		tapMenu(activity, "Tekstovi");
		assertEquals(Arrays.asList("Ahlak", "Vjerovanje"), groups(activity));

		// Group 1 is Vjerovanje and child 1 its second heading, "Strpljenje u teškoćama".
		tapChild(activity, 1, 1);
		assertTrue(content(activity) instanceof TextPreviewFragment);
		assertEquals("Tekst>Vjerovanje>Strpljenje u teškoćama", activity.getSupportActionBar().getTitle());
		TextView shown = ReflectionHelpers.getField(content(activity), "textView");
		assertEquals(BODY, shown.getText().toString());

		tapItem(optionsMenu(activity), "Omiljeni");
		assertEquals("Dodato u omiljene..", ShadowToast.getTextOfLatestToast());
		tapItem(optionsMenu(activity), "Omiljeni");
		assertEquals("Već postoji u omiljenim..", ShadowToast.getTextOfLatestToast());
		List<Favorite> stored = app(activity).getDb4oHelper().getAll(new Favorite());
		assertEquals(1, stored.size());
		// The stored favorite is the heading, a newline and the body, and the favorites list shows
		// that same string.
		assertEquals("Strpljenje u teškoćama\n" + BODY, stored.get(0).getText());

		tapItem(optionsMenu(activity), "Podjeli");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(BODY, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		tapMenu(activity, "Omiljeni");
		ListView favorites = ReflectionHelpers.getField(content(activity), "listView");
		assertEquals("Strpljenje u teškoćama\n" + BODY, favorites.getAdapter().getItem(0));
	}

	@Test
	public void headingsAreSortedWithinTheirCategory() throws Exception {
		MainActivity activity = startApp();
		// A new text in category 2 sorts by heading within group 0, so "Iskrenost" comes before
		// "Poštovanje roditelja".
		Text text = new Text("Iskrenost");
		text.setId(9);
		text.setIdCategory(2);
		text.setText("Iskren govor.");
		app(activity).getDb4oHelper().storeAndCommit(text);
		tapMenu(activity, "Tekstovi");

		ExpandableListAdapter adapter = tree(activity).getExpandableListAdapter();
		assertEquals("Iskrenost", adapter.getChild(0, 0));
		assertEquals("Poštovanje roditelja", adapter.getChild(0, 1));
	}

	/**
	 * The fragment keeps the tree in a private field, read here by reflection.
	 */
	private static ExpandableListView tree(MainActivity activity) {
		return ReflectionHelpers.getField(content(activity), "expandableListView");
	}

	/**
	 * Collects each group's toString(), i.e. the category names as shown.
	 */
	private static List<String> groups(MainActivity activity) {
		List<String> groups = new ArrayList<String>();
		ExpandableListAdapter adapter = tree(activity).getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			groups.add(adapter.getGroup(g).toString());
		}
		return groups;
	}

	/** Expands the group and taps the child through the list's own click path. */
	private static void tapChild(MainActivity activity, int group, int child) throws Exception {
		ExpandableListView tree = tree(activity);
		tree.expandGroup(group);
		// The child's packed position is turned into its flat row, so the tap can go through
		// performItemClick with the row's view and id.
		int flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		tree.performItemClick(tree.getAdapter().getView(flat, null, tree), flat, tree.getItemIdAtPosition(flat));
		settle();
	}
}
