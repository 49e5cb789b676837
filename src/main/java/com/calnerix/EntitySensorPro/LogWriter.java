/*
 * Records timestamped sensor events in memory and writes them to a comma-separated text file.
 * start must run first, since it creates the EventLog and fixes the start time. record then stamps
 * each entry with milliseconds since start, and save writes an H header line with the start date
 * and location, followed by one line per entry.
 */
package com.calnerix.EntitySensorPro;

import android.content.Context;
import android.location.Location;
import android.text.format.DateFormat;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class LogWriter {
	private Context context;
	private EventLog log;
	private Date startTime;
	private long startMillis=0;
	
	public final void start(Context context)
	{
	  this.context=context;
	  log = new EventLog();
	  startTime = new Date();
	  startMillis = System.currentTimeMillis();
	}

	public final void save(String path,Location location)
	{
		
	  try (FileOutputStream fos = new FileOutputStream(path);
		DataOutputStream dos = new DataOutputStream(fos)) {
		
		// The header begins with the start date on a 12-hour clock with AM/PM, followed by
		// latitude, longitude and empty fields.
		String header = DateFormat.format("MM/dd/yy hh:mm:ss aa", startTime)+",";
	    if (location != null) {
			header += (location.getLatitude())+ "," 
				  +  location.getLongitude()+","+",,";
		} else {
			// Without a location, zeros stand in for latitude and longitude.
			header += "0,0,,,";
		}		
		// writeBytes keeps only the low byte of each char.
		dos.writeBytes("H,"+header+"\n");
	    for (LogEntry e : log.getEntries()) {
		  // Event time is the start time plus the elapsed milliseconds, e.g. 1500 ms after
		  // 13:05:00.000 prints 13:05:01.500.
		  Date eventTime = new Date(startTime.getTime()+ (int)e.elapsed);
		  // 24-hour clock, as the graph reads it: 13:05 prints as 13:05:00.000.
		  SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
		  String eventTimeText = sdf.format(eventTime);
		  String row="";
		  // Every branch builds the same row: type, time, the four values truncated to int (3.9
		  // becomes 3), then gpos.
		  switch (e.type) {
		   case 'S':
			 row = e.type + "," + eventTimeText + "," + 
					  (int) e.firstValue + "," + 
				 	  (int) e.secondValue + "," + 
					  (int) e.thirdValue + "," + 
				  	  (int) e.fourthValue + "," +
				  	  e.gpos;
		     break;
		   case 'R': 
		     row = e.type + "," + eventTimeText + "," + 
				   (int) e.firstValue + "," + 
				   (int) e.secondValue + "," + 
				   (int) e.thirdValue + "," + 
				   (int) e.fourthValue + "," +
			   	   e.gpos;
		     break;
		   case 'E':
			 row = e.type + "," + eventTimeText + "," + 
				   (int) e.firstValue + "," + 
				   (int) e.secondValue + "," + 
				   (int) e.thirdValue + "," + 
				   (int) e.fourthValue + "," +
			   	   e.gpos;
			 break;
		   default: 
			 row = e.type + "," + eventTimeText + "," + 
				   (int) e.firstValue + "," + 
				   (int) e.secondValue + "," + 
				   (int) e.thirdValue + "," + 
				   (int) e.fourthValue + "," +
			   	   e.gpos;
			 break;
		  }
		  dos.writeBytes(row+"\n");
	    }
		// try-with-resources closes both streams again on exit.
		dos.flush();
		fos.close();
		dos.close();
	  } catch (IOException ioex) {
		System.err.println("Things not going as planned.");
		ioex.printStackTrace();
	 }

	}

	public final void record(char eventType, float firstValue, float secondValue, float thirdValue, float fourthValue,
			String gpos) {
		LogEntry entry = new LogEntry(eventType,firstValue,secondValue,thirdValue,fourthValue,gpos);
		// Elapsed time counts from start(); calling record before start throws because log is
		// still null.
		entry.elapsed = System.currentTimeMillis() - startMillis;
		log.add(entry);
	}
}
