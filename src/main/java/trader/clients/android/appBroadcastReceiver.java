/*
 * Declares a broadcast receiver whose onReceive ignores every delivered intent, leaving context
 * and intent unused.
 */
package trader.clients.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class appBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
