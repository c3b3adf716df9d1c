package br.com.calsalix.filetimestamp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.calsalix.files.ActivityHelper;
import br.com.calsalix.filetimestamppro.R;
import br.com.calsalix.pogfiledialog.FileDialog;

/**
 * Screen that picks a source directory and passes it to TimestampTask, recursing when
 * chkSalvarRecursivo is checked.
 */
public class FragmentSave extends Fragment {

    private ActivityHelper uiHelper;
    private View rootView;

    // Texto que exibe o DIR selecionado
    private TextView pathText;

    private TextView firstText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_save, container, false);

        uiHelper = new ActivityHelper(getActivity());

        firstText = rootView.findViewById(R.id.texto1);

        CardView cardView = rootView.findViewById(R.id.cardImagens0);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDescription();
            }

        });

        ImageView button = rootView.findViewById(R.id.imageViewExpand);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDescription();
            }
        });

        // #1 - Procurar
        final Button btnBrowse = rootView.findViewById(R.id.btnProcurar);
        btnBrowse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CardView cardView = rootView.findViewById(R.id.cardImagens2);

                pathText.setText(" ");

                firstText.setVisibility(View.INVISIBLE);
                cardView.setVisibility(View.INVISIBLE);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                boolean useaddlext = prefs.getBoolean("chkHidden", false);

                final Intent chooseDirFileIntent = new Intent(getActivity(), FileDialog.class);

                chooseDirFileIntent.putExtra(FileDialog.CAN_SELECT_DIR, true);
                chooseDirFileIntent.putExtra(FileDialog.CAN_SELECT_FILE, false);
                chooseDirFileIntent.putExtra(FileDialog.SHOW_HIDDEN, useaddlext);
                // Plain FileDialog.REQUEST_CODE, with no offset. onActivityResult here matches exactly
                // this value, and FragmentLoad uses +1 and +2, so the codes do not collide.
                startActivityForResult(chooseDirFileIntent, FileDialog.REQUEST_CODE);
            }
        });

        // #2 - Salvar
        final Button btnSalvar = rootView.findViewById(R.id.btnSalvar);
        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView caminhoTexto = rootView.findViewById(R.id.textoPath);
                CheckBox rec = rootView.findViewById(R.id.chkSalvarRecursivo);

                // textoPath is the same view as pathText. It is cleared before each save starts.
                caminhoTexto.setText("");

                EditText path = rootView.findViewById(R.id.txtDirOrigem);
                String diretorio = path.getText().toString();

                // No root or touch-type check runs here. Touch type is fixed at 1, the file name
                // is empty, and the recursive flag is read at click time.
                TimestampTask task = new TimestampTask(null, getActivity(), getContext(), diretorio, "", false, 1, 0, rec.isChecked());
                task.execute("");
            }
        });

        // Assigned after btnBrowse's listener is built. That listener reads pathText only on
        // click, after this method has returned.
        pathText = rootView.findViewById(R.id.textoPath);
        pathText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiHelper.showText(pathText.getText().toString());
            }
        });

        return rootView;
    }

    /**
     * Flips item_description between GONE and VISIBLE and swaps the arrow icon. Any state other
     * than GONE counts as shown. Views are looked up through getActivity(), not rootView.
     */
    public void toggleDescription() {
        // Busca a view TextView e ImageView
        TextView textHide = getActivity().findViewById(R.id.item_description);
        // ImageView que irá expandir
        ImageView btn = getActivity().findViewById(R.id.imageViewExpand);
        // Verifica se o TextView está oculto
        if (textHide.getVisibility() == View.GONE) {
            // Torna a view visível
            textHide.setVisibility(View.VISIBLE);
            // Muda a seta para cima ao clicar
            btn.setImageResource(R.drawable.ic_expand_less_black_24dp);
        } else {
            // Torna a view oculta
            textHide.setVisibility(View.GONE);
            // Muda a seta para baixo
            btn.setImageResource(R.drawable.ic_expand_more_black_24dp);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matching the request code
        if (requestCode == FileDialog.REQUEST_CODE) {
            // Getting the file Url in the data, it is generated in the FileDialog
            if (resultCode == android.app.Activity.RESULT_OK) {
                String path = data.getStringExtra(FileDialog.RESULT_PATH);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                boolean useSdcard = prefs.getBoolean("chkSdcard", false);

                // Every occurrence is rewritten, e.g. "/storage/emulated/0/Download" becomes
                // "/sdcard/Download".
                if (useSdcard)
                    path = path.replace("/storage/emulated/0", "/sdcard");
                // Setting the text field of the main view with the data we got back from FileDialog
                EditText path2 = rootView.findViewById(R.id.txtDirOrigem);
                path2.setText(path);
            }
        }
    }

}
