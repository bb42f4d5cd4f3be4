/*
 * Shows a screen with a single button that opens the configured company website in any app that
 * handles ACTION_VIEW.
 */
package net.bridario.core.v1.commons.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class ExpiredActivity extends Activity implements View.OnClickListener {
	
	private TextView button;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_expired);
		
		button = (TextView) findViewById(R.id.expiredButton);
		button.setOnClickListener( this );
	}
	
	@Override
	public void onClick(View v) {
		if (v == button) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			// webEmpresa is read from the configuration on every click, through the application
			// context.
			i.setData(Uri.parse(Util.getCfg(getApplicationContext()).webEmpresa));
			startActivity(i);
		}
	}
}
