/*
 * Handles an NFC tag delivered to this activity. It shows the tag's NDEF records and checks that
 * the first record is a URI whose id and vc query parameters match a verification code derived by
 * SHA-1 from the tag's 7-byte id. It then sends an nfc_check request through TaxiService. The
 * reply arrives as a broadcast or new intent, and nfcCheckRespHandler either shows an alert or
 * prepares an intent for Main or PickTeam. A success or error sound plays after each tag, and the
 * shared fields audioStatus, launchActivity and readyActivity make doFinalAction open the next
 * screen only once both the sound and the reply have finished, in either order.
 */
package com.obtetec.GetTaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtetec.GetTaxi.ws.NfcResp;
import com.obtetec.GetTaxi.ws.TaskApiNfcCheck;
import com.obtetec.GetTaxi.ws.WsUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

public class TagViewer extends Activity {
	static final int ACTIVITY_TIMEOUT_MS = 1000;
	public	static final int DLG_ALERT = 21;
	public	static final int DLG_IN_PROGRESS = 22;
	/**
	 * These values match the literals stored in audioStatus: 0 nothing playing, 1 verified tag
	 * sound, 2 rejected tag sound.
	 */
	static final int NFC_AUDIO_ERROR_TAG = 2;
	static final int NFC_AUDIO_FINISH = 0;
	static final int NFC_AUDIO_KNOWN_TAG = 1;
	
	static final String TAG = "ViewTag";
	LinearLayout mTagContent;
	TextView 			mTitle;
	private BroadcastReceiver   mReceiver;
	private TaxiApp 	ctx = null;
	/**
	 * True while paused. The receiver then lets the ordered broadcast continue to lower-priority
	 * receivers; while resumed it aborts the broadcast after handling it.
	 */
	private boolean 	mStopReceive = true;
	private boolean		mNewIntent = false;
	/**
	 * doNfcCheck interrupts and joins this thread if it is still alive before it sends a new
	 * request.
	 */
	WebService.ServiceThread nfc = null;
	public String		hexTagId;
	public String		tagUrl;
	public String		urlId;
	public String		urlVc;
	public boolean		vcOk;
    public boolean 		finishOnCompletion = false;
    /**
     * Set to 1 while the progress dialog is up and back to 0 when it is dismissed or a reply is
     * handled.
     */
    int inAct = 0;
	private ProgressDialog pd = null;
	/**
	 * The completion listener reads this to choose the next step: 2 closes the activity, 1 goes on
	 * to doFinalAction, and it is always reset to 0 afterwards.
	 */
	private int audioStatus = 0;
	private MediaPlayer mp = null;
	private AssetManager am = null;
    AssetFileDescriptor afd = null;
    /**
     * readyActivity and launchActivity are filled in by nfcCheckRespHandler on success, and
     * doFinalAction needs both before it launches anything.
     */
    Intent readyActivity = null;
    boolean doNfcLookup = false;
    boolean launchActivity = false;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean useBroadcast = true;
        
        if ( useBroadcast ) {
        	// Priority 2 on the NoticeReceiver filter offers ordered broadcasts to this receiver
        	// before lower-priority receivers, so a foreground viewer can take nfc_check replies
        	// for itself.
        	mReceiver = new BroadcastReceiver() {
        		@Override
        		public void onReceive(Context ctx, Intent intent) {
    				Bundle b = intent.getExtras();
        			// Every matching broadcast is processed, paused or not; only whether it is
        			// consumed depends on mStopReceive.
        			handleNewIntent(intent, mStopReceive);
        			if ( mStopReceive == false ) {
        				abortBroadcast();
        			}
        		}
        	};
        	IntentFilter filter = NoticeReceiver.newFilter();
        	filter.setPriority(2);
        	// Registered here and unregistered in onDestroy, so the receiver lives for the whole
        	// activity, not only while it is resumed.
        	registerReceiver(mReceiver, filter);
        }

