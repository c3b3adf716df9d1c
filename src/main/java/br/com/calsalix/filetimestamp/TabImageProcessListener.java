package br.com.calsalix.filetimestamp;

import android.view.View;
import android.widget.EditText;

import br.com.calsalix.files.ActivityHelper;
import br.com.calsalix.filetimestamppro.R;

/**
 * Process button of TabImage: after the checks, a backup of the folder and then each file's time
 * from its name, subfolders included.
 */
public class TabImageProcessListener implements View.OnClickListener {

	private TabImage tab;

	public TabImageProcessListener(TabImage tab) {
		this.tab = tab;
	}

	@Override
	public void onClick(View v) {
		String diretorio = ((EditText) tab.findViewById(R.id.txtDirImagens)).getText().toString();
		new TouchTester(tab);
		int problem = TouchTester.touchProblem();
		if (problem == 0 && !ActivityHelper.exists(diretorio))
			problem = R.string.msg_dir_nao_existe;
		if (problem != 0)
			tab.helper.showMessage(R.string.atencao, problem);
		else
			new TimestampTask(null, tab, tab, diretorio, "", true, TouchTester.getTouchType(), 1, true).execute("");
	}
}
