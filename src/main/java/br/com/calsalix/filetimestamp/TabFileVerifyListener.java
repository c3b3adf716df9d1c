package br.com.calsalix.filetimestamp;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.calsalix.files.ActivityHelper;
import br.com.calsalix.filetimestamppro.R;

import java.io.File;
import java.util.Date;

/**
 * Verify button of TabFile: shows the file's time on the button, keeps it for the date/time dialog
 * and enables Save.
 */
public class TabFileVerifyListener implements View.OnClickListener {

	private TabFile tab;

	public TabFileVerifyListener(TabFile tab) {
		this.tab = tab;
	}

	@Override
	public void onClick(View v) {
		String arquivo = ((EditText) tab.findViewById(R.id.txtFile)).getText().toString();
		if (!ActivityHelper.exists(arquivo)) {
			tab.helper.showMessage(R.string.atencao, R.string.msg_arq_nao_existe);
			return;
		}
		tab.dateTime = new Date(new File(arquivo).lastModified());
		((Button) v).setText(tab.helper.formatDate(tab.dateTime));
		tab.findViewById(R.id.btnSalvar).setEnabled(true);
	}
}
