package br.com.calsalix.filetimestamp;

import android.view.View;
import android.widget.EditText;

import br.com.calsalix.files.ActivityHelper;
import br.com.calsalix.filetimestamppro.R;

/**
 * Load button of TabLoad: after the checks, a backup of the destination folder and then the times
 * of the .fts list.
 */
public class TabLoadSaveListener implements View.OnClickListener {

	private TabLoad tab;

	public TabLoadSaveListener(TabLoad tab) {
		this.tab = tab;
	}

	@Override
	public void onClick(View v) {
		String arquivo = ((EditText) tab.findViewById(R.id.txtArquivo)).getText().toString();
		String diretorio = ((EditText) tab.findViewById(R.id.txtDirDestino)).getText().toString();
		new TouchTester(tab);
		int problem = TouchTester.touchProblem();
		if (problem == 0 && !ActivityHelper.exists(diretorio))
			problem = R.string.msg_dir_nao_existe;
		if (problem == 0 && !ActivityHelper.exists(arquivo))
			problem = R.string.msg_arq_nao_existe;
		if (problem != 0)
			tab.helper.showMessage(R.string.atencao, problem);
		else
			new TimestampTask(null, tab, tab, diretorio, arquivo, true, TouchTester.getTouchType(), 0, true).execute("");
	}
}
