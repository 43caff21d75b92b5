/*
 * Runs under Robolectric: resolves the launcher intent of the app's own package and builds that
 * activity through setup, so it is created and resumed. Then prints its class name and its content
 * view tree.
 */
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its launcher does and prints the screen's views: mvn -q test -Dtest=LaunchScreen
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchScreen {

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The raw Class cast is needed because the activity class is known only by name at run
		// time.
		Activity activity = (Activity) Robolectric
				.buildActivity((Class) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
		System.out.println("Started " + activity.getClass().getName());
		print(activity.findViewById(android.R.id.content), "");
	}

	/**
	 * Prints one line per view, indented two spaces per level, e.g. LinearLayout #bottom (gone).
	 * Each line adds the id's entry name, a TextView's text in quotes, and gone or invisible for a
	 * view that is not visible.
	 */
	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName()
				+ (view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId()))
				+ (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "")
				+ (view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)"));
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
