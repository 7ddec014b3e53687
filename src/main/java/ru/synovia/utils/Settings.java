/*
 * Maps the app's package name to a channel id. The three known package names give 1, 3 or 4, and
 * any other name falls back to 1.
 */
package ru.synovia.utils;

import android.content.Context;

public class Settings {

	public static final int RUSSIA_TV_1 = 1;
	public static final int RUSSIA_TV_24 = 3;
	public static final int RUSSIA_TV_K = 4;
	
	public static int getIdChannel(Context context){
		String app = Utils.getPackegeName(context);
		if (app.equals("com.torrovia.russiatv1")){
			return RUSSIA_TV_1;
		}
		else 
		if (app.equals("com.torrovia.russiatv24")){
			return RUSSIA_TV_24;
		}else 
		if (app.equals("com.torrovia.russiatvk")){
			return RUSSIA_TV_K;
		}
		else return RUSSIA_TV_1;
	}

}
