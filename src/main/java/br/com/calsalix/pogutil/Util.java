package br.com.calsalix.pogutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class Util {

	// Login de teste
	private static final String ADMOB_DEVICE_TEST1 = "YOUR_TEST_DEVICE_ID_1";

	// Login de teste do Samsung Galaxy Tab
	private static final String ADMOB_DEVICE_TEST2 = "YOUR_TEST_DEVICE_ID_2";

	private static final String ADMOB_DEVICE_TEST3 = "YOUR_TEST_DEVICE_ID_3";
	private static final String ADMOB_DEVICE_TEST4 = "YOUR_TEST_DEVICE_ID_4";

	// IDs criados no Admob
	public static final String ADMOB_ID_BANNER_RESTA1 = "YOUR_ADMOB_BANNER_RESTA1_ID";
	public static final String ADMOB_ID_BANNER_FILETIMESTAMP = "YOUR_ADMOB_BANNER_FILETIMESTAMP_ID";
	public static final String ADMOB_ID_BANNER_ROOT_VERIFY = "YOUR_ADMOB_BANNER_ROOT_VERIFY_ID";

	public static final String ADMOB_ID_TELA_CHEIA_FILETIMESTAMP = "YOUR_ADMOB_TELA_CHEIA_FILETIMESTAMP_ID";
	public static final String ADMOB_ID_TELA_CHEIA_RESTA1 = "YOUR_ADMOB_TELA_CHEIA_RESTA1_ID";

	private Activity act = null;
	/**
	 * Tag usada pelo Log de Erros
	 */
	private String TAG = "POG - Util";
	private String sMsgErro = "";
	private boolean bStatus = true;
	private String sChaveGlobal;

	public Util() {
		act = null;
	}

	public Util(Activity activity) {
		act = activity;
	}

	/**
	 * getMsgErro - Devolve a ultima mensagem gerada pelas funcoes
	 */
	public String getMsgErro() {
		return sMsgErro;

	}

	/**
	 * getStatus - Devolve o status da executacao das funcoes
	 * 
	 * @return boolean
	 */
	public boolean getStatus() {
		return bStatus;
	}

	/**
	 * stringToDate - Formata um string de acordo com uma mascara
	 * 
	 * @param sData
	 * @param sMascara
	 * @param sIdioma - "PT" ou "EN"
	 * @return Date
	 */
	public Date stringToDate(String sData, String sMascara, String sIdioma) {
		Date date = null;
		Locale local;
		// Any value other than exactly "EN" selects pt-BR, so "en" or "" fall back to Portuguese.
		// A null sIdioma throws before any parsing.
		if (sIdioma.equals("EN")) {
			local = new Locale("en", "US");
		} else {
			local = new Locale("pt", "BR");
		}
		SimpleDateFormat formatador = new SimpleDateFormat(sMascara, local);
		try {
			// SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
			// failing. A ParseException is only printed, and the method returns null, which
			// callers must check.
			date = formatador.parse(sData);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * stringToDate - Formata um string de acordo com uma mascara
	 * 
	 * @param sData
	 * @param sMascara
	 * @return Date
	 */
	public Date stringToDate(String sData, String sMascara) {
		Date date = null;
		// Without a Locale, the device's default locale decides how month and day names in
		// sMascara are parsed.
		SimpleDateFormat formatador = new SimpleDateFormat(sMascara);
		try {
			date = formatador.parse(sData);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * formatData - Formata uma data. As mascaras suportadas sao: PT-BR:
	 * dd/MM/yyyy HH:mm:ss. EN-US: MM/dd/yyyy HH:mm:ss.
	 * 
	 * @param Date
	 *            data - Data a ser formatada
	 * @param String
	 *            sIdioma - "PT" ou "EN"
	 * @return String - A data como string
	 */
	public String formatData(Date data, String sIdioma) {
		String dataHoraConfig;
		Locale local;
		// Both patterns use a 24-hour clock and the default time zone. Day 5 of month 3 comes out
		// as "03/05/..." for "EN" and "05/03/..." for anything else.
		if (sIdioma.equals("EN")) {
			local = new Locale("en", "US");
			dataHoraConfig = "MM/dd/yyyy HH:mm:ss";
		} else {
			local = new Locale("pt", "BR");
			dataHoraConfig = "dd/MM/yyyy HH:mm:ss";
		}
		SimpleDateFormat formatador = new SimpleDateFormat(dataHoraConfig,
				local);
		String dataFormatada = formatador.format(data);
		return dataFormatada;
	}

	/**
	 * formatData - Formata uma data com a mascara MM/dd/yyyy HH:mm:ss.
	 * 
	 * @param Date
	 *            data - Data a ser formatada
	 * @return String - A data como string
	 */
	public String formatData(Date data) {
		String dataHoraConfig;

		dataHoraConfig = "MM/dd/yyyy HH:mm:ss";

		// Uses the device's default locale, so the textual fields in the pattern follow the
		// phone's language.
		SimpleDateFormat formatador = new SimpleDateFormat(dataHoraConfig);
		String dataFormatada = formatador.format(data);
		return dataFormatada;
	}

	/**
	 * formatDataByMasc - Formata uma data de acordo com uma mascara.
	 * 
	 * @param Date
	 *            data - Data a ser formatada
	 * @param String
	 *            sMascara
	 * @return String - A data como string
	 */
	public String formatDataByMasc(Date data, String sMascara) {
		String dataHoraConfig;

		dataHoraConfig = sMascara;

		// sMascara goes straight to SimpleDateFormat, so an invalid pattern throws
		// IllegalArgumentException to the caller.
		SimpleDateFormat formatador = new SimpleDateFormat(dataHoraConfig);
		String dataFormatada = formatador.format(data);
		return dataFormatada;
	}

	/**
	 * formatDataByMasc2 - Formata uma data de acordo com uma mascara, usando
	 * o idioma PT-BR.
	 * 
	 * @param Date
	 *            data - Data a ser formatada
	 * @param String
	 *            sMascara
	 * @return String - A data como string
	 */
	public String formatDataByMasc2(Date data, String sMascara) {
		String dataHoraConfig;
		Locale local;

		dataHoraConfig = sMascara;
		// The pt-BR locale only affects textual fields such as MMM or EEE. Numeric patterns print
		// the same in any locale.
		local = new Locale("pt", "BR");
		SimpleDateFormat formatador = new SimpleDateFormat(dataHoraConfig,
				local);
		String dataFormatada = formatador.format(data);
		return dataFormatada;
	}

	/**
	 * formatDataOS - Formata uma data de acordo com a ordem dia/mes configurada
	 * no Android
	 * 
	 * @param Date
	 *            data - Data a ser formatada
	 * @return String - A data como string
	 */
	public String formatDataOS(Date data) {
		Format dateFormat;
		String dataHoraConfig;

		// Needs the Activity constructor, because the system date format is read through act.
		dateFormat = DateFormat.getDateFormat(act);

		// Mascara PT-BR
		if (((SimpleDateFormat) dateFormat).toLocalizedPattern().substring(0, 1)
				.toUpperCase().equals("D")) {
			dataHoraConfig = "dd/MM/yyyy HH:mm:ss";
			// Mascara EN-US
		} else {
			dataHoraConfig = "MM/dd/yyyy HH:mm:ss";
		}

		SimpleDateFormat formatador = new SimpleDateFormat(dataHoraConfig);
		String dataFormatada = formatador.format(data);
		return dataFormatada;
	}

	/*
	 * dataHoraAtualByMasc - Retorna a data/hora do sistema formatada de acordo
	 * com a mascara.
	 * 
	 * @param String sMascara
	 * 
	 * @return String - Data/hora do sistema formatada
	 */
	public String dataHoraAtualByMasc(String sMascara) {
		String dataHoraConfig;
		Locale local = new Locale("pt", "BR");

		dataHoraConfig = sMascara;

		SimpleDateFormat formatador = new SimpleDateFormat(dataHoraConfig,
				local);
		// Formats the current time in the default time zone with pt-BR names, so MMM yields
		// Portuguese month abbreviations.
		Date data = new Date();
		String dataFormatada = formatador.format(data);
		return dataFormatada;
	}

	/**
	 * dataHoraAtual - Retorna a data/hora do sistema formatada de acordo com o
	 * idioma informado.
	 * 
	 * @param String
	 *            sIdioma - "PT" ou "EN"
	 * @return String - Data/hora do sistema formatada
	 */
	public String dataHoraAtual(String sIdioma) {
		Date data = new Date();
		return formatData(data, sIdioma);
	}

	/*
	 * validaData_yyyymmddHHmmss - Valida uma data no formato yyyymmddHHmmss,
	 * maiores que 1970.
	 * 
	 * @param String sData - Data no formato yyyymmddHHmmss
	 * 
	 * @return False = A data informada nao pode ser usada
	 */
	public boolean validaData_yyyymmddHHmmss(String sData) {
		boolean bData = false;
		int iAno, iMes, iDia, iHora, iMinuto, iSegundo;
		try {
			// The length check runs first, so the fixed substring offsets below cannot go out of
			// range. A null sData throws inside the try and yields false.
			if (sData.length() != 14) {
				return bData;
			}
			iAno = Integer.parseInt(sData.substring(0, 4));
			iMes = Integer.parseInt(sData.substring(4, 6));
			iDia = Integer.parseInt(sData.substring(6, 8));
			iHora = Integer.parseInt(sData.substring(8, 10));
			iMinuto = Integer.parseInt(sData.substring(10, 12));
			iSegundo = Integer.parseInt(sData.substring(12, 14));
			// Allowed ranges are year 1970 to 2035, month 1 to 12, day 1 to the month's length,
			// hour 0 to 23, and minute and second 0 to 59. A month field of 13 or a non-numeric
			// field returns false.
			if ((iAno > 2035 | iAno < 1970) | (iMes > 12 | iMes < 1)
					| (iDia > new GregorianCalendar(iAno, iMes - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH) | iDia < 1) | (iHora > 23 | iHora < 0)
					| (iMinuto > 59 | iMinuto < 0) | (iSegundo > 59 | iSegundo < 0)) {
				return bData;
			}
		} catch (Exception e) {
			return bData;
		}
		return true;
	} // validaData_yyyymmddHHmmss

	/**
	 * Exibe um popup no aplicativo que estiver sendo executado.
	 * 
	 * @param iTitulo
	 * @param sTexto
	 **/
	public void alert(int iTitulo, String sTexto) {
		if (act != null) {
			// Resource ids can only be turned into text when an Activity was given. Without one,
			// the call only logs.
			alert(act.getString(iTitulo), sTexto);
		} else {
			Log.e(TAG, "O constructor nao recebeu Context. alert not found");
		}
	}

	/**
	 * Exibe um popup no aplicativo que estiver sendo executado.
	 * 
	 * @param iTitulo
	 * @param iTexto
	 **/
	public void alert(int iTitulo, int iTexto) {
		if (act != null) {
			alert(act.getString(iTitulo), act.getString(iTexto));
		} else {
			Log.e(TAG, "O constructor nao recebeu Context. alert not found");
		}
	}

	/**
	 * Exibe um popup no aplicativo que estiver sendo executado.
	 * 
	 * @param sTitulo
	 * @param sTexto
	 **/
	public void alert(String sTitulo, String sTexto) {
		if (act != null) {
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(act);
			dlgAlert.setMessage(sTexto);
			dlgAlert.setTitle(sTitulo);
			dlgAlert.setPositiveButton("OK", null);
			dlgAlert.setCancelable(true);
			// The dialog is cancelable and its OK button has no listener, so it just closes.
			dlgAlert.create().show();
		} else {
			Log.e(TAG, "O constructor nao recebeu Context. alert not found");
		}
	}

	/**
	 * Cria um popup no app com checkbox. Caso o checkbox esteja marcado, grava
	 * um parametro no Shared Preference. Caso o Shared Preference estiver
	 * marcado o alert nao apareca
	 * 
	 * @param sTitulo
	 * @param sTexto
	 * @param sTextoCheckBox
	 * @param sChave
	 **/
	public void alert_checkbox_pref(String sTitulo, String sTexto,
			String sTextoCheckBox, String sChave) {
		// The key is kept in a field that the checkbox listener reads when it fires. A later call
		// with another key therefore changes which preference an already open dialog writes.
		sChaveGlobal = sChave;
		// The dialog appears only while the stored flag for sChave is false or absent. Once it is
		// saved as true, later calls show nothing.
		if (!getBoolean_preferencia(sChaveGlobal, false)) {
			View checkBoxView = View.inflate(act, R.layout.pogutil_checkbox,
					null);
			CheckBox checkBox = (CheckBox) checkBoxView
					.findViewById(R.id.pogutil_checkbox);
			checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Writes on every toggle, so unchecking before pressing Ok stores false again.
					grava_preferencia(sChaveGlobal, isChecked);
				}
			});
			checkBox.setText(sTextoCheckBox);

			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setTitle(sTitulo);
			// Not cancelable, so the dialog can only be closed with Ok, after any checkbox change
			// is already saved.
			builder.setMessage(sTexto)
					.setCancelable(false)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Nada a fazer
						}
					}).setView(checkBoxView).show();
		}
	}

	/**
	 * mensagemToast - Exibe uma mensagem toast em tempo de execucao.
	 * 
	 * @param String
	 *            sTexto - Mensagem a ser exibida
	 * @param boolean
	 *            bLongo - Duracao (True=longa, False=curta)
	 */
	public void mensagemToast(String sTexto, boolean bLongo) {
		// Unlike alert, act is not checked here, so this needs the Activity constructor.
		if (bLongo) {
			Toast.makeText(act.getApplicationContext(), sTexto,
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(act.getApplicationContext(), sTexto,
					Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * arquivoExiste - Verifica se um arquivo existe.
	 * 
	 * @param String sFileName - Arquivo a ser verificado
	 * 
	 * @return boolean
	 */
	public boolean arquivoExiste(String sFileName) {
		File f = new File(sFileName);
		return f.exists();
	} // arquivoExiste

	/**
	 * dirFileCount - Devolve a quantidade de arquivos que um diretorio esta
	 * possui.
	 * 
	 * @param String
	 *            sDir
	 * @return int
	 */
	public int dirFileCount(String sDir) {
		int iCont = 0;
		File diretorio = new File(sDir);
		File[] fList = diretorio.listFiles();
		// listFiles devolve null se o diretorio nao existir
		if (fList == null) {
			return iCont;
		}
		for (int i = 0; i < fList.length; i++) {
			// Only regular files are counted. Subdirectories are neither counted nor entered.
			if (fList[i].isFile()) {
				iCont++;
			}
		}
		return iCont;
	} // dirFileCount

	/**
	 * fileLineCount - Devolve o número de linhas de um arquivo texto. Nao tem
	 * limite de linhas
	 * 
	 * @param sFileName
	 * @return int
	 * 
	 */
	public int fileLineCount(String sFileName) {
		int cont;
		cont = 0;
		BufferedReader fileDados;
		try {
			fileDados = new BufferedReader(new FileReader(sFileName));
			do {
				// Counting stops as soon as the reader reports not ready. An empty or missing file
				// gives 0, with the exception only printed.
				if (!fileDados.ready()) {
					break;
				}
				fileDados.readLine();
				cont++;
			} while (true);
			fileDados.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cont;
	} // fileLineCount

	/*
	 * verificarSD - Verifica se o SD do Android esta montado e pronto para uso.
	 * 
	 * @return boolean
	 */
	public boolean verificarSD() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	} // verificarSD

	/**
	 * Chama um aplicativo Android para exibir um arquivo texto.
	 * 
	 * @param sFileName
	 *            - Arquivo a ser exibido e seu path
	 **/
	public void abreArqTexto(String sFileName) {
		Intent it = new Intent();
		it.setAction(android.content.Intent.ACTION_VIEW);
		it.setDataAndType(Uri.fromFile(new File(sFileName)), "text/plain");
		try {
			act.startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
			alert(R.string.atencao, R.string.msg_aplicativo_nao_encontrado);
		}
	} // abreArqTexto

	/**
	 * Grava um arquivo texto (sobrescreve o arquivo) no SD do celular.
	 * 
	 * @return boolean - Operacao realizada com sucesso
	 * @param sFileName
	 *            - Arquivo a ser gravado e seu path
	 * @param sTexto
	 *            - Texto a ser gravado no arquivo
	 **/
	public boolean writeFile_SD(String sFileName, String sTexto) {
		FileOutputStream out; // para escrita no arquivo
		File f;
		bStatus = false;

		if (verificarSD()) {
			try {
				// sFileName is resolved under the app's external files directory, not used as an
				// absolute path.
				f = new File(act.getExternalFilesDir(null), sFileName);
				out = new FileOutputStream(f);
				// getBytes encodes with the platform default charset.
				out.write(sTexto.getBytes());
				out.flush();
				out.close();
				bStatus = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// FileNotFoundException is also thrown when the file cannot be created or opened.
				// All such cases get this message.
				sMsgErro = "Arquivo nao existe";
			} catch (IOException e) {
				e.printStackTrace();
				sMsgErro = e.getMessage();
			} catch (Exception e) {
				e.printStackTrace();
				sMsgErro = e.getMessage();
			}
		} else {
			sMsgErro = "SD nao disponivel";
		}
		return bStatus;
	} // writeFile_SD

	/**
	 * Grava um arquivo texto no SD do celular.
	 * 
	 * @return boolean - Operacao realizada com sucesso
	 * @param sFileName
	 *            - Arquivo a ser gravado e seu path
	 * @param sTexto
	 *            - Texto a ser gravado no arquivo
	 * @param sobrescrever
	 *            - true acrescenta o texto ao final do arquivo
	 **/
	public boolean writeFile_SD(String sFileName, String sTexto,
			boolean sobrescrever) {
		BufferedWriter out;
		File f;
		bStatus = false;

		if (verificarSD()) {
			try {
				f = new File(act.getExternalFilesDir(null), sFileName);
				// The flag is passed as FileWriter's append argument: true appends, and false
				// truncates the file first.
				out = new BufferedWriter(new FileWriter(f, sobrescrever));
				out.write(sTexto);
				out.flush();
				out.close();
				bStatus = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				sMsgErro = "Arquivo nao existe";
			} catch (IOException e) {
				e.printStackTrace();
				sMsgErro = e.getMessage();
			} catch (Exception e) {
				e.printStackTrace();
				sMsgErro = e.getMessage();
			}
		} else {
			sMsgErro = "SD nao disponivel";
		}
		return bStatus;
	} // writeFile_SD

	/**
	 * Grava um arquivo texto (sobrescreve o arquivo) no path informado.
	 * 
	 * @return boolean - Operacao realizada com sucesso
	 * @param sFileName
	 *            - Arquivo a ser gravado e seu path
	 * @param sTexto
	 *            - Texto a ser gravado no arquivo
	 **/
	public boolean writeFile(String sFileName, String sTexto) {
		FileOutputStream out; // para escrita no arquivo
		File f;
		bStatus = false;
		try {
			// The path is used as given, with no external storage check.
			f = new File(sFileName);
			out = new FileOutputStream(f);
			out.write(sTexto.getBytes());
			out.flush();
			out.close();
			bStatus = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			sMsgErro = "Arquivo nao existe";
		} catch (IOException e) {
			e.printStackTrace();
			sMsgErro = e.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			sMsgErro = e.getMessage();
		}
		return bStatus;
	} // writeFile

	/**
	 * Lê um arquivo texto e passar cada linha para um string array. Nao tem
	 * limite de linhas
	 * 
	 * @return String[]
	 * @param sFileName
	 *            - Arquivo a ser lido e seu path
	 **/
	public String[] readFileByLine(String sFileName) {
		String[] sLinhas;
		try {
			if (arquivoExiste(sFileName)) {
				// The array is sized by a first read pass, then filled by a second. An empty file
				// gives a zero-length array. If the two passes see different line counts, the
				// resulting exception is caught and null is returned with sMsgErro set.
				sLinhas = new String[fileLineCount(sFileName)];
				BufferedReader file = new BufferedReader(new FileReader(
						sFileName));
				int iCont = 0;
				while (file.ready()) {
					sLinhas[iCont++] = file.readLine();
				}
				file.close();
				return sLinhas;
			} else {
				sMsgErro = "Arquivo nao existe";
				return null;
			}
		} catch (Exception e) {
			sMsgErro = e.getMessage();
			return null;
		}
	} // readFileByLine

	public boolean isInteger(String sNumero) {
		boolean isInt = false;
		// An empty string returns false. Only digit characters pass, so "-5" and "1.0" are false.
		// Length is not limited, so a value beyond int range can still return true.
		if (sNumero.length() != 0) {
			for (int i = 0; i < sNumero.length(); i++) {
				if (!Character.isDigit(sNumero.charAt(i))) {
					return isInt;
				}
			}
			isInt = true;
		}
		return isInt;
	}

	public boolean isHexa(String sHexa) {
		boolean bStatus = false;
		String sDigitos = "0123456789ABCDEFabcdef";
		// The length must be even, so "abc" is false and "0aFF" is true. An empty string passes,
		// because its length is even and the loop never runs.
		if ((sHexa.length() % 2) == 0) {
			for (int x = 0; x < sHexa.length(); x++) {
				if (sDigitos.indexOf(sHexa.substring(x, x + 1)) < 0) {
					return bStatus;
				}
			}
			bStatus = true;
		}
		return bStatus;
	}

	public String[] StringListToStringArray(List<String> lista) {
		String[] array = new String[lista.size()];
		// toArray fills the presized array and returns it in list order.
		array = lista.toArray(array);
		return array;
	}

	// Ainda nao implementada: sempre devolve false
	public boolean verificaAcentos(String sTexto) {
		return false;
	}

	/*
	 * ----------------------------------------------------------------------------
	 * Funcoes para preferencia
	 * ----------------------------------------------------------------------------
	 */

	/**
	 * grava_preferencia - Grava uma preferencia (chave).
	 * 
	 * @param sChave
	 * @param sValor
	 */
	public void grava_preferencia(String sChave, String sValor) {
		// Every preference helper uses the private file "pog". commit writes synchronously, and
		// its result is not checked.
		SharedPreferences sharedpreferences = act.getSharedPreferences(
				"pog", Context.MODE_PRIVATE);
		Editor editor = sharedpreferences.edit();
		editor.putString(sChave, sValor);
		editor.commit(); // salva
	} // grava_preferencia

	/**
	 * grava_preferencia - Grava uma preferencia (chave).
	 * 
	 * @param sChave
	 * @param bValor
	 */
	public void grava_preferencia(String sChave, boolean bValor) {

		SharedPreferences sharedpreferences = act.getSharedPreferences(
				"pog", Context.MODE_PRIVATE);
		Editor editor = sharedpreferences.edit();
		editor.putBoolean(sChave, bValor);
		editor.commit(); // salva
	} // grava_preferencia

	/**
	 * grava_preferencia - Grava uma preferencia (chave).
	 * 
	 * @param sChave
	 * @param iValor
	 */
	public void grava_preferencia(String sChave, int iValor) {
		SharedPreferences sharedpreferences = act.getSharedPreferences(
				"pog", Context.MODE_PRIVATE);
		Editor editor = sharedpreferences.edit();
		editor.putInt(sChave, iValor);
		editor.commit(); // salva
	} // grava_preferencia

	/**
	 * grava_preferencia - Grava uma preferencia (chave).
	 * 
	 * @param sChave
	 * @param lValor
	 */
	public void grava_preferencia(String sChave, long lValor) {
		SharedPreferences sharedpreferences = act.getSharedPreferences(
				"pog", Context.MODE_PRIVATE);
		Editor editor = sharedpreferences.edit();
		editor.putLong(sChave, lValor);
		editor.commit(); // salva
	} // grava_preferencia

	/**
	 * getString_preferencia - Devolve o valor de uma preferencia (chave)
	 *
	 * @param sChave
	 * @param sDefault
	 * @return String
	 */
	public String getString_preferencia(String sChave, String sDefault) {
		SharedPreferences prefs = act.getSharedPreferences(
				"pog", Context.MODE_PRIVATE);
		return prefs.getString(sChave, sDefault);
	} // getString_preferencia

	/**
	 * getInteger_preferencia - Devolve o valor de uma preferencia (chave)
	 *
	 * @param sChave
	 * @param iDefault
	 * @return int
	 */
	public int getInteger_preferencia(String sChave, int iDefault) {
		SharedPreferences prefs = act.getSharedPreferences(
				"pog", Context.MODE_PRIVATE);
		return prefs.getInt(sChave, iDefault);
	} // getInteger_preferencia

	/**
	 * getLong_preferencia - Devolve o valor de uma preferencia (chave)
	 * 
	 * @param sChave
	 * @param lDefault
	 * @return long
	 */
	public long getLong_preferencia(String sChave, long lDefault) {
		SharedPreferences prefs = act.getSharedPreferences(
				"pog", Context.MODE_PRIVATE);
		return prefs.getLong(sChave, lDefault);
	} // getLong_preferencia

	/**
	 * getBoolean_preferencia - Devolve o valor de uma preferencia (chave)
	 * 
	 * @param sChave
	 * @param bDefault
	 * @return boolean
	 */
	public boolean getBoolean_preferencia(String sChave, boolean bDefault) {
		SharedPreferences prefs = act.getSharedPreferences(
				"pog", Context.MODE_PRIVATE);
		return prefs.getBoolean(sChave, bDefault);
	} // getBoolean_preferencia

	public void avaliarApp() {
		final String appPackageName = act.getPackageName();
		// Tries the store app's market scheme first. The catch below only opens the web page when
		// no activity handles that URI.
		Uri uri = Uri.parse("market://details?id=" + appPackageName);
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		// NO_HISTORY keeps the store page out of the back stack. NEW_DOCUMENT with MULTIPLE_TASK
		// opens it as a separate task.
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
				| Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		try {
			act.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			act.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://play.google.com/store/apps/details?id="
							+ act.getPackageName())));
		}
	}

	public boolean isDebug() {
		// Reads the default preferences, not the "pog" file, so grava_preferencia cannot set
		// chkDebug.
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(act);
		return sp.getBoolean("chkDebug", false);
	}
} // Fim Util
