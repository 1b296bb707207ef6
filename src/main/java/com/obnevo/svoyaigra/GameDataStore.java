/*
 * Keeps the game's local SQLite data on external storage and carries its network traffic to the
 * quiz server. An instance opens svoya.sqlite, which is copied from assets when it is missing, and
 * serves question stores, messages and parameters from it. fillStore tops up the subject and final
 * stores with text fetched by downloadText, and takeNextSubject or takeNextFinal hands out one
 * unused row and marks it used. Static helpers post errors and stats as query-string forms, run a
 * spell-check request, download and unzip files into the bin directory, and AES-encrypt values
 * sent with requests. Shared static state includes the bytesDownloaded counter, the spell-check
 * cache and per-key cipher caches.
 */
package com.obnevo.svoyaigra;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class GameDataStore {
	
	/**
	 * Path under the external storage root, starting and ending with a separator;
	 * copyBinsFromAssets, downloadFile and unzipArchive all write here.
	 */
	static public String binDirectory = "/Android/data/com.android.obnevo.svoyaigra/bin/";
	static public String baseUrl  = "http://www.quizserver.example/svoyaigra.aspx?";
	static public String versionUrl = "http://www.quizserver.example/wpuzzle.aspx?";
	static public String spellUrl = "https://www.google.com/tbproxy/spell?lang=en&hl=en";
	/**
	 * Extra text appended as its own line to every error report built by logError.
	 */
	static public String userInfo = "";
	/**
	 * Full path of the last database file opened by openDatabase; unset until that method reaches
	 * its open path.
	 */
	static protected String filePath;
	/**
	 * Running total shared by all download paths: downloadText and downloadFile add bytes read,
	 * postForm adds the length of a successful response string.
	 */
	static public long bytesDownloaded = 0;
	SQLiteDatabase database;
	/**
	 * Filled by loadVersion from the parameters table; 0 when the table or the row is absent.
	 */
	public int version;
	
	private Context context;

	/**
	 * Opens the database at once, so database may be null if openDatabase failed or external
	 * storage could not be prepared.
	 */
	public GameDataStore(Context context) {		
		this.context = context;
		database = openDatabase("svoya.sqlite");
	}
	
	
	public void closeDatabase(){
		this.database.close();
	}
	
	/**
	 * Returns null when the app folder cannot be created or opening throws; in the first case a
	 * NoSdCardError runs on the UI thread, in the second the exception is logged locally and sent
	 * through logError.
	 */
	protected synchronized SQLiteDatabase openDatabase(String name) {
		SQLiteDatabase database = null;
		if (database == null || !database.isOpen()) {
			try {

				File f = new File(Environment.getExternalStorageDirectory() + File.separator + "Android/data/com.android.obnevo.svoyaigra/");
				// mkdirs runs only when the folder is absent, so an existing folder goes straight
				// to the open path.
				if (!f.exists() && !f.mkdirs()) {
					Game.instance.runOnUiThread(new NoSdCardError(this));

				} else {
					filePath = f.getAbsolutePath() + File.separator + name;
					// The bundled asset is copied only on first use; an existing file, with
					// whatever rows it has gained, is kept and opened as is.
					if (!new File(f.getAbsolutePath() + File.separator + name).exists()) {
						copyAssetToFile(name, filePath);
					}

					database = SQLiteDatabase.openOrCreateDatabase(
							f.getAbsolutePath() + File.separator + name, null);

				}
			} catch (Exception ex) {
				Log.e(Game.TAG, "failed to open, " + ex, ex);
				logError(ex);
			}
		}
		return database;
	}
	
	/**
	 * Copies every asset under the bins folder into the bin directory, overwriting files of the
	 * same name and creating the directory first if needed.
	 */
	private void copyBinsFromAssets() throws IOException{
		File dir = new File(Environment.getExternalStorageDirectory() + File.separator + binDirectory);
		if (dir!=null){
			if (!dir.exists()) {
				dir.mkdirs();
			}
			AssetManager assetManager = this.context.getAssets();
			// The output path joins the storage root and binDirectory directly, which works
			// because binDirectory begins with a separator.
			for (String asset : assetManager.list("bins")){
				InputStream in = assetManager.open("bins/"+asset);
				OutputStream out = new FileOutputStream(Environment
						.getExternalStorageDirectory() + binDirectory +asset);
				byte[] buffer = new byte[1024];
				int read;
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
				out.flush();
				out.close();
				in.close();
			}
		}
		
	}

	/**
	 * Streams the named asset into outPath in 1 KB chunks, replacing any existing file.
	 */
	private void copyAssetToFile(String assetName, String outPath)
			throws IOException {
		InputStream in = context.getAssets().open(assetName);
		OutputStream out = new FileOutputStream(outPath);
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) > 0) {
			out.write(buffer, 0, read);
		}
		out.flush();
		out.close();
		in.close();
	}

	/**
	 * Same 1 KB chunk copy as copyAssetToFile, but from a file on disk; outPath is overwritten.
	 */
	public static void copyFile(String inPath, String outPath)
			throws IOException {
		InputStream in = new FileInputStream(inPath);
		OutputStream out = new FileOutputStream(outPath);
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) > 0) {
			out.write(buffer, 0, read);
		}
		out.flush();
		out.close();
		in.close();
	}

	/**
	 * Reverses the byte order of an int, e.g. 0x01020304 becomes 0x04030201: the low byte moves to
	 * the top and each higher byte is masked with 0xFF before shifting down.
	 */
	private static int swapBytes(int size) {
		return ((byte) size << 24) + (((byte) (size >>> 8) & 0xFF) << 16)
				+ (((byte) (size >>> 16) & 0xFF) << 8)
				+ (((byte) (size >>> 24) & 0xFF));
	}

	/**
	 * Deletes each entry that listFiles passes through the filter; File.delete will not remove a
	 * subdirectory that still holds files.
	 */
	public void deleteBinFiles() {
		File dir = new File(Environment.getExternalStorageDirectory() + File.separator + GameDataStore.binDirectory);
		if (dir.isDirectory()) {
			for (File file:dir.listFiles(new AcceptAllFilter(this))){
				file.delete();
			}
		}
	}


	/**
	 * Gives -1 only when the query returns no row at all.
	 */
	public int getLastMessageId() {
		int id = -1;
		Cursor cursor = database.rawQuery("Select max(id) from messages ",
				null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				id = cursor.getInt(0);
			}
		}
		if (cursor != null)
			cursor.close();
		return id;
	}

	/**
	 * The sync thread starts only when Wi-Fi is connected, since isNetworkAvailable checks that
	 * network type alone.
	 */
	public void startSync() {
		if (isNetworkAvailable(Game.instance)) {
			new Thread(new EnsureMinimumCounts(this)).start();
		}
	}

	/**
	 * The message task is posted to the UI thread and does not wait, so the download below may
	 * begin before the dialog text changes.
	 */
	public boolean fillFinalStore(int limit, int totalCount,
			ProgressDialog progress) {
		if (progress != null) {
			Game.instance.runOnUiThread(new SetMessageTask(this,progress));
		}
		return fillStore(limit, totalCount, "final_store", "g=d&t=%1$s&k=", progress);
	}

	/**
	 * Same flow as fillFinalStore but against subject_store with the g=q request pattern.
	 */
	public boolean fillSubjectStore(int limit, int totalCount,
			ProgressDialog progress) {
		if (progress != null) {
			Game.instance.runOnUiThread(new ShowWaitMessageTask(this, progress));
		}
		return fillStore(limit, totalCount, "subject_store", "g=q&t=%1$s&k=", progress);
	}

	/**
	 * Returns false when any step throws, including a null download, because splitting null raises
	 * an exception caught below.
	 */
	public boolean fillStore(int limit, int totalCount, String storeName,
			String paramPattern, ProgressDialog progress) {
		boolean resultNoErrors = true;
		try {
			Cursor cursor = database
					.rawQuery(
							"Select count(*) from  " + storeName + " where used = 0", null);

			int existingCount = 0;
			if (cursor != null) {
				if (cursor.moveToNext()) {
					existingCount = cursor.getInt(0);
				}
			}
			if (cursor != null)
				cursor.close();

			// Example: totalCount 50 with 12 unused rows gives 38, which a limit of 20 cuts to 20;
			// a store at or above totalCount gives zero or less.
			int toLoad = totalCount - existingCount;
			if (toLoad > limit)
				toLoad = limit;

			// paramPattern receives the count as its first argument, e.g. toLoad 20 turns
			// g=q&t=%1$s&k= into g=q&t=20&k=, followed by the encrypted client id.
			String request = baseUrl + String.format(paramPattern, toLoad)
					+ encryptText(Game.getClientId());
			// A full store asks for nothing but still drops its used rows.
			String downloaded = toLoad > 0 ? downloadText(request, progress, false) : "";
			// The response holds several items separated by <cache>; empty pieces, such as one
			// before a leading separator, are skipped and each other piece becomes a new unused
			// row.
			for (String text : downloaded.split("<cache>")) {
				if (text.length() > 0)
					database.execSQL("insert into " + storeName + " (`store`,`used`) values (?,0)", new Object[] { text });
			}
			database.execSQL("delete from " + storeName + " where `used` = 1");

		} catch (Exception ex) {
			// Rows inserted before the failure stay, and the cleanup of used rows is skipped for
			// this call.
			resultNoErrors = false;
		}
		return resultNoErrors;

	}

	/**
	 * Returns 0 both for an empty store and when the query throws.
	 */
	public int countUnusedSubjects() {
		int existingCount = 0;
		try {
			Cursor cursor = database
					.rawQuery(
							"Select count(*) from  subject_store where used = 0",
							null);

			if (cursor != null) {
				if (cursor.moveToNext()) {
					existingCount = cursor.getInt(0);
				}
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception ex) {
			existingCount = 0;
		}

		return existingCount;
	}

	/**
	 * Same count as countUnusedSubjects, over final_store.
	 */
	public int countUnusedFinal() {
		int existingCount = 0;
		try {
			Cursor cursor = database
					.rawQuery(
							"Select count(*) from  final_store where used = 0",
							null);

			if (cursor != null) {
				if (cursor.moveToNext()) {
					existingCount = cursor.getInt(0);
				}
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception ex) {
			existingCount = 0;
		}

		return existingCount;
	}

	/**
	 * Picks the first unused row SQLite returns, with no explicit ordering, and marks it used only
	 * when a value is handed out.
	 */
	public String takeNextSubject() {
		Cursor cursor = null;
		String result = null;
		int rowid = -1;
		try {
			cursor = database
					.rawQuery(
							"Select store,id from  subject_store where used = 0 limit 0,1",
							null);

			if (cursor != null) {
				if (cursor.moveToNext()) {
					result = cursor.getString(0);
					rowid = cursor.getInt(1);
				}
			}
			// make sure result has normal value

			if (result != null && result.length() < 100) {
				// A value under 100 characters is treated as unusable and yields null; since
				// result is then null, the row is not marked used.
				result = null;
			}

		} catch (Exception ex) {
			// On a query failure the method returns whatever was read so far without marking the
			// row.
			return result;
		}
		try {
			if (cursor != null)
				cursor.close();

			// Marking is separate from reading, so a failure here still returns the text while the
			// row stays unused.
			if (result != null && rowid >= 0)
				database.execSQL(
						"update subject_store set `used` = 1 where id = ?",
						new Object[] { rowid });
		} catch (Exception ex) {

		}

		return result;
	}

	/**
	 * Same steps as takeNextSubject, over final_store, including the 100-character minimum.
	 */
	public String takeNextFinal() {
		Cursor cursor = null;
		String result = null;
		int rowid = -1;
		try {
			cursor = database
					.rawQuery(
							"Select store,id from  final_store where used = 0 limit 0,1",
							null);

			if (cursor != null) {
				if (cursor.moveToNext()) {
					result = cursor.getString(0);
					rowid = cursor.getInt(1);
				}
			}
			// make sure result has normal value

			if (result != null && result.length() < 100) {
				result = null;
			}

		} catch (Exception ex) {
			return result;
		}
		try {
			if (cursor != null)
				cursor.close();

			if (result != null && rowid >= 0)
				database.execSQL(
						"update final_store set `used` = 1 where id = ?",
						new Object[] { rowid });
		} catch (Exception ex) {

		}

		return result;
	}

	/**
	 * The int id is placed straight into the SQL text; returns null when no message has that id.
	 */
	public ItemRecord getMessage(int i) {
		ItemRecord messageRecord = null;
		Cursor cursor = database
				.rawQuery(
						"Select id,text,read,author,name from messages where id = "
								+ i, null);

		if (cursor != null) {
			if (cursor.moveToNext()) {
				messageRecord = new ItemRecord(cursor.getInt(0),
						cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4));
			}
		}

		if (cursor != null)
			cursor.close();

		return messageRecord;
	}

	/**
	 * Returns the unread message with the lowest id, or null when all are read.
	 */
	public ItemRecord getUnreadMessage() {
		ItemRecord messageRecord = null;
		Cursor cursor = database
				.rawQuery(
						"Select id,text,read,author,name from messages where read = 0 order by id asc limit 0,1",
						null);

		if (cursor != null) {
			if (cursor.moveToNext()) {
				messageRecord = new ItemRecord(cursor.getInt(0),
						cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4));
			}
		}
		if (cursor != null)
			cursor.close();
		return messageRecord;

	}

	/**
	 * Collects every unread message, lowest id first; the list is empty when none are unread.
	 */
	public List getUnreadMessages() {
		ArrayList result = new ArrayList();
		Cursor cursor = database
				.rawQuery(
						"Select id,text,read,author,name from messages  where read = 0 order by id asc",
						null);

		while (cursor.moveToNext()) {
			ItemRecord messageRecord = new ItemRecord(cursor.getInt(0),
					cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4));
			result.add(messageRecord);
		}
		cursor.close();

		return result;

	}

	/**
	 * An id with no matching row changes nothing and raises no error.
	 */
	public void markMessageRead(int id) {
		database.execSQL("update messages set read = 1 where id = ?",
				new Object[] { id });

	}

	/**
	 * Inserts only when no message has this key yet, so a repeated key keeps the first stored
	 * text.
	 */
	public void insertMessage(int key, String text, int read_status, int author, String authorName) {
		if (getMessage(key) == null)
			database.execSQL(
					"insert into messages (`id`,`text`,`read`,`author`,`name`) values (?,?,?,?,?)",
					new Object[] { key, text, read_status, author, authorName });

	}

		
	/**
	 * Reads the version only after checking sqlite_master that a parameters table exists, so an
	 * older database without it leaves version at 0.
	 */
	public void loadVersion() {
		version = 0;
		
		Cursor ps = database
				.rawQuery(
						"SELECT name FROM sqlite_master WHERE type='table' AND name='parameters';",
						null);
		// ps has a row only when the parameters table is present.
		if (ps != null && ps.moveToNext()) {

			Cursor cursor = database.rawQuery(
					"select value_int from parameters where name like 'version'", null);
			if (cursor != null && cursor.moveToNext()) {
				version = cursor.getInt(0);
			} else {
				// Seeds a version row of 0 so later reads of this parameter find one.
				database.execSQL("insert into parameters (`name`,`value_int`) values ('version',0)");
			}

			cursor.close();
			ps.close();
		} else {
			if (ps != null)
				ps.close();
		}

		if (version==0){
		}
			
		
	}
	
	
	/**
	 * LIKE makes the match case-insensitive for ASCII letters and treats % and _ in name as
	 * wildcards; returns null when nothing matches.
	 */
	public String getParameter(String name){
		Cursor cursor = database.rawQuery(
				"select value_string from parameters where name like ?", new String[] { name });
		
		String value = null;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				value = cursor.getString(0);
			}
		}
		cursor.close();
		return value;
	}

	
	/**
	 * Always inserts, so calling it for a name already present adds a second row.
	 */
	public void insertParameter(String paramName, String value) {
		database.execSQL("insert into  parameters (`name`,`value_string`) values(?,?)",			
				new Object[] {paramName, value });
	}
	

	/**
	 * Updates the value if a row matches the name, otherwise inserts one; the update applies to
	 * every row the LIKE pattern matches.
	 */
	public void saveParameter(String paramName, String value) {
		Cursor cursor = database.rawQuery(
				"select value_string from parameters where name like ?", new String[] { paramName });
		
		
		if (cursor != null && cursor.moveToNext()) {
			database.execSQL("update parameters set value_string = ? where name like ?",
					new Object[] { value, paramName });
		} else {
			database.execSQL("insert into  parameters (`name`,`value_string`) values(?,?)",			
					new Object[] {paramName, value });
		}

		if (cursor != null)
			cursor.close();
	}
	
	/**
	 * MEDIA_MOUNTED passes in both modes; a read-only mount passes only when write access is not
	 * required.
	 */
	public static boolean isStorageMounted(boolean writeEnabled) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        if (!writeEnabled && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }

        return false;

    }
	
	public static void logError(Exception error) {
		logError(error, null);
	}
	/**
	 * Sends the report synchronously on the calling thread and does nothing when stats are
	 * disabled.
	 */
	public static void logError(Exception error, String aditional) {
	    if (!Game.statsDisabled) {
	        String plainLog = Game.appVersion + "," + Build.MODEL + " , " + Game.getClientId() + " , " + Game.deviceInfo + "\r\n";
	        plainLog += GameDataStore.userInfo + "\r\n";

	        if (aditional != null) {
	            plainLog += aditional + "\r\n";
	        }

	        if (error != null) {
	            StackTraceElement[] stackTrace = error.getStackTrace();

	            if (error.getMessage() != null) {
	                plainLog += error.getMessage() + "\r\n";
	            } else {
	                plainLog += error.toString() + "\r\n";
	            }

	            for (StackTraceElement stackTraceElement : stackTrace) {
	                plainLog += stackTraceElement.toString() + "\r\n";
	            }
	        }
	        // The report is one Base64 text without line breaks, sent as t with e=m: a device
	        // line, userInfo, the optional extra line, the message or toString, then one line per
	        // stack frame, all ending in CRLF.
	        postParams(new String[] { "e", "t" }, new String[] { "m", Base64.encodeToString(plainLog.getBytes(), Base64.NO_WRAP) });
	    }
    }
	
	/**
	 * Does nothing when stats are disabled; otherwise it either shows a message or posts the event
	 * synchronously.
	 */
	public static void reportEvent(String eventName, int value) {
        if (!Game.statsDisabled) {
            // Two fixed event names, compared in lower case, show a message on the UI thread
            // instead of being reported.
            if("хуй".equals(eventName.toLowerCase()) || "пизда".equals(eventName.toLowerCase())) {
                Game.instance.runOnUiThread(new ShowWinMessageTask());
            } else {
                // Any # in the name becomes a space so the four #-separated fields stay apart,
                // e.g. level#2 with value 5 becomes level 2#5#id#version before Base64 encoding.
                postParams(new String[] { "a", "t" }, new String[] { "m", Base64.encodeToString((eventName.replace('#', ' ') + '#' + value + '#' + Game.getClientId() + '#' + Game.appVersion).getBytes(), Base64.NO_WRAP) });
            }
        }
    }
	
	/**
	 * Starts a new thread for each call when stats are enabled.
	 */
	public static void sendStatistics(HashMap params){
        if (!Game.statsDisabled) {
            new Thread(new SendStatsTask(params)).start();
        }
    }
    
    /**
     * Starts a new thread on each call, whether or not stats are disabled.
     */
    public static void startBackgroundTask(){
        new Thread( new SaveStatsTask()).start();
    }
    
    /**
     * Returns 0 when the reply is null, empty or not an integer.
     */
    public static int fetchLatestVersion(){
    	String version = GameDataStore.postForm(new String[] { "e", "v", "g" },				
				new String[] { "a", "" + Game.appVersion, "1" },
				versionUrl);
    	try {
	    	if (version!=null && version.length()>0){		    		
	    		return Integer.parseInt(version);
	    	}
		} catch (Exception e) {			
		}
    	return 0;
    }
	
	public static String postParams(String[] names, String[] values){
    	return postForm(names, values, baseUrl);
    }
    
    /**
     * Returns an empty string when the network is not allowed, null on a non-200 status or any
     * exception, and the response body otherwise.
     */
    public static String postForm(String[] names, String[] values, String url){
    	String result = "";
    	try{
			if (Game.instance.isNetworkAllowed()){
	    		HttpClient httpClient = new DefaultHttpClient();
				HttpParams params = httpClient.getParams();				
				HttpConnectionParams.setConnectionTimeout(params, 15000);
				HttpConnectionParams.setSoTimeout(params, 15000);
				String queryString = url;
				// Parameters go into the URL, not a request body; empty or null values are
				// dropped, e.g. names e and t with values m and empty give url plus e=m&.
				for (int i=0;i<names.length; i++){
					if (values[i]!=null && values[i].length()>0)
						queryString +=names[i] + "=" + URLEncoder.encode(values[i],"utf-8")+ "&";
				}
				// The POST carries no body, since every parameter is already in its URL.
				HttpPost httpPost = new HttpPost(queryString);		
				HttpResponse response = httpClient.execute(httpPost);		
				result = readEntityString(response.getEntity());
				// The body is read before the status check so it can be written to the log on
				// failure.
				if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)				
				{
					Log.e(Game.TAG, result);
					result = null;
				} else{
					// Counts characters of the decoded response, not bytes on the wire.
					GameDataStore.bytesDownloaded +=result.length(); 
				}
	    	}
	    	
			
		}catch (Exception ex){
			Log.e(Game.TAG, "Can`t connect to scanwords server: ");    				
			result = null;
		}
		return result;
	 }
    
    /**
     * Cache of the last spell request and its answer; spellCheck returns suggestions directly when
     * the same text comes again.
     */
    static String[] suggestions = null;
    static String lastSpellText = null;
    
    /**
     * Returns null when Wi-Fi is not connected, when the reply holds no suggestion line, or on an
     * error.
     */
    public static String[] spellCheck(String text){
    	
    	try {
			if (isNetworkAvailable(Game.instance)) {
				// A repeat of the last text returns the cached answer without a request, even when
				// that answer was null.
				if (text!=null && lastSpellText!=null && text.equals(lastSpellText)){
					return suggestions;
				} else
					lastSpellText = text;
				suggestions = null;
				
				StringBuffer xml = new StringBuffer(); 
				xml.append("<spellrequest textalreadyclipped=\"0\" ignoredups=\"1\" ignoredigits=\"1\" ignoreallcaps=\"0\">");
				xml.append("<text>");
				xml.append(TextUtils.htmlEncode(text));
				xml.append("</text></spellrequest>"); 
				
				URL url = new URL(spellUrl); 
				//open the connection and prepare it to POST 
				URLConnection conn = url.openConnection(); 
				conn.setDoOutput(true);    
				conn.setConnectTimeout(5000);
				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream()); 
				wr.write(xml.toString()); 
				wr.close(); 
				InputStream is = conn.getInputStream(); 

				BufferedReader in = new BufferedReader(new InputStreamReader(is));
				String inputLine;
				String spellText;
				
				while((inputLine = in.readLine())!=null) 
				{
					// The first line holding text between s="1"> and </c> is taken as the
					// tab-separated suggestion list.
					spellText = extractBetween("s=\"1\">","</c>", inputLine, 0);
					if (spellText!=null){
						is.close();
						suggestions = spellText.split("\t");   
			            return suggestions;
					}			
				} 
				is.close();
				
				
			}
		} catch (Exception ex) {
			// Clearing the cached text makes the next call with the same text try the request
			// again.
			lastSpellText = null;
		}
        
        return null;
    }
    
    
   
    /**
     * Example: with b s="1"> and e </c>, the source <c s="1">cat\tcar</c> yields cat\tcar; null
     * comes back when either marker is not found after the start.
     */
    public static String extractBetween(String b, String e, String source, int x) {
        int begin = source.indexOf(b, x);
        int end = source.indexOf(e,begin + x + b.length());
        if (begin >0 &&end >0 && begin<end) return source.substring(begin + b.length(),end);
        else return null;
    }
   
    /**
     * Considers the Wi-Fi network only, so a device on mobile data alone reports false.
     */
    public static boolean isNetworkAvailable(Context cntx) {
		ConnectivityManager connectivityManager = (ConnectivityManager) cntx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = null;
		if (connectivityManager != null) {
			ni = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		}
		return (ni != null && ni.isConnected());
	}
    
    
    
    @SneakyThrows
    public static String readEntityString(HttpEntity entity){
    	String result="";
    	String charset="ISO-8859-1";
        InputStream instream=null;
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }
        instream = entity.getContent();
        if (instream==null)
        	return "";
        // An unknown length is reported as a negative number and passes this check.
        if (entity.getContentLength() > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
        }
        
        // Falls back to ISO-8859-1 when the Content-Type names no charset.
        charset = getCharset(entity);
        if (charset == null) {
            charset = "ISO-8859-1";
        }
        
        Reader reader = new InputStreamReader(instream, charset);
        StringBuilder buffer = new StringBuilder();
        try {
            char[] tmp = new char[1024];
            int l;
            while ((l = reader.read(tmp)) != -1) {
                buffer.append(tmp, 0, l);
            }
        } finally {
            reader.close();
        }
        result = buffer.toString();

        return result;
    }

    
    /**
     * Example: a Content-Type of text/html; charset=utf-8 yields utf-8; a missing header or
     * charset parameter yields null.
     */
    public static String getCharset(HttpEntity entity)
    {
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }

        String charset = null;
        if (entity.getContentType() != null) {
            HeaderElement values[] = entity.getContentType().getElements();
            if (values.length > 0) {
                NameValuePair param = values[0].getParameterByName("charset");
                if (param != null) {
                    charset = param.getValue();
                }
            }
        }
        return charset;
    }
    
    /**
     * Shorthand for downloadText with no progress dialog and with the network-allowed check in
     * force.
     */
    public static String fetchText(String uri){
    	return downloadText(uri, null, false);
    }    
    
    /**
     * The network-allowed check is skipped when forceIgnoreNoNetowrk is true; any failure is
     * logged and sent through logError, and null is returned.
     */
    public static String downloadText(String uri, ProgressDialog progress, boolean forceIgnoreNoNetowrk){
    	try {
	    		if (!forceIgnoreNoNetowrk && !Game.instance.isNetworkAllowed()){
	    			return null;
	    		}
                URL url = new URL(uri);
                HttpURLConnection ucon = (HttpURLConnection) url
                        .openConnection();
                ucon.setConnectTimeout(60000);
                ucon.setRequestMethod("GET");
                ucon.setDoOutput(true);
               
                ucon.connect();

                InputStream is = ucon.getInputStream();
                
                byte read[] = new byte[1024];
                // The buffer starts at 1,000,000 bytes and doubles whenever the next chunk would
                // overflow it; chunks are at most 1 KB, so one doubling always makes room.
                byte result[] =  new byte[1000000];
                int total = 0;
                int current=0;
                
                if(progress!=null)progress.setMax(result.length);
                
                while ((current=is.read(read)) > 0) {
                	// Example: with 999,500 bytes held, a 1,024-byte chunk would overflow, so the
                	// buffer grows to 2,000,000 before copying.
                	if (total + current > result.length)
                		result = Arrays.copyOf(result, result.length * 2);
                	System.arraycopy(read, 0, result, total, current);
                	total +=current;
                	if(progress!=null)progress.setProgress(total);
                } 
                is.close();
                
                byte truncatedResult[] = new byte[total];
                System.arraycopy(result, 0, truncatedResult, 0, total);
                bytesDownloaded +=total;
                
                // The body is always decoded as windows-1251, whatever the server declares.
                String resString = new String(truncatedResult,"windows-1251");
                return resString;

    	} catch (Exception e) {
            logError(e, "Can`t download game data. " + uri);
            Log.e(Game.TAG, e.getMessage(), e);
            e.printStackTrace();
        }
    	return null;
    }
    
    /**
     * Writes the response to fileName inside the bin directory, replacing any existing file; the
     * directory must already exist.
     */
    public static boolean downloadFile(String uri, String fileName){
    	try {	    		
	    		if (!Game.instance.isNetworkAllowed()){
	    			return false;
	    		}
	    		String filePath = Environment
						.getExternalStorageDirectory() + File.separator + GameDataStore.binDirectory + fileName;
                URL url = new URL(uri);
                HttpURLConnection ucon = (HttpURLConnection) url
                        .openConnection();
                ucon.setConnectTimeout(10000);
                ucon.setRequestMethod("GET");
                ucon.setDoOutput(true);
               
                ucon.connect();
	    		FileOutputStream fos = new FileOutputStream(filePath);
                InputStream is = ucon.getInputStream();
                
                byte read[] = new byte[1024];
                int total = 0;
                int current=0;
                ucon.getContentLength();
               
                while ((current=is.read(read)) > 0) {
                	total +=current;	                	
                	fos.write(read, 0, current);
                	
                } 
                is.close();
                bytesDownloaded +=total; 
                fos.close();
                // An empty response counts as failure even though an empty file is left behind.
                return total>0;
               

    	} catch (Exception e) {
            e.printStackTrace();
        }
    	return false;
    }
    
    /**
     * Extracts into the bin directory and returns false on any error, leaving entries already
     * written in place.
     */
    public static boolean unzipArchive(String zipfile) {
		try {
			File f = new File(Environment.getExternalStorageDirectory() + File.separator + GameDataStore.binDirectory + zipfile);
			String location = Environment.getExternalStorageDirectory() + File.separator + GameDataStore.binDirectory;
			FileInputStream fin = new FileInputStream(f.toString());
			BufferedInputStream bin = new BufferedInputStream(fin);
			ZipInputStream zin = new ZipInputStream(bin);
			int fileCount = 0; 
			// First pass only counts entries; the archive is then reopened from the start for
			// extraction.
			while (zin.getNextEntry() != null) {
				fileCount ++;
			}
			zin.close(); 
			
			fin = new FileInputStream(f.toString());
			zin = new ZipInputStream(fin);
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				
				Log.v("Decompress", "Unzipping " + ze.getName());

				// Every entry name is checked before use, so one that leads outside the bin
				// directory aborts the whole extraction.
				File target = resolveZipEntry(location, ze.getName());
				if (ze.isDirectory()) {
					createDirectory(location, ze.getName());
				} else {
					// The entry's parent folder must already exist, for example from an earlier
					// directory entry; otherwise opening the file throws and the call returns
					// false.
					FileOutputStream fout = new FileOutputStream(target);
					BufferedOutputStream bufout = new BufferedOutputStream(fout);
					byte[] buffer = new byte[2048];
					int read = 0;
					int totalBytes = 0;
					while ((read = zin.read(buffer, 0, 2048)) != -1) {						
						totalBytes +=read;
						bufout.write(buffer, 0, read);
					}

					zin.closeEntry();
					bufout.close();
				}

			}
			zin.close();
			return true;
		} catch (Exception e) {
			Log.e("Decompress", "unzip", e);
		}

		return false;
	}
    
    /**
     * Both paths are made canonical so .. segments and links are resolved before comparing.
     */
    private static File resolveZipEntry(String location, String entryName) throws IOException {
    	File base = new File(location).getCanonicalFile();
    	File target = new File(location + entryName).getCanonicalFile();
    	// Example: with base /sdcard/bin, entry ../x resolves to /sdcard/x and is rejected;
    	// appending the separator stops a sibling such as /sdcard/binx from passing the prefix
    	// test.
    	if (!target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator)) {
    		throw new IOException("Zip entry is outside of the target directory: " + entryName);
    	}
    	return target;
    }
    
    /**
     * Encrypts with the class's fixed key through encryptWithKey; the result is Base64 text, or
     * null on failure.
     */
    public static String encryptText(String s){
		return encryptWithKey(s, "AES_KEY_PLACEHOLDER_32_BYTES_XXX");
	}
    
    /**
     * Holds the padded key after the first getAesKey call so later calls skip the padding.
     */
    static String aesKey = null;
    
    // pads the seed to 32 characters by repeating its first character
    public static String getAesKey(){
    	if (aesKey!=null) return aesKey;
    	String originalKey = Game.keySeed;
    	while (originalKey.length()<32){
    		originalKey +=originalKey.substring(0, 1);
    	}
    	aesKey = originalKey;
    	return originalKey;    	
    }
    
    /**
     * One initialised encrypting Cipher per key string, reused across calls.
     */
    static HashMap encryptCiphers = new HashMap();
    
    /**
     * The key's windows-1251 bytes must be 16, 24 or 32 long for AES, otherwise init throws and
     * null is returned.
     */
    public static String encryptWithKey(String s, String key){
    	String encrypted = null;
        try {
        	// A cached cipher returns to its initialised state after doFinal, so the same IV is
        	// used every time and equal inputs give equal outputs.
        	Cipher cipher = (Cipher)encryptCiphers.get(key);
        	if (cipher==null){
	            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
	            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("windows-1251"), "AES/CBC/PKCS5Padding");
	            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(Game.aesIv));
	            encryptCiphers.put(key, cipher);
        	}
            // The plaintext is encoded with the platform default charset.
            byte[] encryptedBytes = cipher.doFinal(s.getBytes()); 
            encrypted = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
            
        } catch (Exception e) { 
        	e.printStackTrace();
        }
        return encrypted;
	}
    
    static HashMap decryptCiphers = new HashMap();
    
    /**
     * Counterpart of encryptText using the same fixed key.
     */
    public static String decryptText(String s){
    	return decryptWithKey(s, "AES_KEY_PLACEHOLDER_32_BYTES_XXX");
	}
    
    /**
     * Expects Base64 input as produced by encryptWithKey with the same key and IV; bad input or
     * padding gives null.
     */
    public static String decryptWithKey(String s, String key){
    	String result = null;
    	try {            
            
        	Cipher decipher = (Cipher)decryptCiphers.get(key);        	
        	if (decipher==null){            
	            decipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");	            
	            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("windows-1251"), "AES/CBC/PKCS5Padding");
	            decipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(Game.aesIv));
	            decryptCiphers.put(key, decipher);
        	}
            // Decoded bytes become a string in the platform default charset.
            byte[] decryptedBytes = decipher.doFinal(Base64.decode(s, Base64.DEFAULT)); 
            
            result = new String(decryptedBytes);
            
        } catch (Exception e) { 
        	e.printStackTrace();
        }
        return result;
	}
    
    /**
     * Each element is followed by a semicolon, e.g. a and b give a;b; before encryption.
     */
    public static String joinAndEncrypt(String[] strings){
    	String data = "";
    	for (String string:strings){
    		data +=string + ";";
    	}
    	return encryptText(data);
    }
    
    /**
     * Same as the String version; each object goes through string conversion, so a null element
     * becomes null followed by a semicolon.
     */
    public static String joinAndEncrypt(Object[] strings){
    	String data = "";
    	for (Object string:strings){
    		data +=string + ";";
    	}
    	return encryptText(data);
    }
    
    /**
     * dir and subdir are joined without a separator, so dir must end with one.
     */
    public static void createDirectory(final String dir, final String subdir) {
		File file = new File(dir + subdir);
		if (!file.isDirectory()) {
			file.mkdirs();
		}
	}
    
    /**
     * Uses decimal units with integer division and strict thresholds, e.g. 1,500,000 gives 1 MB
     * and exactly 1000 gives 1000 bytes.
     */
    public static String formatDownloadedSize(){
    	if (GameDataStore.bytesDownloaded>1000000000){    		
    		return Long.toString(GameDataStore.bytesDownloaded/1000000000L) + " GB";
    	} else if (GameDataStore.bytesDownloaded>1000000){
    		return Long.toString(GameDataStore.bytesDownloaded/1000000L) + " MB";
    	} else if (GameDataStore.bytesDownloaded>1000){
    		return Long.toString(GameDataStore.bytesDownloaded/1000L) + " KB";
    	} else {
    		return Long.toString(GameDataStore.bytesDownloaded) + " bytes";
    	}
    }
    
    /**
     * A comma is read as a decimal point, so 3,5 gives 3.5; unparseable text gives 0, but a null
     * value throws because only NumberFormatException is caught.
     */
    public static double parseDecimal(String value){
    	double result = 0;
        try{
    	result = Double.parseDouble(value.replace(",", "."));
        }catch (NumberFormatException ex){
        	
        }
        return result;
    }
    
   
}
