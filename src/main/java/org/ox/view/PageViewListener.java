/*
 * Callback interface whose implementers are handed a title TextView and a WebView to update.
 */
package org.ox.view;

import android.webkit.WebView;
import android.widget.TextView;

public interface PageViewListener {
	
	void update(TextView tvTitle, WebView wvActionsBar);
}
