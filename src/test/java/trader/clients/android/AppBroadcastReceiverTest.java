/*
 * Checks that the manifest declares appBroadcastReceiver and that a broadcast aimed at it is
 * delivered once the main looper runs.
 */
package trader.clients.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppBroadcastReceiverTest {

	@Test
	public void manifestRegistersTheReceiverAndBroadcastsReachIt() {
		Application application = RuntimeEnvironment.getApplication();
		// Robolectric loads the manifest of this package, so the name must match for the lookup
		// below.
		assertEquals("trader.clients.android", application.getPackageName());

		Intent intent = new Intent(application, appBroadcastReceiver.class);
		List<ResolveInfo> resolved = application.getPackageManager().queryBroadcastReceivers(intent, 0);
		assertEquals(1, resolved.size());
		assertEquals(appBroadcastReceiver.class.getName(), resolved.get(0).activityInfo.name);

		// Robolectric registers manifest receivers on the application, and this picks out the
		// instance that will receive.
		BroadcastReceiver receiver = shadowOf(application).getRegisteredReceivers().stream()
				.map(wrapper -> wrapper.broadcastReceiver).filter(appBroadcastReceiver.class::isInstance)
				.findFirst().get();

		application.sendBroadcast(intent);
		// Broadcasts are delivered on the main looper, which only runs them when idled.
		shadowOf(Looper.getMainLooper()).idle();
		// A non-null pending result shows this broadcast reached onReceive.
		assertNotNull(shadowOf(receiver).getOriginalPendingResult());
	}
}
