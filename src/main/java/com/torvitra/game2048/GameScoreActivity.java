/*
 * Shows the end-of-game result built from the launching intent's SCORE, LEVEL, WINNER and NAME
 * extras, then reports the player's choice back as a result code. Accept returns RECORD_SAVE with
 * the edited name in a NAME extra. Back returns RECORD_DONT_SAVE. Continue returns CONTINUE_GAME,
 * but it is offered only after a win below level 8192. Share fills a message template with the
 * score, link and app name, then passes it to AppUtils.shareToSocialApps.
 */
package com.torvitra.game2048;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cat.lib.utils.NumberToString;
import cat.lib.utils.StringUtils;

import com.torvitra.game2048.utils.AppUtils;

public class GameScoreActivity extends Activity{

	private SharedPreferences settings = null;
	private MainActivity mainActivity = null;
	
	private String level = "2048";
	private int score = 0;
	private boolean winner = false;
	private String name = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_game_score);
		
		// Missing extras keep the field defaults: score 0 and winner false.
		score = getIntent().getIntExtra("SCORE", score);
		// LEVEL falls back to 2048 and is stored as text, so it can fill the template and be
		// compared with "8192".
		level = String.valueOf(getIntent().getIntExtra("LEVEL", 2048));
		winner = getIntent().getBooleanExtra("WINNER", winner);
		name = getIntent().getStringExtra("NAME");
		
		TextView scoreText = (TextView)this.findViewById(R.id.scoreText);
		if (scoreText!=null){
			String text;
			if (!winner){
				text = getResources().getString(R.string.scoreText);
			}else{
				text = getResources().getString(R.string.scoreWinnerText);				
			}
			// Replaces the #SCORE# and #LEVEL# placeholders in whichever string was picked above.
			// For example, level 2048 puts "2048" where #LEVEL# was.
			text = StringUtils.substString(text, "#SCORE#", NumberToString.toString(score), (byte)1, 0);
			text = StringUtils.substString(text, "#LEVEL#", level, (byte)1, 0);
			scoreText.setText(text);
		}

		EditText eNewName = (EditText)this.findViewById(R.id.eNewName);
		if (eNewName!=null){
			// The name is null when the intent had no NAME extra, so it is passed through
			// StringUtils.notNull before it is shown.
			eNewName.setText(StringUtils.notNull(name));
			eNewName.requestFocus();
		}

		Button btnAccept = (Button)this.findViewById(R.id.btnAccept);
		if (btnAccept!=null){
			btnAccept.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					EditText eNewName = (EditText)GameScoreActivity.this.findViewById(R.id.eNewName);
					if (eNewName!=null){
						// Reads the field again at click time, so the player's edits replace the
						// name from the intent. If the field is absent, the intent's name is
						// returned as it came.
						name = eNewName.getText().toString();
					}
					
					Intent intent = new Intent();
					intent.putExtra("NAME", name);
					GameScoreActivity.this.setResult(MainActivity.RECORD_SAVE, intent);
					GameScoreActivity.this.finish();
				}
			});
		}

		Button btnContinue = (Button)this.findViewById(R.id.btnContinue);
		if (btnContinue!=null){
			btnContinue.setVisibility(View.GONE);
			// The button stays hidden unless the player won at a level other than "8192". A win at
			// 2048 offers continuing; a win at 8192 does not.
			if (winner && !"8192".equals(level)){
				btnContinue.setVisibility(View.VISIBLE);
				btnContinue.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// No intent is attached, so no name comes back on this path.
						GameScoreActivity.this.setResult(MainActivity.CONTINUE_GAME);
						GameScoreActivity.this.finish();
					}
				});
			}
		}	

		ImageView btnShare = (ImageView)this.findViewById(R.id.btnShare);
		if (btnShare!=null){
			btnShare.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Shares the score taken from the intent.
					shareRecordToSocialApps(score);
				}
			});
		}		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean res = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK : {

			// Back discards the record, unlike Accept, and returns no name.
			setResult(MainActivity.RECORD_DONT_SAVE);
			finish();

			break;
		  }
		  default : res = super.onKeyDown(keyCode, msg); break;
		}
		return res;
	}

	private void shareRecordToSocialApps(int score) {
		String str = NumberToString.toString(score);
		
		String message = getResources().getString(R.string.share_record);
		// Fills the #SCORE#, #LINK# and #APP_NAME# placeholders of share_record in turn. The link
		// is MainActivity.GOOGLE_PLAY.
		message = StringUtils.substString(message, "#SCORE#", str, (byte)1, 0, true);
		message = StringUtils.substString(message, "#LINK#", MainActivity.GOOGLE_PLAY, (byte)1, 0, true);
		message = StringUtils.substString(message, "#APP_NAME#", this.getResources().getString(R.string.app_name), (byte)1, 0, true);

		// The app name is passed on its own as well as inside the filled message.
		AppUtils.shareToSocialApps(this, getResources().getString(R.string.app_name), message);
	}

}
