package com.torvitra.game2048;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Manejador de la actividad
 */
public class AppHandler extends Handler {
	/**
	 * Set once in the constructor; handleMessage does not check it for null.
	 */
	private AppActivity activity = null;
	
	/**
	 * Constructor principal
	 * @param activity actividad
	 */
	public AppHandler(AppActivity activity){
		super();
		this.activity = activity;
	}
	
	/* (non-Javadoc)
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message msg) {
	    // Every message is passed on as a refresh; msg.what is never read, and the data Bundle is
	    // handed on as is.
	    Bundle bundle = msg.getData();
	    activity.refresh(bundle);
	}
	
};
