package br.com.calsalix.filetimestamp;

import android.app.Activity;

/**
 * Log path of TabLoad: a tap opens the log.
 */
public class TabLoadLogClickListener extends TabSavePathClickListener {

	public TabLoadLogClickListener(Activity activity) {
		super(activity);
	}
}
