/*
 * Shows a screen whose content comes entirely from the news_feed_layout layout.
 */
package zalmeza.com;

import android.app.Activity;
import android.os.Bundle;

public class NewsFeedActivity extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    setContentView(R.layout.news_feed_layout);

	}
}
