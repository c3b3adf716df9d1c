package br.com.calsalix.filetimestamp;

import android.view.View;

/**
 * Browse button of TabImage: picks the folder of images.
 */
public class TabImageBrowseListener implements View.OnClickListener {

	private TabImage tab;

	public TabImageBrowseListener(TabImage tab) {
		this.tab = tab;
	}

	@Override
	public void onClick(View v) {
		tab.openDirectoryDialog();
	}
}
