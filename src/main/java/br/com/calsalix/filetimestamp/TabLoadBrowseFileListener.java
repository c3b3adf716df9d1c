package br.com.calsalix.filetimestamp;

import android.view.View;

/**
 * Browse button of TabLoad: picks the .fts file.
 */
public class TabLoadBrowseFileListener implements View.OnClickListener {

	private TabLoad tab;

	public TabLoadBrowseFileListener(TabLoad tab) {
		this.tab = tab;
	}

	@Override
	public void onClick(View v) {
		tab.openFileDialog();
	}
}
