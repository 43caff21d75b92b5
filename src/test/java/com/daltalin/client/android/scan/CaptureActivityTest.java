package com.daltalin.client.android.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;

import com.daltalin.client.android.x86.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	@Test
	public void launcherOpensScanScreenInSavedMode() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("currentState", "onecode").commit();
		CaptureActivity activity = ScanScreen.start(null).get();
		assertTrue(activity.findViewById(R.id.oneCode_title).isSelected());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.oneImage).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.qrImage).getVisibility());
	}
}
