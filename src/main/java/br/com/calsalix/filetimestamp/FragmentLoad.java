/*
 * Lets the user pick a target directory and an .fts file through FileDialog, then checks root
 * access, the touch type, and that both paths exist before handing them to a TimestampTask. Each
 * browse button clears the output texts and hides the result cards before opening the picker. The
 * picked path returns in onActivityResult and is written into the EditText that the load button
 * later reads. onCreateView must run first, because the click listeners and onActivityResult all
 * look up views through rootView.
 */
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.calsalix.files.ActivityHelper;
import br.com.calsalix.filetimestamppro.R;
import br.com.calsalix.pogfiledialog.FileDialog;
import br.com.calsalix.shell.ShellCommand;

import java.io.File;
import java.util.ArrayList;

/**
 * Screen that picks a target directory and an .fts file and passes both to TimestampTask. Both
 * picker results come back through onActivityResult, told apart by request code.
 */
public class FragmentLoad extends Fragment {

    // Gerenciador de TouchTester
    private TouchTester rootChecker;

    private ShellCommand utilities = new ShellCommand();

    private ActivityHelper uiHelper;

    private TextView pathText;
    private TextView logText;

    /**
     * Set in onCreateView and used by every listener and by onActivityResult to find views, so it
     * stays null until the layout is inflated.
     */
    private View rootView;

