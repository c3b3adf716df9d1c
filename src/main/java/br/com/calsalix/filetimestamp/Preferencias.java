/*
 * Shows the settings screen built from the activity_preferencias resource through the older
 * PreferenceActivity API, hence the deprecation suppression.
 */
package br.com.calsalix.filetimestamp;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import br.com.calsalix.filetimestamppro.R;

public class Preferencias extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.activity_preferencias);
	}

}
