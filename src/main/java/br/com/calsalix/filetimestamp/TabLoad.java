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

import java.io.File;
import java.util.ArrayList;

/**
 * Tab that picks a .fts file into txtArquivo and a destination folder into txtDirDestino, then
 * hands both to TabLoadSaveListener.
 */
public class TabLoad extends Activity {

	// variaveis auxiliares
	ActivityHelper helper;
	TextView pathView;
	TextView logView;
	TextView firstText;
	TextView secondText;
	ActivityHelper preferences = new ActivityHelper(this);

	// variaveis auxiliares
	private ActivityHelper fileHelper = new ActivityHelper();

	final void openDirectoryDialog() {
		// No START_PATH is given, so the dialog chooses where to start.
		Intent intent = new Intent(this, FileDialog.class);
		intent.putExtra(FileDialog.CAN_SELECT_DIR, true);
		intent.putExtra(FileDialog.CAN_SELECT_FILE, false);
		// Offsets +1 and +2 let onActivityResult tell the folder pick from the .fts file pick,
		// since both open the same dialog activity.
		startActivityForResult(intent, FileDialog.REQUEST_CODE + 1);
	}

	final void openFileDialog() {
		Intent intent = new Intent(this, FileDialog.class);
		ArrayList<String> extensions = new ArrayList<String>();
		extensions.add(".fts");// permite filtrar pela extensao do arquivo

		intent.putStringArrayListExtra(FileDialog.FORMAT_FILTER, extensions);
		intent.putExtra(FileDialog.CAN_SELECT_DIR, false);
		intent.putExtra(FileDialog.CAN_SELECT_FILE, true);// permite selecao de arquivos
		// The file pick starts in the app-specific external files folder.
		File folder = new File(getExternalFilesDir(null), "");
		intent.putExtra(FileDialog.START_PATH, folder.getPath());

		startActivityForResult(intent, FileDialog.REQUEST_CODE + 2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Two separate checks: a request code matches at most one, and a cancelled pick changes
		// nothing.
		if (requestCode == FileDialog.REQUEST_CODE + 1) {
			if (resultCode == RESULT_OK) {
				// recebe resultado de selecionar o diretorio
				String dir = data.getStringExtra(FileDialog.RESULT_PATH);
				// se a opcao chkSdcard estiver ativa, troca /storage/emulated/0 por /sdcard
				boolean chkSdcard = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("chkSdcard", false);
				if (chkSdcard){
					// e.g. /storage/emulated/0/Download becomes /sdcard/Download in the field.
					dir = dir.replace("/storage/emulated/0", "/sdcard"); 
				}
				EditText txtDirDestino = (EditText) findViewById(R.id.txtDirDestino);
				txtDirDestino.setText(dir);
			}
		}

		if (requestCode == FileDialog.REQUEST_CODE + 2) {
			if (resultCode == RESULT_OK) {
				String arquivo = data.getStringExtra(FileDialog.RESULT_PATH);
				// se a opcao chkSdcard estiver ativa, troca /storage/emulated/0 por /sdcard
				boolean chkSdcard = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("chkSdcard", false);
				if (chkSdcard){
					// The same rewrite is applied to the file path, so both fields use one form.
					arquivo = arquivo.replace("/storage/emulated/0", "/sdcard"); 
					
				}		
				
				EditText txtArquivo = (EditText) findViewById(R.id.txtArquivo);
				txtArquivo.setText(arquivo);
			}
		}
	}

	// cria layout na primeira execucao
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_load);
		
		
		helper = new ActivityHelper(this);
		firstText = (TextView) findViewById(R.id.texto1);
		secondText = (TextView) findViewById(R.id.texto2);

		// captura botao procurar e trata evento click
		Button btnProcurar = (Button) findViewById(R.id.btnProcurar);
		btnProcurar.setOnClickListener(new TabLoadBrowseListener(this));

		// captura botao procurar arquivo e trata evento click
		Button btnProcurarArq = (Button) findViewById(R.id.btnProcurarArq);
		btnProcurarArq.setOnClickListener(new TabLoadBrowseFileListener(this));

		// captura botao salvar e trata evento click
		Button btnLoadSalvar = (Button) findViewById(R.id.btnLoadSalvar);
		btnLoadSalvar.setOnClickListener(new TabLoadSaveListener(this));

		pathView = (TextView) findViewById(R.id.textoPath);
		pathView.setOnClickListener(new TabLoadPathClickListener(this));

		logView = (TextView) findViewById(R.id.textoLog);
		logView.setOnClickListener(new TabLoadLogClickListener(this));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tab_load, menu);
		return true;
	}
}
