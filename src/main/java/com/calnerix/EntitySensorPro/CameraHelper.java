/*
 * Keeps one Camera for the whole process in static fields and lets callers share it: open returns
 * the same instance while it is held, the apply methods set its orientation, picture format and
 * flash, and release frees it only when it was not reused. The apply methods all act on the stored
 * camera, so open must be called first. All apply methods share one errorReported flag, so only
 * the first failure among them is sent to ACRA and later ones are dropped.
 */
package com.calnerix.EntitySensorPro;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.acra.ACRA;

public final class CameraHelper {

	private static Camera		camera = null;
	private static boolean		opened = false;
	/**
	 * reused is a flag, not a counter: after two or more nested open calls, the first release only
	 * clears it and the next release frees the camera.
	 */
	private static boolean		reused = false;
	private static boolean		errorReported = false;
	
    // wrapper - reuse camera if object present
    public static Camera open(){
    	if (!opened){
    		camera = Camera.open();
    		reused = false;
    	} else
    		reused = true;
    	opened = true;
	    return camera;
    }

	public static void applyDisplayOrientation(){
	    try  {  
	        // setDisplayOrientation is looked up by reflection and invoked with 90 degrees; every
	        // caught reflection failure goes through the same report-once path.
	        Method rotateMethod = Camera.class.getMethod("setDisplayOrientation", new Class[] { int.class });  
	        rotateMethod.invoke(camera, new Object[] { 90 });  
	    } catch (SecurityException e) {  
	    	if (!errorReported) {
	    		ACRA.getErrorReporter().handleException(e);
	    		errorReported = true;
	    	}
	    } catch (NoSuchMethodException e) {  
	    	if (!errorReported) {
	    		ACRA.getErrorReporter().handleException(e);
	    		errorReported = true;
	    	}
	    } catch (IllegalArgumentException e) {  
	    	if (!errorReported) {
	    		ACRA.getErrorReporter().handleException(e);
	    		errorReported = true;
	    	}
	    } catch (IllegalAccessException e) {  
	    	if (!errorReported) {
	    		ACRA.getErrorReporter().handleException(e);
	    		errorReported = true;
	    	}
	    } catch (InvocationTargetException e) {  
	    	if (!errorReported) {
	    		ACRA.getErrorReporter().handleException(e);
	    		errorReported = true;
	    	}
	    }	
	}
	
	public static void applyRotation(){
	    try {
	    	Camera.Parameters p = camera.getParameters();
	    	p.setRotation(90);
	    	camera.setParameters(p);
	    }  catch (Exception ex) {
	    	if (!errorReported) {
	    		ACRA.getErrorReporter().handleException(ex);
	    		errorReported = true;
	    	}
	    }
	}
	
	public static void applyPictureFormat(){
	    try {
	    	Camera.Parameters p = camera.getParameters();
	    	p.setPictureFormat(ImageFormat.JPEG);
	    	camera.setParameters(p);
	    }  catch (Exception ex) {
	    	if (!errorReported) {
	    		ACRA.getErrorReporter().handleException(ex);
	    		errorReported = true;
	    	}
	    }
	}
	
	public static void applyFlashAuto(){
	    try {
	    	Camera.Parameters p = camera.getParameters();
	    	p.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
	    	camera.setParameters(p);
	    }  catch (Exception ex) {
	    	if (!errorReported) {
	    		ACRA.getErrorReporter().handleException(ex);
	    		errorReported = true;
	    	}
	    }
	}

	public static void release(){
   		if (!reused){
   			camera.release();
   			camera = null;
   			// Only a release that was not reused clears opened, so the next open calls Camera.open
   			// again.
   			opened = false;
   		} else
   			reused = false;
	}
}
