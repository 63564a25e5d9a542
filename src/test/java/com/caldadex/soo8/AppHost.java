package com.caldadex.soo8;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the app in its host, Robolectric: starts the manifest's LAUNCHER activity, advances the main looper while the
 * app's background threads work, follows each activity the app starts and prints each screen that opens (activity and
 * its visible texts), and runs each service the app starts until the app stops it, as Android does (printing a line
 * when one is created). The start script runs it with JUnitCore; tests use {@link #follow}.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppHost {

	/** The screens opened so far, in order. */
	public final List<Activity> screens = new ArrayList<Activity>();
	/** The services running, by class name: one each, as Android keeps them. */
	public final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/**
	 * Incremented before each start command, so ids run 1, 2, 3… across all services for the whole
	 * run.
	 */
	private int startId;

	public static void main(String[] args) {
		// The exit code is 0 only when run() passed, so the start script can tell failure apart.
		System.exit(JUnitCore.runClasses(AppHost.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// Run length comes from the system property soo8.run.seconds, 20 by default; no screen
		// stops it early.
		new AppHost().follow(Long.getLong("soo8.run.seconds", 20), null);
	}

	/** Launches the LAUNCHER activity and follows the app for the given seconds of looper time or until a screen of type stopAt opens. */
	public Activity follow(long seconds, Class<? extends Activity> stopAt) throws InterruptedException {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());// Robolectric's clock starts in 1970
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		Activity current = open(launch);
		// Each step advances 100 ms of looper time, so seconds * 10 steps; 20 seconds gives 200
		// steps.
		for (long t = 0; t < seconds * 10; t++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// idleFor moves only the main looper; this real sleep gives the app's background
			// threads time to finish between steps.
			Thread.sleep(20);
			runServices();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Starts made through the application context are taken first; at most one started
			// activity is followed per step.
			if (next == null) next = shadowOf(current).getNextStartedActivity();
			// Intents without a component are not followed.
			if (next != null && next.getComponent() != null) {
				current = open(next);
				// The loop stops only right after a matching screen has been opened.
				if (stopAt != null && stopAt.isInstance(current)) break;
			}
		}
		return current;
	}

	private Activity open(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
			Activity a = c.get();
			screens.add(a);
			System.out.println("SCREEN " + cls.getName() + " " + texts(a.getWindow().getDecorView()));
			return a;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts each service the app asked for (created once per class), then destroys each one the app stopped. */
	private void runServices() {
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			// Services are keyed by class name, so starting a running service again only delivers
			// another start command.
			ServiceController<? extends Service> c = services.get(i.getComponent().getClassName());
			if (c == null) {
				try {
					@SuppressWarnings("unchecked")
					Class<? extends Service> cls = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
					c = Robolectric.buildService(cls, i).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				services.put(i.getComponent().getClassName(), c);
				System.out.println("SERVICE " + i.getComponent().getClassName());
			}
			c.withIntent(i).startCommand(0, ++startId);
		}
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null;) {
			ServiceController<? extends Service> c = services.remove(i.getComponent().getClassName());
			// A stop for a service not started here is ignored.
			if (c != null) c.destroy();
		}
	}

	/** The visible texts under a view. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is INVISIBLE or GONE is skipped with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			// Empty texts are dropped.
			if (text != null && text.length() > 0) out.add(text.toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
		}
	}
}
