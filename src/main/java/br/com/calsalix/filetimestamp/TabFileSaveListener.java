/*
 * Reads the path from TabFile's txtFile and reports the first problem found, checking TouchTester
 * before the path. With no problem, it asks TabFile for the date/time dialog. The Button passed to
 * the constructor is not kept.
 */
package br.com.calsalix.filetimestamp;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.calsalix.files.ActivityHelper;
import br.com.calsalix.filetimestamppro.R;

/**
 * Save button of TabFile: after the checks, opens the date/time dialog.
 */
public class TabFileSaveListener implements View.OnClickListener {

	private TabFile tab;

	public TabFileSaveListener(TabFile tab, Button button) {
		this.tab = tab;
	}

	@Override
	public void onClick(View v) {
		String arquivo = ((EditText) tab.findViewById(R.id.txtFile)).getText().toString();
		// A fresh TouchTester is built on the tab before the static check runs.
		new TouchTester(tab);
		int problem = TouchTester.touchProblem();
		if (problem == 0 && !ActivityHelper.exists(arquivo))
			problem = R.string.msg_arq_nao_existe;
		if (problem != 0)
			tab.helper.showMessage(R.string.atencao, problem);
		else
			tab.showDateTimeDialog();
	}
}