    private TextView firstText;
    private TextView secondText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_load, container, false);

        // Only the load button uses this, to check root access and read the touch type.
        rootChecker = new TouchTester(getActivity());
        uiHelper = new ActivityHelper(getActivity());

        firstText = rootView.findViewById(R.id.texto1);
        secondText = rootView.findViewById(R.id.texto2);

        // Both the card and the arrow icon call the same toggle, so clicking either one expands or
        // collapses the description.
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

        final Button btnBrowse = rootView.findViewById(R.id.btnProcurar);
        btnBrowse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The result cards are looked up on each click rather than kept in fields, so they
                // are hidden again before every new pick.
                CardView cardView1 = rootView.findViewById(R.id.cardImagens2);
                CardView cardView2 = rootView.findViewById(R.id.cardImagens3);

                // pathText and logText are assigned further down in onCreateView, but this
                // listener only runs on a click, after they are set.
                pathText.setText(" ");
                logText.setText(" ");

                firstText.setVisibility(View.INVISIBLE);
                secondText.setVisibility(View.INVISIBLE);
                cardView1.setVisibility(View.INVISIBLE);
                cardView2.setVisibility(View.INVISIBLE);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                // The "chkHidden" preference, which defaults to false, decides whether the picker
                // lists hidden entries.
                boolean useaddlext = prefs.getBoolean("chkHidden", false);

                final Intent chooseDirFileIntent = new Intent(getActivity(), FileDialog.class);
                chooseDirFileIntent.putExtra(FileDialog.CAN_SELECT_DIR, true);
                chooseDirFileIntent.putExtra(FileDialog.CAN_SELECT_FILE, false);
                chooseDirFileIntent.putExtra(FileDialog.SHOW_HIDDEN, useaddlext);

                // Offset +1 marks the directory pick. onActivityResult routes this code to
                // txtDirDestino, so the two must stay in step.
                startActivityForResult(chooseDirFileIntent, FileDialog.REQUEST_CODE + 1);
            }
        });

        // This listener matches the directory one except for the .fts filter, the start path and
        // the request code.
        final Button btnBrowseArq = rootView.findViewById(R.id.btnProcurarArq);
        btnBrowseArq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CardView cardView1 = rootView.findViewById(R.id.cardImagens2);
                CardView cardView2 = rootView.findViewById(R.id.cardImagens3);

                pathText.setText(" ");
                logText.setText(" ");

                firstText.setVisibility(View.INVISIBLE);
                secondText.setVisibility(View.INVISIBLE);
                cardView1.setVisibility(View.INVISIBLE);
                cardView2.setVisibility(View.INVISIBLE);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                boolean useaddlext = prefs.getBoolean("chkHidden", false);

                final Intent chooseFileIntent = new Intent(getActivity(), FileDialog.class);
                // A raw ArrayList holding the single entry ".fts", passed to the picker as its
                // format filter.
                ArrayList extensionFilter = new ArrayList();
                extensionFilter.add(".fts");
                chooseFileIntent.putStringArrayListExtra(FileDialog.FORMAT_FILTER, extensionFilter);
                chooseFileIntent.putExtra(FileDialog.CAN_SELECT_DIR, false);
                chooseFileIntent.putExtra(FileDialog.CAN_SELECT_FILE, true);
                chooseFileIntent.putExtra(FileDialog.SHOW_HIDDEN, useaddlext);
                // new File(dir, "") keeps the path of the app-specific external files directory,
                // which goes to the picker under FileDialog.START_PATH.
                File xDir = new File(getActivity().getExternalFilesDir(null), "");
                chooseFileIntent.putExtra(FileDialog.START_PATH, xDir.getPath());
                // Offset +2 marks the .fts file pick and is routed to txtArquivo. It must differ
                // from +1 and from the plain FileDialog.REQUEST_CODE that FragmentSave uses.
                startActivityForResult(chooseFileIntent, FileDialog.REQUEST_CODE + 2);
            }
        });

        final Button btnLoadSalvar = rootView.findViewById(R.id.btnLoadSalvar);
        btnLoadSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText filename = rootView.findViewById(R.id.txtArquivo);
                EditText path = rootView.findViewById(R.id.txtDirDestino);

                String arquivo = filename.getText().toString();
                String diretorio = path.getText().toString();

                // The starting value of 1 is never read on a failed check. getTouchType is only
                // called once isRooted passes, because each else-if is tried in turn. A 0 or 99
                // stops with a message, and any other value, such as 2, is passed on to the task.
                int touchtype = 1;

                // Each check stops at the first failure and shows one message. If the device is
                // not rooted, neither the directory nor the file is checked.
                if (!rootChecker.isRooted())
                    uiHelper.showMessage(R.string.atencao, R.string.msg_no_root);
                else if ((touchtype = rootChecker.getTouchType()) == 0)
                    uiHelper.showMessage(R.string.atencao, R.string.msg_no_busybox);
                else if (touchtype == 99)
                    uiHelper.showMessage(R.string.atencao, R.string.msg_touch_nao_funciona);
                else if (!uiHelper.dirExists(diretorio))
                    uiHelper.showMessage(R.string.atencao, R.string.msg_dir_nao_existe);
                else if (!ActivityHelper.fileExists(arquivo))
                    uiHelper.showMessage(R.string.atencao, R.string.msg_arq_nao_existe);
                else {
                    // The sixth argument is true here where FragmentSave passes false, and the
                    // last argument is fixed at true here where FragmentSave passes its recursive
                    // checkbox.
                    TimestampTask task = new TimestampTask(null, getActivity(), getContext(), diretorio, arquivo, true, touchtype, 0, true);
                    // No reference to the task is kept, so nothing in this fragment can follow or
                    // cancel it after it starts.
                    task.execute("");
                }

            }
        });

        pathText = rootView.findViewById(R.id.textoPath);
        pathText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click is ignored while the path text contains the desligou_backup string.
                // Otherwise the full text is shown through showText.
                if (pathText.getText().toString().contains(getString(R.string.desligou_backup)))
                    return;
                uiHelper.showText(pathText.getText().toString());
            }
        });

        logText = rootView.findViewById(R.id.textoLog);
        logText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the whole log text through the helper, which helps when the TextView is
                // too small to show all of it.
                uiHelper.showText(logText.getText().toString());
            }
        });

        return rootView;
    }

    /**
     * Flips item_description between GONE and VISIBLE and swaps the arrow icon. Any state other
     * than GONE, including INVISIBLE, counts as shown. Views are looked up through getActivity(), not
     * rootView.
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
        // Request code +1 is the directory pick. A result other than RESULT_OK, such as a cancel,
        // leaves txtDirDestino unchanged.
        if (requestCode == FileDialog.REQUEST_CODE + 1) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                String path = data.getStringExtra(FileDialog.RESULT_PATH);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                boolean useSdcard = prefs.getBoolean("chkSdcard", false);
                // With "chkSdcard" set, every occurrence of the prefix is rewritten. For example,
                // /storage/emulated/0/DCIM becomes /sdcard/DCIM before it is shown.
                if (useSdcard)
                    path = path.replace("/storage/emulated/0", "/sdcard");

                EditText path2 = rootView.findViewById(R.id.txtDirDestino);
                path2.setText(path);
            }
        }

        // This is a separate if rather than an else-if. It is still exclusive, because +1 and +2
        // can never both equal one request code.
        if (requestCode == FileDialog.REQUEST_CODE + 2) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                String path = data.getStringExtra(FileDialog.RESULT_PATH);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                boolean useSdcard = prefs.getBoolean("chkSdcard", false);
                if (useSdcard)
                    path = path.replace("/storage/emulated/0", "/sdcard");

                // The chosen .fts path goes into txtArquivo, and the load button checks it with
                // fileExists before running the task.
                EditText path2 = rootView.findViewById(R.id.txtArquivo);
                path2.setText(path);
            }
        }
    }

}
