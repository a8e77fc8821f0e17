/*
 * Checks that the manifest's launcher entry opens WelcomeActivity under BaseApplication, and that
 * the new activity is registered first in the application's activity list.
 */
package com.zalletia.unifiedplatform;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalletia.unifiedplatform.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensWelcomeUnderBaseApplication() throws Exception {
		Activity activity = Portal.launch();
		assertTrue(activity instanceof WelcomeActivity);
		assertTrue(activity.getApplication() instanceof BaseApplication);
		// assertSame checks identity, not equality, so the list must hold this very activity
		// instance.
		assertSame(activity, BaseApplication.activityList.get(0));
	}
}
