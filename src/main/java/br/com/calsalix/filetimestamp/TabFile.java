package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import br.com.calsalix.files.ActivityHelper;
import br.com.calsalix.filetimestamppro.R;
import br.com.calsalix.pogfiledialog.FileDialog;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class TabFile extends Activity {

	// variaveis auxiliares
	@SuppressWarnings("unused")
	ActivityHelper helper;
	Date dateTime;
	ActivityHelper preferences = new ActivityHelper(this);

	// variaveis auxiliares
	private ActivityHelper fileHelper = new ActivityHelper();
	/**
	 * Preference key for the parent folder of the last chosen file that exists, so the next browse
	 * starts there.
	 */
	private String dirKey = "dir_file";
	int offset = 0;

	// Exibe dialog datepicker
	final void showDateTimeDialog() {
		// Create the dialog
		final Dialog dateTimeDialog = new Dialog(this);

		final RelativeLayout dateTimeDialogView = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.date_time_dialog, null);
		final DateTimePicker dateTimePicker = (DateTimePicker) dateTimeDialogView
				.findViewById(R.id.DateTimePicker);
		dateTimePicker.setIs24HourView(true); 

		// trata evento click no botao definir
		Button setDateTime = (Button) dateTimeDialogView
				.findViewById(R.id.SetDateTime);
		setDateTime
				.setOnClickListener(new DateTimeSetListener(this, dateTimePicker, dateTimeDialog));

		// trata evento click no botao cancelar
		Button cancelDialog = (Button) dateTimeDialogView
				.findViewById(R.id.CancelDialog);
		cancelDialog
				.setOnClickListener(new DateTimeCancelListener(this, dateTimeDialog));

		// atualiza valores do dateTimePicker
		Calendar calendar = Calendar.getInstance();
		// dateTime must be set before the dialog opens; a null value fails here.
		calendar.setTime(dateTime);
		// Calendar.MONTH is zero-based (January is 0) and is passed on unchanged.
		dateTimePicker.updateDate(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dateTimePicker.updateTime(calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE));

		dateTimePicker.setIs24HourView(true); 
		// Tell the dialog to use the date_time_dialog layout
		dateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dateTimeDialog.setContentView(dateTimeDialogView);

		// Display the dialog
		dateTimeDialog.show();
	}

	final void openFileDialog() {
		// Starts in the last saved folder, or at the external storage root if none was saved yet.
		String path = preferences.readPreference(dirKey, Environment.getExternalStorageDirectory().getPath());
		Intent intent = new Intent(this, FileDialog.class);
		intent.putExtra(FileDialog.CAN_SELECT_DIR, false); 
		intent.putExtra(FileDialog.CAN_SELECT_FILE, true); 
		intent.putExtra(FileDialog.START_PATH, path);
		startActivityForResult(intent, FileDialog.REQUEST_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FileDialog.REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				String arquivo = data.getStringExtra(FileDialog.RESULT_PATH);
				
				// verifica se o arquivo existe
				if (preferences.exists(arquivo)){
					File fileDest = new File(arquivo);
					preferences.saveString(dirKey, fileDest.getParent()); 
				}
				// se a opcao chkSdcard estiver ativa, troca /storage/emulated/0 por /sdcard
				boolean chkSdcard = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("chkSdcard", false);
				if (chkSdcard){
					// Only the shown path is rewritten, e.g. /storage/emulated/0/DCIM/a.jpg
					// becomes /sdcard/DCIM/a.jpg; the saved folder keeps the original form.
					arquivo = arquivo.replace("/storage/emulated/0", "/sdcard"); 
					
				}			
				EditText txtFile = (EditText) findViewById(R.id.txtFile);
				txtFile.setText(arquivo);
			}
		}
	}

	// cria layout na primeira execucao
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_file);
		helper = new ActivityHelper(this);

		// captura botao procurar e trata evento click
		Button btnProcurar = (Button) findViewById(R.id.btnProcurar);
		btnProcurar.setOnClickListener(new TabFileBrowseListener(this));

		// captura botao verificar e trata evento click
		Button btnVerificar = (Button) findViewById(R.id.btnVerificar);
		btnVerificar.setOnClickListener(new TabFileVerifyListener(this));

		// captura botao salvar para desativa-lo
		Button btnSalvar = (Button) findViewById(R.id.btnSalvar);
		// Save starts disabled; its listener is attached anyway and receives the button itself.
		btnSalvar.setEnabled(false);

		// trata evento click no botao salvar
		btnSalvar.setOnClickListener(new TabFileSaveListener(this, btnSalvar));

	}

}
