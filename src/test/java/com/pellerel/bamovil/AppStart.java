package com.pellerel.bamovil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import com.pellerel.bamovil.activity.BienvenidaActivity;
import com.pellerel.bamovil.activity.ExitApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): starts the app from its launcher under Robolectric against the
 * stand-in backend, follows it to the screen it opens, prints that screen's visible text and writes
 * a screenshot of it to target/. On a first run that is the welcome screen; its button is then
 * pressed, and the map it opens is shown the same way.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

	@Test
	public void start() throws Exception {
		Intent launcher = ExitApplication.get().getPackageManager().getLaunchIntentForPackage(ExitApplication.get().getPackageName());
		Activity screen = follow(launcher);
		show(screen, "target/start-1.png");
		if (screen instanceof BienvenidaActivity) {
			screen.findViewById(R.id.bienvenidaBtn).performClick();
			show(follow(shadowOf(screen).getNextStartedActivity()), "target/start-2.png");
		}
	}

	/** Opens the activity of the intent and each one it opens while finishing, until one stays. */
	private Activity follow(Intent intent) throws Exception {
		while (true) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			System.out.println("== opened " + type.getSimpleName());
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			long end = System.currentTimeMillis() + 3000;
			Intent next = null;
			while (next == null && System.currentTimeMillis() < end) {
				final Activity current = activity;
				waitUntil(() -> true);
				Thread.sleep(50);
				next = current.isFinishing() ? shadowOf(current).getNextStartedActivity() : null;
			}
			if (next == null) {
				waitUntil(() -> true);
				return activity;
			}
			intent = next;
		}
	}

	private void show(Activity screen, String png) throws Exception {
		View root = screen.getWindow().getDecorView();
		System.out.println("== screen " + screen.getClass().getSimpleName() + ":");
		printText(root);
		if (screen instanceof FragmentActivity) {
			for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
				if (fragment instanceof SupportMapFragment) {
					GoogleMap map = ((SupportMapFragment) fragment).getMap();
					System.out.println("  [map: " + map.getMarkers().size() + " markers, " + map.getPolylines().size() + " lines]");
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screenshot " + png);
	}

	private void printText(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printText(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
