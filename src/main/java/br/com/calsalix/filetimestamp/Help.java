/*
 * Shows a help page bundled in the app's assets inside a WebView, then adds the help menu to the
 * action bar.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;

import br.com.calsalix.filetimestamppro.R;

public class Help extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		Intent intent = getIntent();
		if (intent != null) {
			String url = intent.getExtras().getString("url");
			WebView webView = (WebView) findViewById(R.id.webView);
			webView.loadUrl("file:///android_asset/" + url);
			// Links inside the page are handled by HelpWebViewClient, which is given this
			// activity.
			webView.setWebViewClient(new HelpWebViewClient(this));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.help, menu);
		return true;
	}
}
