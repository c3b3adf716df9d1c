/*
 * Sets a single file's timestamp to a chosen date through a root shell command built by UtilLocal,
 * then checks the file's lastModified once a second for up to 20 rounds to see whether the change
 * took. onPreExecute shows a progress dialog the user cannot cancel. doInBackground runs the
 * command, turns its output into a title and text resource pair, and may run it again with a
 * corrected date. onProgressUpdate changes the dialog message based on flags set by the worker
 * thread, and onPostExecute shows the result alert and puts the file's current time on
 * btnVerificar. The worker and the UI callbacks share iRound, iTitulo, iTexto and the message
 * flags.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Button;

import br.com.calsalix.pogutil.Util;
import br.com.calsalix.pogutilroot.Root;

import java.io.File;
import java.util.Date;
import java.util.List;

public class FragmentFileAsyncTask extends AsyncTask<String,Integer,String>{
	
	private MyLog log;
	private Root root;
	private Util util;
	private UtilLocal utilLocal;
	
	private Date data;
	private String[] sData;
	private String sFileName;

	private Activity act;
	private int tipo;//Apenas um tipo, a vista contendo somente tipo único
	
	private ProgressDialog progressDialog;
	private int iCount = 0;
	private long dif;
	/**
	 * doInBackground sets these message flags to true just before publishProgress, and
	 * onProgressUpdate sets each one back to false, so each flag shows its message once per
	 * publish.
	 */
	private boolean bExibirMensagemValidando = false;
	private boolean bExibirMensagemRevalidando = false;
	
	private boolean bExibirMensagemReprocessando = false;
	private int iRound = 0;
	
	private int iTitulo;
	private int iTexto;
	
    public FragmentFileAsyncTask(Activity activity, Date dataP, int tipoP, String sFileNameP, UtilLocal utilLocalP) {
        this.act = activity;
        this.data = dataP;
        this.tipo = tipoP;
        this.sFileName = sFileNameP;

        util = new Util(act);
        root = new Root();
        log = new MyLog(act);
        
        utilLocal = utilLocalP;
        
        sData = new String[utilLocal.getiQtdeTipos()];
        sData = utilLocal.getsData();
    }
	
    @Override
    protected void onPreExecute() {
    	super.onPreExecute();
    	progressDialog = new ProgressDialog(act);
    	progressDialog.setTitle(act.getString(R.string.processando));
    	progressDialog.setMessage(act.getString(R.string.processando));
    	progressDialog.setCancelable(false);
    	progressDialog.show();
    }

    @Override
    protected String doInBackground(String... aurl) {
    
    	boolean bRefazer = false;
    	boolean bMesmaData = false;
    	Date dataNova = null;

		log.debug("\n\nProcessando arquivo único:\n"+sFileName);

		File f = new File(sFileName);
		// Only the first ten characters of the two formatted dates are compared. If the file
		// already has the target value, a successful touch cannot be told apart from no change, so
		// the polling loop waits until the last round.
		if (util.formatDataOS(new Date(f.lastModified())).substring(0,10).equals(util.formatDataOS(data).substring(0,10))){
			bMesmaData = true;
		}
		
		// The command runs through su, so the output lines returned decide the alert: an error
		// line leaves the title as atencao, and a clean run switches it to sucesso.
		List<String> ret = root.run("su", new String[]{utilLocal.montaComando(data,tipo,sFileName)}, true);
		
		boolean bFez = true;
		iTitulo = R.string.atencao;
    	// Every output line is checked, and a later matching line overwrites iTexto set by an
    	// earlier one.
    	for (String line : ret) {//Parse de exceção
			log.debug(line);

			if (line.contains("touch: not found")|line.contains("unknown option")){
				bFez = false;
				iTexto = R.string.msg_no_busybox;
			}

			if (line.contains("Process Error in shell")){
				bFez = false;
				iTexto = R.string.msg_erro_255;
			}			
		}
    	if (bFez){
    		iTitulo = R.string.sucesso;
    		iTexto = R.string.msg_data_ajustada;
    	}

		
		log.debug("Iniciando contagem para ver se atualizou corretamente");

		// Polls for up to 20 rounds with a one-second sleep each; i also feeds the dialog's round
		// counter.
		for (int i=0;i<20;i++){

			iRound = i;
			bExibirMensagemValidando = true;
			publishProgress(i);
			
			// Com a data original igual à desejada, só compara na última rodada
			if (!bMesmaData||(bMesmaData&&i==19)){

					log.debug("Round "+String.valueOf(i+" - " + util.formatDataOS(new Date(f.lastModified()))+" - Desejada: " + util.formatDataOS(data)+" -- Comparação: "+util.formatDataOS(new Date(f.lastModified())).substring(0,10)+" e "+util.formatDataOS(data).substring(0,10)+" "+String.valueOf(f.lastModified())+" "+ data.getTime()));
					
					
					if (util.formatDataOS(new Date(f.lastModified())).substring(0,10).equals(util.formatDataOS(data).substring(0,10))){
						
						log.debug("Igual " + String.valueOf(i)+" - " + util.formatDataOS(new Date(f.lastModified()))+" - Desejada: " + util.formatDataOS(data)
								+" -- Comparação: "+util.formatDataOS(new Date(f.lastModified())).substring(0,10)+" e "+util.formatDataOS(data).substring(0,10)
								);
						
						// Measures the offset the system applied and subtracts it from the
						// requested time. Example: if lastModified comes back 10,800,000 ms (3 h)
						// after data, dataNova becomes data minus 3 h, so running touch again with
						// dataNova should land on data.
						long lDif = f.lastModified() - data.getTime();
						dataNova = new Date(data.getTime()-lDif);
	
						log.debug("Diferença: "+String.valueOf(lDif));
						
						if (lDif!=0){
							// 86400000 ms is one day. A retry happens only for a nonzero offset
							// smaller than a day in either direction.
							if (lDif<86400000&&lDif>-86400000){
								log.debug("Nova data a ser utilizada: "+util.formatDataOS(dataNova));
								bRefazer = true;
							}else{
								log.debug("Não vai refazer pois a diferença é maior que 1 dia");
							}
						}
						
						// Setting i to 21 makes the loop condition fail after this round's sleep,
						// which ends the polling.
						i = 21;//força parar
					}
			}else{
				log.debug("Round "+String.valueOf(i)+" - Data selecionada é igual à original. Vai esperar até o fim");
			}
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				log.exception(e);
			}
		}
		// The reprocessing message is published even when no retry follows.
		bExibirMensagemReprocessando = true;
		publishProgress(1);

		if (bRefazer){
			
			//Refaz a operação para ver se gera a mesma diferença
			log.debug("Refazendo devido diferença");
			
			// The retry uses dataNova and is parsed the same way, so its outcome replaces the
			// alert text from the first run.
			ret = root.run("su", new String[]{utilLocal.montaComando(dataNova,tipo,sFileName)}, true);
	    	
			bFez = true;
			iTitulo = R.string.atencao;
	    	for (String line : ret) {//Parse de exceção
				log.debug(line);

				if (line.contains("touch: not found")|line.contains("unknown option")){
					bFez = false;
					iTexto = R.string.msg_no_busybox;
				}

				if (line.contains("Process Error in shell")){
					bFez = false;
					iTexto = R.string.msg_erro_255;
				}			
			}
	    	if (bFez){
	    		iTitulo = R.string.sucesso;
	    		iTexto = R.string.msg_data_ajustada;
	    	}

			log.debug("Reiniciando contagem para ver se atualizou corretamente.");

			File f1 = new File(sFileName);


			for (int i=0;i<20;i++){

				iRound = i; 
				bExibirMensagemRevalidando = true;
				publishProgress(i);

				log.debug("Round "+String.valueOf(i+" - " + util.formatDataOS(new Date(f1.lastModified()))+" - Desejada: " + util.formatDataOS(data)));

				// Unlike the first loop, this one compares the full formatted strings against the
				// original data, not just the first ten characters.
				if (util.formatDataOS(new Date(f1.lastModified())).equals(util.formatDataOS(data))){
					log.debug("Igual " + String.valueOf(i)+" - " + util.formatDataOS(new Date(f1.lastModified()))+" - Desejada: " + util.formatDataOS(data));
					i = 21;
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					log.exception(e);
				}
			}
		}
		// The return value is ignored, because onPostExecute reads only the shared fields and the
		// file.
		return null;
		
    }

    @Override
    protected void onPostExecute(String sParam) {
		
    	Button btnVerificar = (Button)act.findViewById(R.id.btnVerificar);
    
    	// The alert shows whatever title and text the last parsed command output left behind.
    	util.alert(iTitulo, act.getString(iTexto));
    	
		File f = new File(sFileName);
		// The button shows the file's actual lastModified read now, not the requested date.
		btnVerificar.setText(util.formatDataOS(new Date(f.lastModified())));
		
		btnVerificar.setEnabled(true);
		progressDialog.dismiss();
    }

	@Override
	protected void onProgressUpdate(final Integer... progress) {
		super.onProgressUpdate(progress);
		// onProgressUpdate already runs on the UI thread, so runOnUiThread runs this Runnable at
		// once. iRound is read when the Runnable runs, so the worker may have moved it on by then.
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				progressDialog.setProgress(progress[0]);

				if (bExibirMensagemValidando) {
					progressDialog.setMessage(act.getString(R.string.validando)+" ("+String.valueOf(iRound)+"/"+20+")");
					bExibirMensagemValidando = false;
				}

				if (bExibirMensagemReprocessando) {
					progressDialog.setMessage(act.getString(R.string.reprocessando));
					bExibirMensagemReprocessando = false;
				}
				
				if (bExibirMensagemRevalidando) {
					progressDialog.setMessage(act.getString(R.string.revalidando)+" ("+String.valueOf(iRound)+"/"+20+")");
					bExibirMensagemRevalidando = false;
				}
			}
		});

	}
	
}