		// When the volume keys are pressed, it adjusts the playback stream volume
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.dispatch_nfc);
        mTagContent = (LinearLayout) findViewById(R.id.list);
        mTitle = (TextView) findViewById(R.id.title);
        // The launching intent is processed at once, so a tag intent starts parsing, verification,
        // the sound and the network request during onCreate.
        resolveIntent(getIntent());
    }
	
    @Override
	protected void onResume() {
    	boolean useBroadcast = true;
		super.onResume();
		if ( useBroadcast ) {
			mStopReceive = false;
			// Paired with fgDispatchOnPause in onPause, together with the mStopReceive toggle.
			TaxiApp.fgDispatchOnResume(this);
		}
	}
	
    @Override
	public void onPause() {
    	boolean useBroadcast = true;
		if ( useBroadcast ) {
			mStopReceive = true;
			TaxiApp.fgDispatchOnPause(this);
		}
		super.onPause();
	}
    
    @Override
    protected void onDestroy()
    {
    	Log.e(TAG, "ViewTag destroyed");
    	boolean useBroadcast = true;
    	
    	if ( useBroadcast ) {
    		unregisterReceiver(mReceiver);
    	}
    	super.onDestroy();
    }
    
    /**
     *  return true if url is validated. false otherwise
     *  
     */
    boolean doActionOnTag(byte[] id, NdefMessage[] msgs) { 
       // Any rejection here returns false, which makes resolveIntent play the error sound and
       // close the activity when it finishes.
       if ( msgs == null || msgs.length == 0 ) {
        	return false;
        }
        
        // Seven bytes are required because hexTagId formats exactly the first seven; any further
        // id bytes are ignored.
        if ( id == null || id.length < 7 ) {
        	return false;
        }
        
        // Only the first record of the first message is checked; other records and messages are
        // shown but never verified.
        List<ParsedNdefRecord> records = NdefMessageParser.parse(msgs[0]);        	
        final int size = records.size();
        if ( size < 1 ) {
        	return false;
        }
        if ( !(records.get(0) instanceof UriRecord) ) {
        	return false;
        }
    	Uri uri = ((UriRecord) records.get(0)).getUri();
    	if ( uri == null ) {
    		return false;
    	}

    	//tagId
    	hexTagId = String.format("%02x%02x%02x%02x%02x%02x%02x",
				id[0] & 0xFF,
				id[1] & 0xFF,
				id[2] & 0xFF,
				id[3] & 0xFF,
				id[4] & 0xFF,
				id[5] & 0xFF,
				id[6] & 0xFF
		);
    	
    	// By now hexTagId holds 14 lowercase hex digits, e.g. id bytes 04 1F 2B 3C 4D 5E 6F give
    	// "041f2b3c4d5e6f".
    	String queryId = uri.getQueryParameter("id");
    	String vc = uri.getQueryParameter("vc");
    	   	
    	String p = uri.getPath();
    	// The address check below is an exact, case-sensitive comparison of scheme + "://" + host
    	// + path, so an extra trailing slash or another scheme clears pathOk.
    	boolean pathOk = true;
    	Log.e(TAG, "path "+p);
    	String u = uri.getHost();
    	String s = uri.getScheme();
    	
    	Log.e(TAG, "s "+s);
    	Log.e(TAG, "u "+u);    	
    	// need check = http://tsm.emome.net/nfc
    	if ( "http://tsm.emome.net/nfc".compareTo(s + "://" + u + p) == 0 ) {
    		;    
    	}
    	else {
    		Log.e(TAG, "invalid path");
    		pathOk = false;
    	}
    	// The id, the vc and a matching path are all required; otherwise the method returns false
    	// before any hashing or network work.
    	if ( queryId != null && vc != null && pathOk == true ) {
    	}
    	else {
    		return false;
    	}
    	try 
    	{
    		// The hash input is hexTagId, then the id query value, then a fixed suffix, e.g.
    		// "041f2b3c4d5e6f" + "123" + suffix.
    		String tmp = String.format("%s%sTSM_NFC", 
    				hexTagId,
    				queryId
    				);
        	// A SHA-1 digest is 20 bytes, so indexes 16 to 19 below are its last four bytes. They
        	// become 8 lowercase hex digits, and because compareTo is case-sensitive an uppercase
        	// vc never matches.
        	MessageDigest cript = MessageDigest.getInstance("SHA-1");
        	cript.reset();
        	Log.e(TAG, "tmp "+tmp);
        	// getBytes uses the platform default charset.
        	byte[] ba = tmp.getBytes();
 			cript.update(Arrays.copyOfRange(ba, 0, tmp.length()));
 			byte[] digest = cript.digest();
 			Log.e(TAG, "digest.size() " + digest.length);
 			
 			// verification code is the last 4 bytes of the SHA-1 digest
	         String v = String.format("%02x%02x%02x%02x",    
	        		            digest[4 * 4 + 0] & 0xFF,
	        		            digest[4 * 4 + 1] & 0xFF,
	        		            digest[4 * 4 + 2] & 0xFF,
	        		            digest[4 * 4 + 3] & 0xFF
	         		           );
	         Log.e(TAG, "qvc " +vc + ", v " + v + " is same ? " + (0 == v.compareTo(vc)) );
	     	String pkgName = getClass().getPackage().getName();
	     	// nfcCheckRespHandler and doFinalAction read this field, so it must be set here before
	     	// any reply is handled.
	     	ctx = (TaxiApp)this.getApplicationContext();

        	Log.e(TAG, "ctx " + ctx + ", ctx.webService " + ctx.webService);
	 	    // The shared web service is built only once per application process. Later tags reuse
	 	    // it together with the URL, uuid, version and device string set up here.
	 	    if ( ctx.webService == null ) {
	     			WsUtil.setUrl(TaxiApp.url);
	     			ctx.webService = new WebService();
	 	    		ctx.webService.setContext(ctx);
	     			
	         	String serial = "null";
	         	// The serial is read from Build.SERIAL by reflection; any failure is only logged
	         	// and serial stays "null".
	         	try {
	                    Class<?> c = Class.forName("android.os.Build");
	                    Field serialField = c.getField("SERIAL");
	                    serialField.get(null);
	                    serial = (String)serialField.get(null);
	         		
	        		Log.i(TAG, "serial: " + serial );
	             } catch(Exception e) {
	         		Log.i(TAG, "fail to get serial: " + e.getMessage() );
	             }
	         	
	            ctx.uuid = PickTeam.generateUuid(getContentResolver(), getBaseContext());
	         	ctx.webService.mUuid = ctx.uuid;
	         	Log.e(TAG, "ctx.webService.uuid " + ctx.webService.mUuid);
	         	
	 			// get version code and version name from manifest
	 			try {
	 				Log.i(TAG, "package name = " + pkgName);
	 				PackageInfo pInfo = getPackageManager().getPackageInfo(getClass().getPackage().getName(), PackageManager.GET_META_DATA );
	 				
	 				// If the package lookup fails, the version falls back to "1" and "1.0".
	 				ctx.mVersionCode = Integer.toString(pInfo.versionCode);
	 				ctx.mVersionName = pInfo.versionName;
	 			}
	 			catch(Exception e) {
	 				ctx.mVersionCode = "1";
	 				ctx.mVersionName = "1.0";
	 			}
	 			//Telephony
	 			TelephonyManager tm = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
	 			String phoneNumber = tm.getLine1Number();
	 			// A missing line number becomes "(null)", so the device string always has a
	 			// readable fourth field.
	 			if ( phoneNumber == null ) {
	 				phoneNumber = "(null)";
	 			}
	 			
	 			// The fields are tab-separated: "android", model, OS label, release, phone number.
	 			ctx.mDevString = String.format("android\t%s\t%s\t%s\t%s", 
	 						Build.MODEL,
	 					    "Android OS",
	 					    Build.VERSION.RELEASE,
	 					    phoneNumber
	 					);
	 			ctx.webService.mDevString = ctx.mDevString;
     		}
	 	    // The uuid is copied into the service on every tag, even when the service already
	 	    // existed.
	 	    ctx.webService.mUuid = ctx.uuid;
	 	    
        		this.tagUrl = uri.toString();
 				this.urlId = queryId; 
				this.urlVc = vc; 
	
				// The request is sent even when the codes differ; vcOk goes to the server as a
				// parameter, and the return value only chooses which sound plays.
				this.vcOk = (0 == v.compareTo(vc)) ;
				doNfcCheck();
				return this.vcOk;
 		}
	     catch (Exception e) {
	    	 // Any exception here, including one thrown while the request is being sent, ends in
	    	 // false and so in the error sound.
	    	 Log.e(TAG, "exception " + e.getLocalizedMessage());
	     }
	     
    	 return false;
  	}
    /**
     * Parses an intent and in case it is a recognized NDEF format, displays
     * the nfc tag
     */
    void resolveIntent(Intent intent) {
        String action = intent.getAction();
        
        // Tags without an NDEF dispatch are only displayed; the activity finishes right after
        // building the views, with no verification or sound.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
            Parcelable[] rawMsgs = intent
                    .getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

            NdefMessage[] msgs;
            if (rawMsgs != null) {
                msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];
                }
            } else {
                // Unknown tag type
                byte[] empty = new byte[] {};
                // A tag with no NDEF messages gets one empty TNF_UNKNOWN record, so buildTagViews
                // still has a message to show.
                NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, empty, empty);
                NdefMessage msg = new NdefMessage(new NdefRecord[] {
                        record
                });
                msgs = new NdefMessage[] {
                        msg
                };
            }
            // Setup the views
            buildTagViews(msgs);
            finish();
        }
        else if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
        	// NDEF tags get the full flow: title, record views, verification, request and sound.
        	Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
           byte[] tagId = tag.getId();
        	Log.e(TAG, "tagId.length " + tagId.length);
           
        	Parcelable[] rawMsgs = intent
                    .getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

            NdefMessage[] msgs;
            if (rawMsgs != null) {
                msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];
                }
            } else {
                // Unknown tag type
                byte[] empty = new byte[] {};
                NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, empty, empty);
                NdefMessage msg = new NdefMessage(new NdefRecord[] {
                        record
                });
                msgs = new NdefMessage[] {
                        msg
                };
            }
            
            // Ids shorter than seven bytes leave the title unchanged; doActionOnTag rejects them
            // too.
            if ( tagId.length >= 7 ) {
            	setTitle("tag "+ String.format("%02x %02x %02x %02x %02x %02x %02x",
					tagId[0] & 0xFF,
					tagId[1] & 0xFF,
					tagId[2] & 0xFF,
					tagId[3] & 0xFF,
					tagId[4] & 0xFF,
					tagId[5] & 0xFF,
					tagId[6] & 0xFF
				));
            }
            // Setup the views
            buildTagViews(msgs);
            
            boolean rc = doActionOnTag(tagId, msgs);
            // Verified gives 1 and the success sound, which later leads to doFinalAction; rejected
            // gives 2 and the error sound, which finishes the activity.
            audioStatus = ( rc == true ) ? 1 : 2;
    		try {
				playNFCAudio();
			} catch (Exception e) {
				Log.e(TAG, "playNFCAudio() error " + e.getLocalizedMessage());
			}
        } else {
            // Any other action closes the viewer at once.
            Log.e(TAG, "Unknown intent " + intent);
            finish();
            return;
        }
    }
    
    void buildTagViews(NdefMessage[] msgs) {
        if (msgs == null || msgs.length == 0) {
            return;
        }
        
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout content = mTagContent;
        
        // Parse the first message in the list
        // Build views for all of the sub records
        content.removeAllViews();
        // Old views are removed first, so a newly scanned tag replaces the previous list. A
        // divider is inflated after every record, including the last.
        List<ParsedNdefRecord> records = NdefMessageParser.parse(msgs[0]);
        final int size = records.size();
        for (int i = 0; i < size; i++) {
            ParsedNdefRecord record = records.get(i);
            content.addView(record.getView(this, inflater, content, i));
            inflater.inflate(R.layout.tag_divider, content, true);
        }
        
    }
    
    @Override
    public void onNewIntent(Intent intent) {
    	
    	Log.e(TAG, "ViewTag onNewIntent " + intent);
		Bundle b = intent.getExtras();
		// mNewIntent records only that the intent carried a notification extra; the intent itself
		// is handled the same way either way.
		if ( b != null ) {
  			String s1 = b.getString("notification");
  			if ( s1 != null ) {
  				mNewIntent = true;
  			}
		}


    	// The stopReceive flag is not used by handleNewIntent.
    	handleNewIntent(intent, false);
    }
    
    private void handleNewIntent(Intent intent, boolean stopReceive) {
		Bundle b = intent.getExtras();
		if ( b != null ) {
			// setIntent makes getIntent return this latest intent from now on.
			setIntent(intent);
			String notification = b.getString("notification");
			// Only notification "cmd" with _cmd "nfc_check" counts as a reply. Any other extras
			// are treated as a tag intent, and resolveIntent finishes the activity for unknown
			// actions. Intents with no extras are ignored.
			if ( "cmd".equals(notification) ) {
				String _cmd = b.getString("_cmd");
				if ("nfc_check".equals(_cmd) ) {
					nfcCheckRespHandler(b);
				}
			}
			else {
				resolveIntent(intent);
			}
		}

    }
    
    @Override
    public void setTitle(CharSequence title) {
    	// Titles are written into the layout's TextView instead of the window title, so this only
    	// works after setContentView has set mTitle.
    	mTitle.setText(title);
    }

    
    private AlertDialog dlgAlert;

	@Override
	protected Dialog onCreateDialog(int id) {
		switch( id ) {
		case DLG_ALERT:
		{
            // The placeholder texts are replaced by nfcCheckRespHandler. onCreateDialog runs once
            // per id, so later showDialog calls reuse the same dlgAlert and pd objects.
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle("x");
            ad.setMessage("x");

            dlgAlert = ad.create();
            Log.i(TAG, "DLG_ALERT " + dlgAlert);
            return dlgAlert;
		}
		case DLG_IN_PROGRESS:
		{
			 pd = new ProgressDialog(this);
			pd.setTitle("連線中");
			pd.setMessage("請稍候...");
			pd.setCancelable(false);
			return pd;
		}
	}
    return null;
}
	
    
    /**
    *
    * Play audio resource by using android native MediaPlayer class
    * @throws IOException
    *
    * */
    private void playNFCAudio() throws IOException {
    	// Every tag read vibrates for 500 ms before the sound starts.
    	Vibrator vibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);  
        vibrator.vibrate(500); 
	    Log.e(TAG, "am " + am);
	    if ( am == null ) {
	    	am = getAssets();
	    }

	    Log.e(TAG, "mp " + mp);
		// Any earlier player is stopped and released first, so a quickly rescanned tag cuts off
		// the previous sound.
		if ( mp != null ) {
			try {
				mp.stop();
			}
			catch (Exception e) {Log.e(TAG, "STOP " + e.getLocalizedMessage());}
			try {
				mp.release();
			}
			catch (Exception e) {Log.e(TAG, "RELEASE " + e.getLocalizedMessage());}
			mp = null;
		}
	   	
	    
        Log.e(TAG, "audioStatus " + audioStatus);
	    // Status 1 plays the success asset; any other value, including 0, plays the error asset.
	    if ( audioStatus == 1 ) {
			Log.e(TAG, "targetDetected success");
			afd = am.openFd("right2.wav");
		} else {
			Log.e(TAG, "targetDetected fail");
			afd = am.openFd("error2.wav");
		}
		Log.e(TAG, "audioStatus " + audioStatus);
	   	//
		// Audio status values
		//
    	//  0 : finished
    	//	1 : known tag
    	//  2 : error tag
	   	mp = new MediaPlayer();
	   	Log.e(TAG, "mp new");
	   	mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
	   	Log.e(TAG, "mp setAudioStreamType");
	    mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
	    Log.e(TAG, "mp setDataSource");
		// prepare is synchronous, so start can follow directly with no prepared listener.
		mp.prepare();
		Log.e(TAG, "mp prepare");
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			public void onCompletion(MediaPlayer mp) {
				Log.e(TAG, "mp.onCompletion: audioStatus " + audioStatus);
 				mp.release();
 				try {
 					afd.close();
 				}
 				catch(Exception e) {}
 				// The status is reset to 0 before doFinalAction runs, because that method only
 				// launches when audioStatus is 0.
 				if ( 2 == audioStatus ) {
 					audioStatus = 0;
					Log.e(TAG, "before finish()");
					finish();
 				}
 				else if (1 == audioStatus ) {
 					audioStatus = 0;
 					doFinalAction();
 				}
 				else {
 					audioStatus = 0;
 				}
				
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			// Returning false makes MediaPlayer also call the completion listener. That listener
			// then sees status 0 and does nothing more, so after a playback error the activity
			// neither finishes nor launches from here.
			public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
				Log.e(TAG, "mp.onError: audioStatus " + audioStatus);
						// releases all the media engine resources
					try {
						arg0.release();
					} catch (Exception e) {}
                    // close the opened res
                    try {
                    	afd.close();
                    } catch (Exception e) {
                    }
                    audioStatus =  0;
					return false;
				}
			});
		Log.e(TAG, "mp will start");
		mp.start();
		Log.e(TAG, "mp start()");
   }

   protected void showProgressDialog(String title, String message) {
    	inAct = 1;
    	// showDialog creates pd through onCreateDialog the first time, so pd is set before the
    	// title and message are changed.
    	showDialog(DLG_IN_PROGRESS);
		pd.setTitle(title);pd.setMessage(message);
		pd.show();
   }
   
   protected void dismissProgressDialog() {
   		inAct = 0;
   		try {
   			// hide keeps the dialog for reuse by the next showDialog. Exceptions, such as pd still
   			// being null, are ignored.
   			pd.hide();
   		}
   		catch(Exception e) {
   			
   		}
   }
   
	private void doFinalAction() {
		// Either path may finish last. If the reply arrives while the success sound plays (status
		// 1), nothing happens until onCompletion resets to 0 and calls again. If the sound ends
		// first, launchActivity is still false and the reply's own call launches.
		if ( doNfcLookup == false && audioStatus == 0 && launchActivity == true && readyActivity != null ) {
			ctx.startActivity(readyActivity);
			finish();
		}
    }
	
	// Handle the response of the nfc_check command
	private void nfcCheckRespHandler(Bundle b) {

		// An apiStatus of 0 means success; any other value shows the alert and leaves
		// launchActivity unset.
		int apiStatus = b.getInt("apiStatus");
		String respStr = b.getString("respStr");
		String error = b.getString("errStr");
		dismissProgressDialog();
    	doNfcLookup = false;
    	inAct = 0;

    	if ( apiStatus != 0 ) {
        	// showDialog must run first so that dlgAlert exists before its texts are set.
        	showDialog(TagViewer.DLG_ALERT);
     	    dlgAlert.setTitle("");
     	    String info;
 	    	// Statuses 1 and 4 use the reply's error text, or WsUtil's text for the code. Other
 	    	// failures show the service's description when its last code is 199, otherwise a fixed
 	    	// network message.
 	    	if ( apiStatus == 1 || apiStatus == 4 ) {
     	    	if ( error == null ) {
     	    		info = WsUtil.ErrorString(apiStatus);
     	    	}
     	    	else {
     	    		info = error;
     	    	}
     		}
     		else {
     			if ( ctx.webService.mLastSvcCode == 199 ) {
     				info = ctx.webService.mCmdError.mDescription;
     			}
     			else {
         	    	info = "暫時透過網路查詢tag資訊,請確定網路可用後再試";
     			}
     		}
     	    dlgAlert.setMessage("\n"+info+"\n");
    	}
    	else {
    		// The address and memo from the server's reply are forwarded as extras under
    		// notification "nfc".
    		final NfcResp nfcResp = ctx.webService.mNfcResp;


    		Intent i;
    		Bundle b1 = new Bundle();
    		b1.putString("notification", "nfc");
    		b1.putString("address", nfcResp.mAddr);
    		b1.putString("memo", nfcResp.mMemo);
    		// Main is the target when mainTab is set. Otherwise PickTeam is opened, and the
    		// address and memo are also stored on the application so PickTeam can read them.
    		if (ctx.mainTab) {
				i = new Intent(getBaseContext(),Main.class);
	            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		i.putExtras(b1);
    		} else {
    	 		i = new Intent(getBaseContext(),
					PickTeam.class);
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		i.putExtras(b1);
        		ctx.nfc = true;
        		ctx.nfcAddress = nfcResp.mAddr;
        		ctx.nfcMemo = nfcResp.mMemo;
    		}
    		readyActivity = i;
			launchActivity = true;


			doFinalAction();
    	}
		
	}
	private void doNfcCheck() {

		// Any earlier lookup thread is stopped and awaited before a new request, so only one is
		// active.
		if ( nfc != null ) {
			Log.e(TAG, "======= doNfc re-entry =========");
			if (nfc.isAlive()) {
				nfc.interrupt();
				try {
					nfc.join();
				}
				catch(Exception e) {
					
				}
			}
			nfc = null;
		}
		// The progress dialog stays up until nfcCheckRespHandler dismisses it.
		showProgressDialog("連線中", "請稍候...");
		Bundle b = new Bundle();
		String o = null;
		// If serialization fails, jsonParam is left out but the request is still sent.
		try {
			o = TaskApiNfcCheck.paramToJsonString(ctx.webService, hexTagId, tagUrl, urlId, urlVc, vcOk);
		}
		catch(Exception e) {
			
		}
		if ( o != null ) {
			b.putString("jsonParam", o);
		}
		// The bundle is tagged as a "request" for "nfc_check"; handleNewIntent matches the reply
		// by notification "cmd" and _cmd "nfc_check".
		TaxiService.tagCommand(b, "request", "nfc_check");
		TaxiService.actionCommand(TagViewer.this, b);
	}

}
