package br.com.calsalix.filetimestamp;

import android.app.Activity;

/**
 * Log path of TabImage: a tap opens the log.
 */
public class TabImageLogClickListener extends TabSavePathClickListener {

	public TabImageLogClickListener(Activity activity) {
		super(activity);
	}
}
