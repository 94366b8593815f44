/*
 * Only shows the no-connection layout; it has no behaviour of its own.
 */
package zalmeza.com;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened by every online screen when there is no connection.
 */
public class NoInternet extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_internet);
	}
}
