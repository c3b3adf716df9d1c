/*
 * Lets the user choose one file, read its last-modified time and then pick a new date and time for
 * it. Browse opens FileDialog at the folder saved under dirKey; onActivityResult writes the pick
 * into txtFile and saves its parent folder for the next browse. Verify must run before Save,
 * because it stores the time in dateTime and only then enables Save. Save checks TouchTester and
 * the path, then opens the dialog prefilled from dateTime, and that dialog hands the work to
 * DateTimeSetListener.
 */
package br.com.calsalix.filetimestamp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import br.com.calsalix.files.ActivityHelper;
import br.com.calsalix.filetimestamppro.R;
import br.com.calsalix.pogfiledialog.FileDialog;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * Screen for one file, picked with FileDialog or handed in as the PATH argument (a file shared to
 * the app). Verify shows its time and enables Save; Save opens the date/time dialog, whose Set
 * button runs AdjustTimestampTask.
 */
public class FragmentFile extends Fragment {

    private ActivityHelper uiHelper;
    private View rootView;
    private EditText txtFile;
    private Date dateTime;

    // folder of the last file picked, where the next browse starts
    private String dirKey = "dir_file";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_file, container, false);

        // The new TouchTester is not kept; the later checks go through TouchTester's static
        // methods.
        new TouchTester(getActivity());
        uiHelper = new ActivityHelper(getActivity());

        txtFile = rootView.findViewById(R.id.txtFile);
        // A PATH argument fills the path field; with no arguments, the field keeps its inflated
        // text.
        if (getArguments() != null)
            txtFile.setText(getArguments().getString("PATH"));

        rootView.findViewById(R.id.btnProcurar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FileDialog.class);
                intent.putExtra(FileDialog.CAN_SELECT_DIR, false);
                intent.putExtra(FileDialog.CAN_SELECT_FILE, true);
                // Starts at the folder saved by onActivityResult, or at the external storage root
                // before any pick has been made.
                intent.putExtra(FileDialog.START_PATH, uiHelper.readPreference(dirKey, Environment.getExternalStorageDirectory().getPath()));
                // chkHidden, false by default, decides whether FileDialog lists hidden entries.
                intent.putExtra(FileDialog.SHOW_HIDDEN, PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("chkHidden", false));
                startActivityForResult(intent, FileDialog.REQUEST_CODE);
            }
        });

        final Button btnVerificar = rootView.findViewById(R.id.btnVerificar);
        final Button btnSalvar = rootView.findViewById(R.id.btnSalvar);
        // Save stays disabled until Verify has read a time, because showDateTimeDialog needs
        // dateTime to be set.
        btnSalvar.setEnabled(false);

        btnVerificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String arquivo = txtFile.getText().toString();
                if (!uiHelper.dirExists(arquivo)) {
                    uiHelper.showMessage(R.string.atencao, R.string.msg_arq_nao_existe);
                    return;
                }
                // The time is read again on every Verify, so a later Save starts from the latest
                // time read.
                dateTime = new Date(new File(arquivo).lastModified());
                // The read time replaces the Verify button's label.
                btnVerificar.setText(uiHelper.formatDate(dateTime));
                btnSalvar.setEnabled(true);
            }
        });

        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A TouchTester problem is a string id and is reported first; 0 means no problem,
                // and only then is the path checked.
                int problem = TouchTester.touchProblem();
                // The path is checked again because it may have been edited after Verify; dateTime
                // still holds the time Verify read.
                if (problem == 0 && !uiHelper.dirExists(txtFile.getText().toString()))
                    problem = R.string.msg_arq_nao_existe;
                if (problem != 0)
                    uiHelper.showMessage(R.string.atencao, problem);
                else
                    showDateTimeDialog();
            }
        });

        return rootView;
    }

    // the date/time dialog, set to the time Verify read
    private void showDateTimeDialog() {
        Dialog dateTimeDialog = new Dialog(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.date_time_dialog, null);
        DateTimePicker picker = dialogView.findViewById(R.id.DateTimePicker);
        Calendar calendar = Calendar.getInstance();
        // The fields are read from a Calendar in the default time zone, so the picker shows local
        // time; MONTH is zero-based, as DatePicker expects.
        calendar.setTime(dateTime);
        // 24-hour view is forced whatever the device setting is.
        picker.setIs24HourView(true);
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        picker.updateTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        // When Set is clicked, DateTimeSetListener reads the path from the activity's txtFile
        // view, not from this fragment's field.
        dialogView.findViewById(R.id.SetDateTime).setOnClickListener(new DateTimeSetListener(getActivity(), picker, dateTimeDialog));
        dialogView.findViewById(R.id.CancelDialog).setOnClickListener(new DateTimeCancelListener(getActivity(), dateTimeDialog));
        // requestWindowFeature must be called before setContentView, so the title is dropped at
        // this point.
        dateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dateTimeDialog.setContentView(dialogView);
        dateTimeDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored.
        if (requestCode == FileDialog.REQUEST_CODE && resultCode == android.app.Activity.RESULT_OK) {
            String arquivo = data.getStringExtra(FileDialog.RESULT_PATH);
            // The parent folder, not the file, is saved, so the next browse opens there.
            uiHelper.saveString(dirKey, new File(arquivo).getParent());
            // With chkSdcard on, the path is rewritten after the folder was saved, so only the
            // text field shows the shorter form; for example, /storage/emulated/0/DCIM/a.jpg
            // becomes /sdcard/DCIM/a.jpg.
            if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("chkSdcard", false))
                arquivo = arquivo.replace("/storage/emulated/0", "/sdcard");
            txtFile.setText(arquivo);
        }
    }
}
