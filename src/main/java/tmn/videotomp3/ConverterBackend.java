/*
 * Wraps the native converter so a caller makes one blocking convert call, can ask for an abort
 * from another thread through a shared flag, and gets progress through a registered updatehandle,
 * which the native layer reaches through updateprogress.
 */
package tmn.videotomp3;

import android.content.Context;
import android.util.Log;

public class ConverterBackend implements ConverterBackendNative.progresshandler {

	private ConverterBackendNative convnative;
	Context ctx;
	private boolean	isConverting;
	private updatehandle updatehandleimpl;
	
	
	public ConverterBackend (Context ctx) {
		this.ctx =ctx; 
		convnative = new ConverterBackendNative(ctx);
		convnative.setProgressHandler(this);
		
	}
	
	public int convert(String srcfile, String destfile, int skip) {
		// Clears any abort left by an earlier doAbort so this run starts unaborted; isConverting
		// stays true until the native call returns.
		convnative.setAbort(0);
		isConverting = true;
		int ret = convnative.convert(srcfile, destfile, skip);
		isConverting = false;
		
		return ret;
	}
	
	
	public void doAbort() {
		convnative.setAbort(1);
		isConverting= false;	
	}
	
	
	public boolean isAbortSet() {
		return true;	
	}
	
	
	public boolean isConvertingProgress() {
		return isConverting;	
	}
	public void setUpdateHandler(updatehandle update ) {
		updatehandleimpl = update;
	}
	
	interface updatehandle {
	  public void progress(float prog);	
	}
	
	@Override
	public void updateprogress(float progress) {
		if ( updatehandleimpl !=null) {
		    updatehandleimpl.progress(progress);
		    Log.i("CONVERT TO MP3", "++++++++++PROGRESS+++++"+progress);
		}
	}
	
}
