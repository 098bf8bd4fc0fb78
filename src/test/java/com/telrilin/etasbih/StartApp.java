/*
 * Launches the app and lays out its window at 720×1280 pixels, which is 360×640 dp at xhdpi's
 * factor of two. It draws the window into a bitmap and saves it as PNG. It then prints the latest
 * toast, each drawer entry's title and subtitle, and every shown, non-empty text under
 * content_frame.
 */
package com.telrilin.etasbih;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Run by ./start: launches eTasbih as a new user would, writes a screenshot of the screen to
 * target/etasbih-start.png and prints what the screen shows.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		eTasbih app = launch().get();
		View screen = app.getWindow().getDecorView();
		// Measuring with EXACTLY and then laying out gives each view its size before drawing.
		// Without this, draw would render nothing.
		screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 720, 1280);
		idle();

		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/etasbih-start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("Drawer:");
		ListAdapter drawer = drawer(app).getAdapter();
		for (int i = 0; i < drawer.getCount(); i++) {
			// Each row is rendered as a fresh view, so the list needs no layout.
			View row = drawer.getView(i, null, drawer(app));
			System.out.println("  " + ((TextView) row.findViewById(R.id.title)).getText() + "  " + ((TextView) row.findViewById(R.id.subtitle)).getText());
		}
		System.out.println("Screen texts:");
		printTexts(app.findViewById(R.id.content_frame));
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Walks the tree depth-first. It prints a view when it is a TextView, shown and non-empty,
	 * then recurses into a ViewGroup's children in order.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
