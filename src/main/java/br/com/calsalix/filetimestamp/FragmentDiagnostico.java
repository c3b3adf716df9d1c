/*
 * Inflates the diagnostic layout, puts the processing message in textResult and hides the e-mail
 * button before it starts DiagnosticTask on the activity. The task is left to replace the text and
 * to reveal the button.
 */
package br.com.calsalix.filetimestamp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.calsalix.filetimestamppro.R;

/**
 * Screen that runs DiagnosticTask, as Diagnostico does; the finished report shows the button that
 * sends it by e-mail.
 */
public class FragmentDiagnostico extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_diagnostico, container, false);

        ((TextView) rootView.findViewById(R.id.textResult)).setText(R.string.processando);

        View btnEnviarEmail = rootView.findViewById(R.id.btnEnviarEmail);
        // INVISIBLE keeps the button's space in the layout, so revealing it later does not shift
        // the other views.
        btnEnviarEmail.setVisibility(View.INVISIBLE);
        btnEnviarEmail.setOnClickListener(new EmailButtonListener(getActivity()));

        new DiagnosticTask(getActivity()).execute("");
        return rootView;
    }
}
