/*
 * Lets the user pick one of six languages and returns that choice as the activity result code
 * before closing. An unmatched view id or the back key returns RETURN_NONE.
 */
package com.torvitra.game2048;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

public class LanguageActivity extends Activity implements View.OnClickListener
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_select_language);
	}

	@Override
	public void onClick(View v)
	{
		// Kept when the clicked view matches none of the six language ids.
		int response = MainActivity.RETURN_NONE;
		switch(v.getId())
		{
		case R.id.ca:
			response = MainActivity.IDIOMA_CATALA;
			break;
		case R.id.es:
			response = MainActivity.IDIOMA_ESPANYOL;
			break;
		case R.id.en:
			response = MainActivity.IDIOMA_ANGLES;
			break;
		case R.id.it:
			response = MainActivity.IDIOMA_ITALIA;
			break;
		case R.id.fr:
			response = MainActivity.IDIOMA_FRANCES;
			break;
		case R.id.pt:
			response = MainActivity.IDIOMA_PORTUGUES;
			break;
		} 
		this.setResult(response);
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the screen with RETURN_NONE; every other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.setResult(MainActivity.RETURN_NONE);
			finish();
		} else
		{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
