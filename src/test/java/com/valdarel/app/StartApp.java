/*
 * Runs the launch path without assertions and prints what a user would see. It sends the app's API
 * calls to the local server address, lets all background work settle, and prints the API address,
 * the action bar title, the rows of the main list and the options menu actions. It then draws the
 * whole window into a PNG, which uses the native graphics mode declared on the class.
 */
package com.valdarel.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.valdarel.app.model.AppProperties;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under its host, left out of the plain test run: Robolectric builds MainActivity
 * as the launcher would, against the API replacement at -Dapi.address, waits until the bundled
 * database is unpacked, prints the title and the rows on screen and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Selects the local API server and sets its address from the system property, falling back
		// to a local default when the property is absent.
		AppProperties.apiServerCurrent = AppProperties.ApiServers.Local;
		AppProperties.apiAddresLocal = System.getProperty("api.address", "http://127.0.0.1:8080/index.php/rest/");
		MainActivity activity = AppTestSupport.launch();
		// Lets the startup unpack and any sync check finish before the screen is read.
		AppTestSupport.settle();

		System.out.println("API: " + AppProperties.apiAddresLocal);
		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		ListView list = (ListView) activity.findViewById(R.id.listView);
		System.out.println("Rows: " + list.getAdapter().getCount());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println("Row: " + list.getAdapter().getItem(i));
		}
		android.view.Menu menu = AppTestSupport.optionsMenu(activity);
		// The options menu may be missing, in which case no actions are printed.
		for (int i = 0; menu != null && i < menu.size(); i++) {
			System.out.println("Action: " + menu.getItem(i).getTitle());
		}
		View screen = activity.getWindow().getDecorView();
		// ARGB_8888 with the decor view's laid-out size; the PNG quality of 100 is ignored by the
		// lossless format.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: target/screen.png");
	}
}
