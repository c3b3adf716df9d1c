package br.com.calsalix.filetimestamp;

import android.app.Activity;

/**
 * Backup path of TabImage: a tap opens the .bkp.fts list.
 */
public class TabImagePathClickListener extends TabSavePathClickListener {

	public TabImagePathClickListener(Activity activity) {
		super(activity);
	}
}
