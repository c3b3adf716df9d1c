package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import br.com.calsalix.files.ActivityHelper;
import br.com.calsalix.filetimestamppro.R;

/**
 * Result path of a Tab screen: a tap opens the text file the view names (none when the backup
 * was turned off).
 */
public class TabSavePathClickListener implements View.OnClickListener {

	private ActivityHelper helper;

	public TabSavePathClickListener(Activity activity) {
		helper = new ActivityHelper(activity);
	}

	@Override
	public void onClick(View v) {
		String path = ((TextView) v).getText().toString();
		if (!path.contains(helper.activity.getString(R.string.desligou_backup)))
			helper.showText(path);
	}
}
