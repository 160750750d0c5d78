/*
 * Shows a title-less difficulty picker that closes as soon as a choice is made and reports that
 * choice as its result code. Six views map to the codes 0 through 5. The back key and any unlisted
 * view both report MainActivity.RETURN_NONE.
 */
package com.torvitra.game2048;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

public class DifficultyActivity extends Activity implements OnClickListener {

	private Button btnCancel = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_difficulty);
	}

	@Override
	public void onClick(View v) {
		// Kept as the result when the clicked view matches none of the cases below.
		int response = MainActivity.RETURN_NONE;
		switch (v.getId()){
			case R.id.very_easy : response = 0; break;
			case R.id.easy : response = 1; break;
			case R.id.medium : response = 2; break;
			case R.id.hard : response = 3; break;
			case R.id.very_hard : response = 4; break;
			case R.id.extrem : response = 5; break;
		}
		// The caller reads the level only from the result code, so no intent is attached.
		setResult(response);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean res = true;
		switch (keyCode) {
		// Back reports RETURN_NONE, the same as an unmatched click. Other keys go to the default
		// handling, and its result is returned.
		case KeyEvent.KEYCODE_BACK : {
			setResult(MainActivity.RETURN_NONE);
			finish();

			break;
		  }
		  default : res = super.onKeyDown(keyCode, msg); break;
		}
		return res;
	  }
}
