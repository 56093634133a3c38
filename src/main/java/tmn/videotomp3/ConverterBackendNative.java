/*
 * Holds the JNI entry point for conversion and the state the native code reads and calls back
 * into: an abort flag read through isAbort, and a progress callback that both broadcasts a
 * "progressupdate" intent and forwards to the registered handler.
 */
package tmn.videotomp3;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ConverterBackendNative {
	private int aborting;
	Context ctx;
	private progresshandler progresshandle;
	
	static {
		// Loaded once at class initialization, so the native convert method is linked before any
		// instance can call it.
		System.loadLibrary("mp3lame");
		System.loadLibrary("ffmpeg");
		System.loadLibrary("converter");
	}
	
	public ConverterBackendNative (Context ctx) {
		aborting = 0;
		this.ctx =ctx;
	}
	
	
	// called by C code
	public void UpdateProgress(float prog) {  	    
	    // With no handler registered, progress is dropped: neither the broadcast nor the forward
	    // happens.
	    if (progresshandle != null ) {
	    	 Log.i("CONVERT TO MP3","++++++++++PROGRESS+++++"+prog);  
	    	Intent broadcatintent = new Intent("progressupdate");
		    broadcatintent.putExtra("progress", prog);
		    ctx.sendBroadcast(broadcatintent);
		    progresshandle.updateprogress(prog);
	     	
	    }
	     
	}
	
	// return 1 if aborting
	public int isAbort() {
		return aborting;
	}
	
	public void setAbort(int abort) {
		aborting = abort;
	}
	 
	public native int convert(String sourceFile, String destFile, int bitRate);	
	
	public void setProgressHandler(progresshandler handler) {
	   progresshandle = handler;	
	}
	
	interface progresshandler {
	  public void updateprogress(float prog);	
		
	}
}
