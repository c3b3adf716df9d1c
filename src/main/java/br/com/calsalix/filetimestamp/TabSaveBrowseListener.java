package br.com.calsalix.filetimestamp;

import android.view.View;

/**
 * Browse button of TabSave: picks the folder to save.
 */
public class TabSaveBrowseListener implements View.OnClickListener {

	private TabSave tab;

	public TabSaveBrowseListener(TabSave tab) {
		this.tab = tab;
	}

	@Override
	public void onClick(View v) {
		tab.openDirectoryDialog();
	}
}
