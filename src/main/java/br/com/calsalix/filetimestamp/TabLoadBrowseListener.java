package br.com.calsalix.filetimestamp;

import android.view.View;

/**
 * Browse button of TabLoad: picks the destination folder.
 */
public class TabLoadBrowseListener implements View.OnClickListener {

	private TabLoad tab;

	public TabLoadBrowseListener(TabLoad tab) {
		this.tab = tab;
	}

	@Override
	public void onClick(View v) {
		tab.openDirectoryDialog();
	}
}
