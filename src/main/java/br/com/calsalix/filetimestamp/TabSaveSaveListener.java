package br.com.calsalix.filetimestamp;

import android.view.View;
import android.widget.EditText;

import br.com.calsalix.filetimestamppro.R;

/**
 * Save button of TabSave: writes the .fts list of the folder, subfolders included.
 */
public class TabSaveSaveListener implements View.OnClickListener {

	private TabSave tab;

	public TabSaveSaveListener(TabSave tab) {
		this.tab = tab;
	}

	@Override
	public void onClick(View v) {
		tab.pathView.setText("");
		String diretorio = ((EditText) tab.findViewById(R.id.txtDirOrigem)).getText().toString();
		new TimestampTask(null, tab, tab, diretorio, "", false, 1, 0, true).execute("");
	}
}
