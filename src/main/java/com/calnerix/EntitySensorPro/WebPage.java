/*
 * Activity that draws a recorded CSV log as a chart in a WebView. onCreate picks an HTML template
 * by whether Flash is installed, shrinks large logs with writeAverages, turns data rows into chart
 * rows with replaceEmfData, fills the ##EMFDATA## and ##MINMAX## placeholders, saves the page as
 * lastGraph.htm and loads it. replaceEmfData sets minValue and maxValue, so it must run before
 * ##MINMAX## is replaced. Any exception during setup is shown in a toast.
 */
package com.calnerix.EntitySensorPro;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WebPage extends Activity {
	
    private Exception lastError = null;
    private RecordingFiles loader = null;
    /**
     * Both start at 0 and are only widened, so the range always includes 0: values from 50 to 80
     * give "0,80".
     */
    private int maxValue,minValue;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.webpage);

			// get startup parameters
			String filename = getIntent().getStringExtra("com.calnerix.EntitySensorPro.file");
			String extDir = getIntent().getStringExtra("com.calnerix.EntitySensorPro.extDir");

			// detect if flash is available (otherwise - draw images)
	    	BillingManager billing= new BillingManager("EntitySensorPro",this,null);
	    	String templateFileName = null;
	    	boolean drawImages = false;
	    	// The byte limit before averaging is 150000 with Flash and 6000 for the image chart,
	    	// which also labels X by row count instead of by date.
	    	int maxFileLength = 150000;
	    	boolean displayXAsDates = true;
	    	if (!billing.isFlashInstalled()){
	    		drawImages = true;
	    		templateFileName = "emfimgchartm.html";
	    		maxFileLength = 6000;
	    		displayXAsDates = false;
	    	} else {
	    		templateFileName = "emfchart.html";
	    	}            	
	    	
			// prepare source file
			String filenameToDraw = filename;
	        File f = new File(filename);
	        // make average if file is too big
			if (f.length() > maxFileLength + 75){
				// Averaging starts only above maxFileLength + 75 bytes, so without Flash a
				// 6076-byte log is averaged; the averaged file is drawn in place of the original.
				filenameToDraw = writeAverages(filename,maxFileLength);
			}
			WebView webView = (WebView) findViewById(R.id.webView1);
			webView.clearView();
			WebPageClient client = new WebPageClient(this);
			webView.setWebViewClient(client);		
			// read webview template
			CharSequence buf = BillingManager.readAsset(this, templateFileName);		
			// insert data from recorded file
			String data = buf.toString().replace("##EMFDATA##", replaceEmfData(filenameToDraw, drawImages, displayXAsDates));
			// insert value range
			data = data.replace("##MINMAX##", Integer.toString(minValue)+","+Integer.toString(maxValue));
			// draw
	        FileWriter fw;
	        // extDir is joined with no separator, so it must end with one.
	        String tmpFile = extDir+"lastGraph.htm";
			fw = new FileWriter (tmpFile);
			fw.write(data);
			try {
				fw.close ();
			} catch (Exception ex) {
			}
			
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);			
			// The page is loaded from the string itself; the file written above is only a copy,
			// and a failure closing it is ignored.
			webView.loadData(data, "text/html",  "utf-8");
						
		} catch (Exception ex){
	        Toast.makeText(this, "Error loading web page. Error="+ex.toString(), Toast.LENGTH_LONG).show();
		}
	}

   /**
    * Returns comma-separated chart row literals built from the log. Lines of 20 characters or
    * fewer are skipped; an "H" line sets the date for later rows, cut at its first space; each "E"
    * line adds one row. Any exception stops parsing and returns what was built so far.
    */
   private String replaceEmfData(String logFile, boolean imageChart, boolean displayXAsDates){
	   String dateStr = "";
	   int groupCount = 500;
	   String xval;
	   StringBuilder templateWithGraph=new StringBuilder();
	   SimpleDateFormat inSdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss.S");
	   SimpleDateFormat outSdf = new SimpleDateFormat("yyyy,MM,dd,HH,mm,ss,S");
	   BufferedReader fr = null;
	   try {
           String line = null;
           fr = new BufferedReader(new FileReader(logFile));
           int count = 0;
           // When X is not a date, only every recCount-th row gets a label; recCount is file
           // length / 500, so a 100000-byte file labels every 200th row. Under 500 bytes every
           // row is labelled.
           int recCount = Math.max(1, (int)(new File(logFile).length()/groupCount));
           while((line=fr.readLine()) != null) {
        	   if (line.length() > 20){
        		 // count includes "H" lines as well as "E" lines, so label spacing runs over all
        		 // long lines.
        		 count++;
        		  // look for date
	        	   if (line.startsWith("H")){
	        		   String[] fields = line.split(",");
	        			   dateStr = fields[1];
	        			   int pos = dateStr.indexOf(" ");
	        			   if (pos >=0) dateStr = dateStr.substring(0, pos);
	        	    } else if (line.startsWith("E")){
	       		   
		        		String[] fields = line.split(",");
		        		// if date exist - report as date
		        		if (displayXAsDates){
		        			String fullDate = dateStr +" "+fields[1];
		        			Date d = inSdf.parse(fullDate);
		        			// Date.getMonth is zero-based like the JavaScript Date constructor, so
		        			// it is passed unchanged; milliseconds are always written as 0, so a
		        			// time of 10:20:30.5 ends in 10,20,30,0.
		        			xval = new StringBuilder().append("new Date(").append(String.format ("%d,%d,%d,%d,%d,%d,%d", d.getYear()+1900, d.getMonth(), d.getDate(), d.getHours(), d.getMinutes(), d.getSeconds(), 0)).append(")").toString();
		        		} else {
		        		// else report as count number
		        			if (count % recCount == 0){
		        				int p = fields[1].indexOf(".");
		        				if (p>=0){
		        					// The label is the time field cut before the first dot,
		        					// escaped and single-quoted: 10:20:30.5 becomes '10:20:30'.
		        					xval = new StringBuilder("'").append(escapeJsString(fields[1].substring(0,p))).append("'").toString();
		        				} else
		        					xval = new StringBuilder("'").append(escapeJsString(fields[1])).append("'").toString();
		        			} else {
		        				xval = "''";
		        			}
		        		}
		        		int tot = Integer.parseInt(fields[2]);
		        		if (tot > maxValue) maxValue = tot;
		        		if (tot < minValue) minValue = tot;
		        		if (imageChart){
			        		templateWithGraph.append ("{c:["+
			  				        "{v:"+xval+"},"+
			  			 	        "{v:"+Integer.toString(tot)+"}"+
			  						"]},");
		        		} else { // FLASH - need Y
			        		// The Flash template takes four Y series, from fields 2 to 5.
			        		templateWithGraph.append ("{c:["+
					  				        "{v:"+xval+"},"+
					  			 	        "{v:"+Integer.toString(tot)+"},"+
					  			 	        "{v:"+Integer.toString(Integer.parseInt(fields[3]))+"},"+
					  			 	        "{v:"+Integer.toString(Integer.parseInt(fields[4]))+"},"+
					  			 	        "{v:"+Integer.toString(Integer.parseInt(fields[5]))+"}"+
					  						"]},");
		        		}
	        	   }
        	   }
           }
           // cut last comma
           if (templateWithGraph.length() > 1)
        	   templateWithGraph.delete(templateWithGraph.length()-1, templateWithGraph.length());
        } catch( Exception e ) {
       } finally{
   		try{
			fr.close();
		} catch (IOException io){}
       }
	  return templateWithGraph.toString();
   }
   
   /**
    * Replaces quotes, backslash, the HTML-special characters, control characters and the two
    * JavaScript line separators with four-hex-digit unicode escapes, so a label can sit in a
    * single-quoted script string inside HTML; an apostrophe becomes the escape for 0x27.
    */
   private static String escapeJsString(String s) {
	   StringBuilder sb = new StringBuilder(s.length());
	   for (int i = 0; i < s.length(); i++) {
		   char c = s.charAt(i);
		   if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029) {
			   sb.append(String.format("\\u%04x", (int) c));
		   } else {
			   sb.append(c);
		   }
	   }
	   return sb.toString();
   }

   /**
    * Writes a downsampled copy named by replacing the source's last four characters with "avg.csv"
    * (log.csv becomes logavg.csv) and returns its path. Each group of recCount "E" rows becomes
    * one row holding the first row's time and the truncated means of fields 2 to 5; other lines
    * are copied. recCount is the source length divided by maxFileLength, at least 1 when called
    * from onCreate: a 600000-byte log with a limit of 150000 averages groups of 4. Rows after the
    * last full group are not written.
    */
   private static String writeAverages(String sourceFile, int maxFileLength) {
       String dataFile = null;
       String dataDate = null;
	   BufferedReader fr = null;
	   BufferedWriter fw = null;
       try  {
           String line = null;
           // Create file 
           dataFile = sourceFile.substring(0, sourceFile.length()-4) + "avg" + ".csv";
           fw = new BufferedWriter(new FileWriter(dataFile));
           
           // prepare file
           int recCount = (int)new File(sourceFile).length()/maxFileLength;
           long total=0, xtot=0, ytot=0, ztot=0;
           int count = 0;
           fr = new BufferedReader(new FileReader(sourceFile));
           while((line=fr.readLine()) != null) {
	        	if (line.startsWith("E")){
		        	String[] fields = line.split(",");
		        	if (dataDate == null ) dataDate = fields[1];
		        	long xval,yval,zval,sum; 
					xval = Integer.parseInt(fields[2]);
					yval = Integer.parseInt(fields[3]);
					zval = Integer.parseInt(fields[4]);
					sum = Integer.parseInt(fields[5]);
		        	xtot += xval;
					ytot += yval;
					ztot += zval;
					total += sum;
	        		count++;
	        		if (count >= recCount){
	        			// Means are truncated, so totals of 10 over 4 rows give 2.
	        			fw.write("E,"+dataDate+","+Integer.toString((int) (xtot / (float)recCount))+","+Integer.toString((int) (ytot / (float)recCount))+","+
	        					Integer.toString((int) (ztot / (float)recCount))+","+Integer.toString((int) (total / (float)recCount))+",\n");
	        			count = 0;
	        			total = 0;
	        			xtot=0; ztot=0; ytot=0;
	        			dataDate = null;
	        		}
	        	} else {
	        		// copy non-data lines unchanged
	        		fw.write(line+"\n");
	        	}	
           }
	   } catch( Exception e ) {
		   // Any read, parse or write error falls back to the original file, but a failure while
		   // closing the streams returns null.
		   dataFile = null;
       } finally {
    	   try{
    		   fr.close();
    		   fw.close();
    	   } catch (Exception ex) {
     		   return null;
    	   }
       }
       if (dataFile != null)
    	   return dataFile;
       else
    	   return sourceFile; // issues with copy - return original file
   }

}
