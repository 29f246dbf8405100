/*
 * Runs in the background to upload every locally stored record, then sync, then possibly fetch a
 * record notification. It needs four string arguments: token, session name, session id and upload
 * URL. For each record it calls LastFMHelper.setLogin and deletes the local copy when the JSON
 * reply has status 1. After that it calls setSync and compares a stored date-time preference with
 * the current time to decide whether to call getRecordNotification. Any exception inside the try
 * block ends the work and returns an empty string, and every path returns an empty string.
 */
package com.dorvevio.layerfarm;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LastFMWebAPITask extends AsyncTask<String, Integer, String> {
	private static final String TAG = LastFMWebAPITask.class.getSimpleName();

	private Context context;
	/**
	 * The service is kept only to take its application context.
	 */
	private layerFarmService service;
	private ProgressDialog progDialog;

	//Constructor
	public LastFMWebAPITask(layerFarmService service){
		this.service = service;
		// The application context is used for preferences and for both helper classes, so the task
		// does not depend on the lifetime of a window.
		context = this.service.getApplicationContext();
	}

	protected void onPreExecute (){
		super.onPreExecute();
	}

	protected String doInBackground(String... args){
	    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	    
	    // These reads happen before the try block. If fewer than four arguments are passed,
	    // ArrayIndexOutOfBoundsException escapes doInBackground.
	    String token = args[0];
	    String session_name = args[1];
	    String sessid = args[2];
	    String url = args[3];
	    
	    try {
	        layerfarmHelperAdapter layerfarmHelper = new layerfarmHelperAdapter(context); 
	        
        	List<DailyRecording> records = layerfarmHelper.getAllRecords();
        	Iterator<DailyRecording> itRecord = records.iterator();
        	
        	while (itRecord.hasNext()) {
        	    DailyRecording record = itRecord.next();
        	    
        	    // A new helper is built for every record.
        	    LastFMHelper lastfmHelper = new LastFMHelper(context);
                String result = lastfmHelper.setLogin(token, session_name, sessid, url, 
                        record.getTanggal(),
                        record.getNID(),
                        record.getTitle(),
                        record.getFoto(),
                        record.getSuhuPagi(),
                        record.getSuhuSiang(),
                        record.getSuhuPetang(),
                        record.getLembabPagi(), 
                        record.getLembabSiang(),
                        record.getLembabPetang(),
                        record.getCahayaLux(),
                        record.getCahayaDurasiStart(), 
                        record.getCahayaDurasiEnd(),
                        record.getProduksiButirA(),
                        record.getProduksiKgA(),
                        record.getProduksiButirB(),
                        record.getProduksiKgB(),
                        record.getProduksiButirCracked(),
                        record.getProduksiKgCracked(),
                        record.getCatatan(),
                        record.getPakan(), 
                        record.getTimbang(), 
                        record.getSeleksi(),
                        record.getPindah(),
                        record.getAfkir(),
                        record.getOvk()
                );
                
                // If the reply is not valid JSON, the exception stops the loop. Records already
                // deleted stay deleted, and the rest remain stored for a later run.
                JSONObject respon = new JSONObject(result);
                
                // The delete uses the tanggal and nid that the server echoes back, not the values
                // of the local record.
                if (respon.getInt("status") == 1){
                    //delete this record
                    layerfarmHelper.deleteRecord(respon.getString("tanggal"), respon.getInt("nid")); 
                }
        	    
        	}

        	LastFMHelper lastfmSync = new LastFMHelper(context);
            String syncResult = lastfmSync.setSync(token, session_name, sessid);
            // The result is parsed only to check that it is a JSON array. If it is not, the
            // exception skips the whole notification step.
            new JSONArray(syncResult);
            
            
            String last_access_newrecord_notification = "";
            
            if (sharedPrefs.contains("last_access_newrecord_notification") == true){
                Map<String,?> keys = sharedPrefs.getAll();
                
                // The value is cast to String, so a preference stored under this key with another
                // type throws ClassCastException, which the catch block absorbs.
                last_access_newrecord_notification = (String) keys.get("last_access_newrecord_notification");
            }
            
            Date sekarang = new Date();
            // The stored preference must use this same default-locale date-time format, because it
            // is parsed back with getDateTimeInstance below.
            String now = DateFormat.getDateTimeInstance().format(sekarang);
            // The pattern "H" gives the hour from 0 to 23 with no padding, for example "17" at
            // 5:30 pm.
            SimpleDateFormat  ds = new SimpleDateFormat("H");
            String jam = ds.format(sekarang);
            
            if (last_access_newrecord_notification == null || last_access_newrecord_notification.isEmpty()){
                //update firstvalue
                lastfmSync.getRecordNotification(token, session_name, sessid, now);
            }else{
                //get 17.00 next day
                DateFormat sdf = DateFormat.getDateTimeInstance();
                Date tglAcuan = sdf.parse(last_access_newrecord_notification);

                long difference = sekarang.getTime() - tglAcuan.getTime();
                // Integer division truncates to whole hours. For example, 82,800,000 ms gives 23,
                // while 22 hours 59 minutes gives 22 and fails the check below.
                long diff = difference / 1000 / 60 / 60;

                //at least 23 hours and after 17.00
                if (diff >= 23){
                    // Both conditions must hold. For example, with a stored value of 18:00 the
                    // previous day and a current time of 17:30, diff is 23 and jam is 17, so the
                    // fetch runs.
                    if (Integer.valueOf(jam) >= 17){
                        //get records 
                        String hasil = lastfmSync.getRecordNotification(token, session_name, sessid, now);

                        JSONObject rows = new JSONObject(hasil);

                        // The "records" field must be a string holding an integer. A
                        // NumberFormatException or a missing key goes to the catch block.
                        Integer recordCount = Integer.parseInt(rows.getString("records"));
                        String last_device_time = rows.getString("last_device_time");
                    }
                }
            }
	    }catch(Exception e){
	    	//do nothing
	        return "";
	    }
		
		return "";
	}

	@Override
	protected void onPostExecute(String result){
	}
}
