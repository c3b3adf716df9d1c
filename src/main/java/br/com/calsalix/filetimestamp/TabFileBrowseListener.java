package br.com.calsalix.filetimestamp;

import android.view.View;

/**
 * Browse button of TabFile: picks the file.
 */
public class TabFileBrowseListener implements View.OnClickListener {

	private TabFile tab;

	public TabFileBrowseListener(TabFile tab) {
		this.tab = tab;
	}

	@Override
	public void onClick(View v) {
		tab.openFileDialog();
	}
}
