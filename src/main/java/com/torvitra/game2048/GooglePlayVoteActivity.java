/*
 * Shows a three-button rating prompt and returns the choice to the caller as an activity result
 * code. The store button also opens the store address in a viewing app before finishing. The
 * default result is set at the end of onCreate, so leaving without pressing a button reports
 * "another day".
 */
package com.torvitra.game2048;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cat.lib.utils.StringUtils;

public class GooglePlayVoteActivity extends Activity
{

	private Activity activity = null;

	private Button btnGotoGoogle = null, btnAnotherDay = null, btnAlreadyVoted = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_googleplay_vote);

		this.btnGotoGoogle = (Button) this.findViewById(R.id.btnGotoGoogle);
		this.btnAnotherDay = (Button) this.findViewById(R.id.btnAnotherDay);
		this.btnAlreadyVoted = (Button) this.findViewById(R.id.btnAlreadyVoted);

		// results: 1 go to store, 2 another day, 3 already voted
		this.btnGotoGoogle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The browser intent is fired before the result is set and the screen finishes.
				openUrl(MainActivity.GOOGLE_PLAY);
				setResult(MainActivity.GOOGLE_PLAY_VOTAR);
				finish();
			}
		});

		this.btnAnotherDay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				setResult(MainActivity.GOOGLE_PLAY_UN_ALTRE_DIA);
				finish();
			}
		});

		this.btnAlreadyVoted.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				setResult(MainActivity.GOOGLE_PLAY_JA_HE_VOTAT);
				finish();
			}
		});

		// Default result for when the screen is left by back or any other way without a button
		// press.
		this.setResult(MainActivity.GOOGLE_PLAY_UN_ALTRE_DIA);
	}

	private void openUrl(String url)
	{
		// A null address is ignored.
		if (url != null)
		{
			if (!StringUtils.copy(url, 0, 4).equalsIgnoreCase("http"))
			{
				url = "http://" + url;
			}

			Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
			startActivity(i);
		}
	}
}
