package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.calsalix.files.ActivityHelper;
import br.com.calsalix.filetimestamppro.R;
import br.com.calsalix.pogfiledialog.FileDialog;

/**
 * Tab that picks a source folder into txtDirOrigem and hands saving to TabSaveSaveListener.
 */
public class TabSave extends Activity {

	// variaveis auxiliares
	TextView pathView;
	TextView firstText;
	ActivityHelper preferences = new ActivityHelper(this);

	final void openDirectoryDialog() {
		Intent intent = new Intent(this, FileDialog.class);
		intent.putExtra(FileDialog.CAN_SELECT_DIR, true);
		intent.putExtra(FileDialog.CAN_SELECT_FILE, false);
		// The plain REQUEST_CODE is enough because this tab opens only one kind of dialog; with no
		// START_PATH, the dialog chooses where to start.
		startActivityForResult(intent, FileDialog.REQUEST_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FileDialog.REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				String arquivo = data.getStringExtra(FileDialog.RESULT_PATH);
				// se a opcao chkSdcard estiver ativa, troca /storage/emulated/0 por /sdcard
				boolean chkSdcard = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("chkSdcard", false);
				if (chkSdcard){
					// e.g. /storage/emulated/0/DCIM becomes /sdcard/DCIM; the path is shown
					// without checking that it exists.
					arquivo = arquivo.replace("/storage/emulated/0", "/sdcard"); 
				}			
				
				EditText txtDirOrigem = (EditText) findViewById(R.id.txtDirOrigem);
				txtDirOrigem.setText(arquivo);
			}
		}
	}

	// cria layout na primeira execucao
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_save);

		firstText = (TextView) findViewById(R.id.texto1);

		// captura botao procurar e trata evento click
		Button btnProcurar = (Button) findViewById(R.id.btnProcurar);
		btnProcurar.setOnClickListener(new TabSaveBrowseListener(this));

		// captura botao salvar e trata evento click
		Button btnSalvar = (Button) findViewById(R.id.btnSalvar);
		btnSalvar.setOnClickListener(new TabSaveSaveListener(this));

		pathView = (TextView) findViewById(R.id.textoPath);
		pathView.setOnClickListener(new TabSavePathClickListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tab_save, menu);
		return true;
	}
}
