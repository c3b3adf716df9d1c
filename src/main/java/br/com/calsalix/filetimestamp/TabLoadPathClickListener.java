package br.com.calsalix.filetimestamp;

import android.app.Activity;

/**
 * Backup path of TabLoad: a tap opens the .bkp.fts list.
 */
public class TabLoadPathClickListener extends TabSavePathClickListener {

	public TabLoadPathClickListener(Activity activity) {
		super(activity);
	}
}
