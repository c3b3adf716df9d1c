package br.com.calsalix.filetimestamp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.calsalix.filetimestamppro.R;

/**
 * Screen that runs DiagnosticTask, as Diagnostico does; the finished report shows the button that
 * sends it by e-mail.
 */
public class FragmentDiagnostico extends android.support.v4.app.i {

    @Override
    public View a(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_diagnostico, container, false);

        ((TextView) rootView.findViewById(R.id.textResult)).setText(R.string.processando);

        View btnEnviarEmail = rootView.findViewById(R.id.btnEnviarEmail);
        btnEnviarEmail.setVisibility(View.INVISIBLE);
        btnEnviarEmail.setOnClickListener(new EmailButtonListener(g()));

        new DiagnosticTask(g()).execute("");
        return rootView;
    }
}
