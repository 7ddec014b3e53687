/*
 * Reports analytics events in two ways. One is a Google Analytics tracker hit with a category, an
 * action and an optional label, each also written to the log. The other pushes the event into a
 * player statistics page inside a WebView through JavaScript. For the WebView path, an "init"
 * event first loads the stats page for the channel. Every event, init included, is pushed two
 * seconds later, which gives a just-loaded page time before the push.
 */
package ru.synovia.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.webkit.WebView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import trikita.log.Log;

public class Analitics {
	
	public static void eventSend(Tracker mTracker,String category,String action,String label){
		mTracker.send(new HitBuilders.EventBuilder()
        .setCategory(category)
        .setAction(action)
        .setLabel(label)
        .build());
		Log.i("analitics", category + " " + action + " " + label);
	}
	
	public static void eventSend(Tracker mTracker,String category,String action){
		mTracker.send(new HitBuilders.EventBuilder()
        .setCategory(category)
        .setAction(action)
        .build());
		Log.i("analitics", category + " " + action);
	}
	@SuppressLint("SetJavaScriptEnabled")
	public static void eventSend(final String event, int idChannel, String brand, final String param, final WebView webview, boolean islive){
		webview.getSettings().setJavaScriptEnabled(true);
		// Only "init" loads a page; other events push into whatever page the WebView already
		// holds. isVod is 0 for live and 1 otherwise, and an empty brand leaves the brand
		// parameter off.
		if (event.equals("init")) {	
			String url =  "https://player.torrovia.com/iframe/stat?id=" + idChannel + "&sid=r1_android&isVod=" + (islive ?  0 : 1);
			if (!brand.equals(""))
			url+= "&brand_id="+brand;
			webview.loadUrl(url);
		}		
				// The Handler binds to the calling thread's looper, so the call needs a thread
				// with one, normally the WebView's UI thread.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// Example: event "seek" with param "30" builds
						// javascript:window.stat.push('seek', {seekTime:30}); and param is
						// inserted as raw script text.
						String url = "javascript:window.stat.push('"+event;
						if (event.equals("seek"))
						 url += "', {seekTime:"+param+"});";
						else 
						if (event.equals("fullscreen"))
							url += "', {fullscreenMode:"+param+"});";
						else
						 url += "');";
						webview.loadUrl(url);
					}
				}, 2000);
	}
}
