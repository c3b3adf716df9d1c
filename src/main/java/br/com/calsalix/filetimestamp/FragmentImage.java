/*
 * Lets the user choose a folder and start TimestampTask on it once TouchTester and the folder pass
 * their checks. Each browse hides the result views (texto1, texto2 and two result cards), which a
 * finished task shows again; FragmentLoadAsyncTask does this through the activity. Tapping the
 * backup path or the log path those views show opens it in a text viewer. The card header and the
 * arrow both toggle the description text.
 */
package br.com.calsalix.filetimestamp;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.calsalix.files.ActivityHelper;
import br.com.calsalix.filetimestamppro.R;
import br.com.calsalix.pogfiledialog.FileDialog;

/**
 * Screen that picks a folder of images and passes it to TimestampTask: a backup list first, then
 * each file's time from its name (rbNome) or its EXIF date (rbExif), with or without subfolders.
 */
public class FragmentImage extends Fragment {

    private ActivityHelper uiHelper;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_image, container, false);

        new TouchTester(getActivity());
        uiHelper = new ActivityHelper(getActivity());

        // The same listener is set on both views, so the header and the arrow always agree; when
        // the text is shown the icon is expand-less, and when hidden it is expand-more.
        View.OnClickListener toggle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView textHide = rootView.findViewById(R.id.item_description);
                // Only GONE counts as collapsed; a text left INVISIBLE counts as shown and
                // collapses on the next tap.
                boolean show = textHide.getVisibility() == View.GONE;
                textHide.setVisibility(show ? View.VISIBLE : View.GONE);
                ((ImageView) rootView.findViewById(R.id.imageViewExpand)).setImageResource(
                        show ? R.drawable.ic_expand_less_black_24dp : R.drawable.ic_expand_more_black_24dp);
            }
        };
        rootView.findViewById(R.id.cardImagens0).setOnClickListener(toggle);
        rootView.findViewById(R.id.imageViewExpand).setOnClickListener(toggle);

        rootView.findViewById(R.id.btnProcurar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hides the results of an earlier run
                for (int id : new int[]{R.id.texto1, R.id.texto2, R.id.cardImagens2, R.id.cardImagens3}) {
                    // INVISIBLE rather than GONE keeps the layout from moving while the folder is
                    // being chosen.
                    rootView.findViewById(id).setVisibility(View.INVISIBLE);
                }
                Intent chooseDirIntent = new Intent(getActivity(), FileDialog.class);
                // Only folders can be chosen; unlike FragmentFile, no start folder is passed and
                // none is saved.
                chooseDirIntent.putExtra(FileDialog.CAN_SELECT_DIR, true);
                chooseDirIntent.putExtra(FileDialog.CAN_SELECT_FILE, false);
                chooseDirIntent.putExtra(FileDialog.SHOW_HIDDEN,
                        PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("chkHidden", false));
                startActivityForResult(chooseDirIntent, FileDialog.REQUEST_CODE);
            }
        });

        rootView.findViewById(R.id.btnProcessarImagens).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String diretorio = ((EditText) rootView.findViewById(R.id.txtDirImagens)).getText().toString();
                // 1: date from the file name, 2: EXIF date
                int fonte = ((RadioButton) rootView.findViewById(R.id.rbExif)).isChecked() ? 2 : 1;
                // Passed on as the last TimestampTask argument.
                boolean subpastas = ((CheckBox) rootView.findViewById(R.id.chkSubpastas)).isChecked();

                // Checks in the same order as FragmentFile's Save: a TouchTester problem is
                // reported before a missing folder.
                int problem = TouchTester.touchProblem();
                if (problem == 0 && !uiHelper.dirExists(diretorio))
                    problem = R.string.msg_dir_nao_existe;
                if (problem != 0)
                    uiHelper.showMessage(R.string.atencao, problem);
                else
                    new TimestampTask(null, getActivity(), getContext(), diretorio, "", true, TouchTester.getTouchType(), fonte, subpastas).execute("");
            }
        });

        final TextView pathText = rootView.findViewById(R.id.textoPath);
        pathText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A text that contains the desligou_backup string is not opened; any other text
                // goes to showText as a path.
                if (!pathText.getText().toString().contains(getString(R.string.desligou_backup)))
                    uiHelper.showText(pathText.getText().toString());
            }
        });

        final TextView logText = rootView.findViewById(R.id.textoLog);
        logText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole text is used as the file name, so it opens only when the view holds
                // nothing but a path.
                uiHelper.showText(logText.getText().toString());
            }
        });

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed pick from FileDialog fills the folder field.
        if (requestCode == FileDialog.REQUEST_CODE && resultCode == android.app.Activity.RESULT_OK) {
            String path = data.getStringExtra(FileDialog.RESULT_PATH);
            // Applies the same /sdcard rewrite as FragmentFile; for example,
            // /storage/emulated/0/DCIM becomes /sdcard/DCIM.
            if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("chkSdcard", false))
                path = path.replace("/storage/emulated/0", "/sdcard");
            ((EditText) rootView.findViewById(R.id.txtDirImagens)).setText(path);
        }
    }
}
