/*
 * Lets the user choose a folder of images and shows its path in txtDirImagens. openDirectoryDialog
 * opens FileDialog in directory mode at the DCIM folder on external storage. onActivityResult then
 * takes the chosen path under the same request code and rewrites its prefix to /sdcard when the
 * chkSdcard preference is on. Clicks on the buttons and on the path and log texts go to listener
 * classes that each receive this activity, so the views set in onCreate are reachable through it.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.calsalix.files.ActivityHelper;
import br.com.calsalix.filetimestamppro.R;
import br.com.calsalix.pogfiledialog.FileDialog;

public class TabImage extends Activity {

	// variaveis auxiliares
	ActivityHelper helper;
	/**
	 * Filled in onCreate; they are null until then.
	 */
	TextView pathView;
	TextView logView;
	TextView firstText;
	TextView secondText;
	/**
	 * Built when the field is initialized with this activity, before onCreate runs.
	 */
	ActivityHelper preferences = new ActivityHelper(this);

	// variaveis auxiliares
	private ActivityHelper fileHelper = new ActivityHelper();

	final void openDirectoryDialog() {
		// The trailing slash is part of the start path, e.g. /storage/emulated/0/DCIM/ when
		// external storage is mounted there.
		String path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/"; 
		Intent intent = new Intent(this, FileDialog.class);
		intent.putExtra(FileDialog.CAN_SELECT_DIR, true); 
		intent.putExtra(FileDialog.CAN_SELECT_FILE, false); 
		intent.putExtra(FileDialog.START_PATH, path);
		startActivityForResult(intent, FileDialog.REQUEST_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from other requests are ignored, as are cancelled picks whose result code is not
		// RESULT_OK.
		if (requestCode == FileDialog.REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				String arquivo = data.getStringExtra(FileDialog.RESULT_PATH);
				
				// se a opcao chkSdcard estiver ativa, troca /storage/emulated/0 por /sdcard
				boolean chkSdcard = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("chkSdcard", false);
				if (chkSdcard){
					// Every occurrence is replaced: /storage/emulated/0/DCIM/Camera becomes
					// /sdcard/DCIM/Camera, while a path without that text passes through
					// unchanged.
					arquivo = arquivo.replace("/storage/emulated/0", "/sdcard"); 
					
				}	
				
				EditText txtDirImagens = (EditText) findViewById(R.id.txtDirImagens);
				txtDirImagens.setText(arquivo);
			}
		}
	}

	// cria layout na primeira execucao
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_image);
		
		helper = new ActivityHelper(this);
		firstText = (TextView) findViewById(R.id.texto1);
		secondText = (TextView) findViewById(R.id.texto2);
		// captura botao procurar e trata evento click
		Button btnProcurar = (Button) findViewById(R.id.btnProcurar);
		btnProcurar.setOnClickListener(new TabImageBrowseListener(this));

		// captura botao processar e trata evento click
		Button btnProcessarImagens = (Button) findViewById(R.id.btnProcessarImagens);
		btnProcessarImagens.setOnClickListener(new TabImageProcessListener(this));
		
		// pathView and logView respond to taps through their own listeners, which are also given
		// this activity.
		pathView = (TextView) findViewById(R.id.textoPath);
		pathView.setOnClickListener(new TabImagePathClickListener(this));
		
		logView = (TextView) findViewById(R.id.textoLog);
		logView.setOnClickListener(new TabImageLogClickListener(this));
		
	}

}
