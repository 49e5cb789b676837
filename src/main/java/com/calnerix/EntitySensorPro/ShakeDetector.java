/*
 * Detects shakes from accelerometer samples and reports when shaking starts and ends to a
 * ShakeListener. register attaches to the default accelerometer. onSensorChanged samples at most
 * every 100 ms, derives a speed from the change in the summed x, y and z values, and calls onShake
 * when it exceeds the threshold; onShakeEnd follows once 100 ms pass without a fast sample.
 * unregister ends any shake and detaches.
 */
package com.calnerix.EntitySensorPro;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.Toast;

public final class ShakeDetector implements SensorEventListener { 
	
    private SensorManager sensorManager;
    private float lastX=-1.0f, lastY=-1.0f, lastZ=-1.0f; 
    private long lastShakeTime;
    private long lastMoveTime;
    private long lastSampleTime;
    private int shakeCount=0;
    /**
     * Compared with the scaled speed computed in onSensorChanged.
     */
    private int threshold = 15;
    /**
     * 1 while a shake is in progress, so onShakeEnd fires once per shake.
     */
    private int shaking=0;
    private ShakeListener listener;
    private Context context;
	
	public ShakeDetector(Context c)
	{
		context=c;
	}
    
    public final void setListener(ShakeListener l)
    {
    	listener=l;
    }
    
    public final void register() 
    { 
       sensorManager=(SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
       if (sensorManager == null)
    	   throw new UnsupportedOperationException("Sensors not supported"); 
       boolean supported=false;
       try {
	       supported = sensorManager.registerListener(this, 
	       sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
	       SensorManager.SENSOR_DELAY_GAME);
       } catch (Exception ex) {
    	   // A failure to register shows a toast and leaves supported false.
    	   Toast.makeText(context, "Shaking not supported", Toast.LENGTH_LONG).show();
       }

       // if not success then we stop accelerometer service right way
       if (!supported && (sensorManager != null))
          sensorManager.unregisterListener(this); 
    }
    
    public final void unregister() 
    { 
    	// Always signals the end of shaking, even if none was in progress.
    	if (listener!=null)
    	  listener.onShakeEnd();
    	
        if (sensorManager!=null) {
            sensorManager.unregisterListener(this); 
        	sensorManager=null;
        }
    }
    
	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			long now=System.currentTimeMillis();
			
			// shaking ends after 100 ms without movement
		    if ((shaking > 0) && ((now-lastMoveTime) > 100) ) {
		      shaking=0;
		      if (listener != null) listener.onShakeEnd();
		    }
		    
		    // reset the shake counter after 500 ms without movement
		    if ((now - lastMoveTime) > 500) {
		    	shakeCount=0;
		    }
		    
			// The first sample, with lastSampleTime 0, gives a huge diff and a speed near zero, so
			// it only seeds the last values.
			if ((now-lastSampleTime) > 100) { // sample every 1/10th of a second (100 ms)
			  long diff=(now-lastSampleTime);
			  
			  // speed = |sum now − previous sum| / elapsed ms × 10000; e.g. a change of 0.2 over
			  // 120 ms gives about 16.7, above 15.
			  float speed=Math.abs(event.values[0]+event.values[1]+event.values[2]-lastX-lastY-lastZ)
			           /diff*10000;
			  if ( speed > threshold ) {
				shakeCount++;
				if (shakeCount > 0) { 
		          // onShake fires at most once per 100 ms, and the counter is reset each time it
		          // does.
		          if ((now-lastShakeTime) > 100) {
		            lastShakeTime = now;
		            shakeCount=0;
		            if (listener != null) listener.onShake();
		            shaking = 1;
		          }   
				}
		        lastMoveTime = now;
			  }
			  // Time and values update only when a sample is taken, so the next diff covers the
			  // whole gap.
			  lastSampleTime = now;
			  lastX=event.values[0];
			  lastY=event.values[1];
			  lastZ=event.values[2];
			}
		}
	}
}
