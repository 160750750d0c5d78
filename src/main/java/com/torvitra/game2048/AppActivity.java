/*
 * Callback contract through which game updates and game end reach a screen.
 */
package com.torvitra.game2048;

import android.os.Bundle;

public interface AppActivity {

	public void refresh(Bundle bundle);
	public void onGameEnd();

}
