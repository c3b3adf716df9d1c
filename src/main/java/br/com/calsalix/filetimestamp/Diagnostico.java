/*
 * Shows a diagnostic screen. It puts a processing message in the result text, starts
 * DiagnosticTask in the background on this activity, and hides the send-email button, whose clicks
 * go to EmailButtonListener.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.calsalix.filetimestamppro.R;

public class Diagnostico extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diagnostico);

		// exibir mensagem aguarde (Processando...)
		TextView textResult = (TextView) findViewById(R.id.textResult);
		// The lookup only works after setContentView, which is why the layout is set first.
		textResult.setText(R.string.processando);

		// executar tarefa (AsyncTask)
		new DiagnosticTask(this).execute("");

		// esconder botao mandar email
		Button btnEnviarEmail = (Button) findViewById(R.id.btnEnviarEmail);
		// INVISIBLE keeps the button's space in the layout, so showing it later does not shift
		// other views.
		btnEnviarEmail.setVisibility(View.INVISIBLE);

		// tratar evento enviar email
		btnEnviarEmail.setOnClickListener(new EmailButtonListener(this));

	}
}
