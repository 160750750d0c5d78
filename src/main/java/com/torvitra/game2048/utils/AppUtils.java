/*
 * Collects static helpers: downloading an image over HTTP into a Drawable, rounding the corners of
 * a bitmap, opening the share chooser with a text, drawing a label on a Canvas, and formatting a
 * time given in hundredths of a second. Download failures are reported through the passed ErrorEx,
 * not thrown.
 */
package com.torvitra.game2048.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cat.lib.errors.ErrorEx;
import cat.lib.tcpIP.HttpUtils;
import cat.lib.utils.NumberToString;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 *  Utilitats de l'aplicació
 *
 */
public class AppUtils {

	public static Object buffer = null;
	
	/** Descarrega una imatge */
	public static Drawable getHttpImage(String url, String id, ErrorEx error) {
		Drawable res = null;
		// Each later step runs only while error.getError() is null, so on failure res stays null
		// and the caller reads the ErrorEx.
		HttpURLConnection connection = HttpUtils.requestUrlConnection(url, 0, null, null, null, 5000, error);
		if (error.getError()==null) {
			InputStream is = HttpUtils.getInputStream(connection, url, error);
			if (is!=null && error.getError() == null) {
				try {
					res = Drawable.createFromStream(is, id);
				}
				catch(OutOfMemoryError e) {
						error.setError("OUT_OF_MEMORY", "CODE: OUT_OF_MEMORY", "DESCRIPTION: No s'ha pogut carregar la imatge", "EXCEPTION: "+e.getMessage());
				}
				catch(Exception e) {
					error.setError("UNKNOW_ERROR", "DESCRIPTION: No s'ha pogut carregar la imatge", "EXCEPTION: "+e.getMessage());
				}
			}
		}
		connection.disconnect();
		return res;
	}


	/** 
	 *  Arrodoneix la imatge
	 */
	public static Bitmap arrodonirMarc(Bitmap bitmap) {
		Bitmap res = null;
		int corbaSize = 12;
   		if(bitmap != null) {
   			// ARGB_8888 keeps an alpha channel, which the transparent corners need.
   			res = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
   			if (res!=null) {
   		       final Canvas canvas = new Canvas(res);
   			   final Paint paint = new Paint();
   			   final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
   			   final RectF rectF = new RectF(rect);

 				paint.setAntiAlias(true);
 				canvas.drawARGB(0, 0, 0, 0);

				paint.setColor(0xFF424242);

 				// Paints an opaque rounded rectangle with a 12-pixel corner radius as a mask; only
 				// its alpha matters, not its colour.
 				canvas.drawRoundRect(rectF, corbaSize, corbaSize, paint);

 				// SRC_IN keeps the image only where the mask is opaque, cutting the corners away.
 				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
 				canvas.drawBitmap(bitmap, rect, rect, paint);
   			}
   		}
		return res;		    
	}

	/**
	 *  Arrodoneix la imatge
	 */
	public static Drawable arrodonirMarc(Context ctx, Drawable drawable) {
		// If there is no bitmap or rounding yields none, the original drawable is returned.
		Drawable res = drawable;
   		if(drawable != null) {
   			// The drawable must be a BitmapDrawable, or this cast throws ClassCastException.
   			Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
   			if (bitmap!=null) {
   				bitmap = arrodonirMarc(bitmap);
   				if (bitmap!=null){
					res = new BitmapDrawable(ctx.getResources(), bitmap);
   				}
   			}
   		}
		return res;		    
	}
	
	
	
	
	/**
	 * 
	 * Comparteix en les diferents Apps socials del mòbil.
	 * 
	 * 
	 * 
	 */
	public static void shareToSocialApps(Context ctx, String subject, String message) {
		   // Share to another application
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
 			sharingIntent.setType("text/plain");
 			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
 			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
 			// The chooser, titled "Compartir", lets the user pick among apps accepting text/plain.
 			ctx.startActivity(Intent.createChooser(sharingIntent, "Compartir"));
	}

	
	
	
	
	
	

	/** Etiqueta en text */
	public static void drawText(String text, float x, float y, int size, Canvas canvas, Paint.Align align) {
		// A fresh Paint per call draws opaque light grey text; align sets whether x marks the
		// left, centre or right of it.
		Paint paint = new Paint();

		paint.setARGB(255, 200, 200 , 200);
		paint.setTextAlign(align);
		paint.setTextSize(size);
		canvas.drawText(text, x, y, paint);
	}
	
	
	/** Retorna el temps (en centèsimes de segon) com a text, opcionalment amb les centèsimes */
	public static String tempsAsString(int temps, boolean showDecimes) {
 		final int DECIMES= 100;
 		int minuts=0;
 		int hores=0;
 		int dies=0;
 		// Example: temps=365432 gives segons=3654 and decimes=32, then minuts=60 and segons=54,
 		// then hores=1 and minuts=0, so the hours branch is chosen.
 		int segons = temps/DECIMES;
 		int decimes = temps-(segons*DECIMES);
 		if (segons>=60) {
 			minuts=segons/60;
 			segons-=(minuts*60);
 		}
 		if (minuts>=60) {
 			hores=minuts/60;
 			minuts-=(hores*60);
 		}
 		if (hores>=24) {
 			dies=hores/24;
 			hores-=(dies*24);
 		}
 		String sDies = NumberToString.toString(dies);
 		String sHores = NumberToString.toString(hores);
 		String sMinuts = NumberToString.toString(minuts);
 		String sSegons = NumberToString.toString(segons);
 		String sDecimes = NumberToString.toString(decimes,2);
 		
		String res = "";
 		// Units above the largest non-zero one are dropped, but zero units below it stay, as
 		// minuts=0 in the example.
 		if (dies>0){
 			res = sDies+"d "+sHores+"h "+sMinuts+"m "+sSegons+"s";
 		}
 		else if (hores >0){
 			res = sHores+"h "+sMinuts+"m "+sSegons+"s";
 		}
 		else if (minuts >0){
 			res = sMinuts+"m "+sSegons+"s";
 		}
 		else {
 			res = sSegons+"s";
 		}
 		if (showDecimes) {
 			res+=" "+sDecimes+"\"";
 		}
 		return res;
 	}	
	
	
}
