package com.obtetec.GetTaxi;

import android.app.Activity;
import android.net.Uri;
import android.nfc.NdefRecord;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * A parsed TNF_ABSOLUTE_URI or TNF_WELL_KNOWN/RTD_URI record.
 */
final class UriRecord implements ParsedNdefRecord {
    private static final String TAG = "UriRecord";
    public static final String RECORD_TYPE = "UriRecord";

    private final Uri mUri;

    /**
     * A null URI becomes Uri.EMPTY, so getUri and getView never see null.
     */
    private UriRecord(Uri uri) {
        if (uri == null) {
            uri = Uri.EMPTY;
        }
        mUri = uri;
    }

    @Override
    public View getView(Activity activity, LayoutInflater inflater, ViewGroup parent,
            int offset) {
        TextView text = (TextView) inflater.inflate(R.layout.tag_text, parent, false);
        text.setText(mUri.toString());
        return text;
    }

    public Uri getUri() {
        return mUri;
    }

    /**
     * Parses a TNF_ABSOLUTE_URI or TNF_WELL_KNOWN/RTD_URI record.
     * 
     * @throws IllegalArgumentException if the NdefRecord is not a record
     *         containing a valid URI.
     */
    public static UriRecord parse(NdefRecord record) {
        // Only well-known and absolute-URI TNFs are accepted. Anything else throws
        // IllegalArgumentException, which isUri turns into false.
        short tnf = record.getTnf();
        if (tnf == NdefRecord.TNF_WELL_KNOWN) {
            return parseWellKnown(record);
        } else if (tnf == NdefRecord.TNF_ABSOLUTE_URI) {
            return parseAbsolute(record);
        }
        throw new IllegalArgumentException("Unknown TNF " + tnf);
    }

    /** Parses an absolute URI record */
    private static UriRecord parseAbsolute(NdefRecord record) {
        byte[] payload = record.getPayload();
        Uri uri = Uri.parse(new String(payload, Charset.forName("UTF-8")));
        return new UriRecord(uri);
    }

    /** Parses a well known URI record */
    private static UriRecord parseWellKnown(NdefRecord record) {
    	byte[] tmp = record.getType();
    	
    	// A type shorter than two bytes makes this logging throw. The exception is swallowed so
    	// parsing still reaches the type check below.
    	try {
    		Log.e(TAG,"record.getType() " + (tmp[0] & 0xff) +  (tmp[1] & 0xff));
    	} catch (Exception e) {
    		
    	}
    	Log.e(TAG,"NdefRecord.RTD_URI " + NdefRecord.RTD_URI.length);
    	Log.e(TAG,"NdefRecord.RTD_SMART_POSTER " + NdefRecord.RTD_SMART_POSTER.length);
    	
        // The type must equal RTD_URI byte for byte, so smart posters and other well-known types
        // are rejected here.
        if (!Arrays.equals(record.getType(), NdefRecord.RTD_URI)) {
            throw new IllegalArgumentException("Only " + NdefRecord.RTD_URI + " allowed");
        }
        byte[] payload = record.getPayload();
        if (payload.length == 0) {
            throw new IllegalArgumentException("Empty URI payload");
        }

        // payload[0] contains the URI Identifier Code
        // payload[1]...payload[payload.length - 1] contains the rest of the URI.
        Log.e(TAG, String.format("payload[0] %x",payload[0]&0xff));
        // An empty payload has already been rejected above with IllegalArgumentException.
        String prefix = URI_PREFIX_MAP.get(payload[0]);        
        Log.e(TAG, "prefix <" + prefix + ">" + prefix.length());
        
        
        Uri uri = Uri.parse(prefix + new String(
                Arrays.copyOfRange(payload, 1, payload.length), Charset.forName("UTF-8")));
        Log.e(TAG, "uri <" + uri + ">");
        return new UriRecord(uri);
    }

    /**
     * Returns whether this NdefRecord contains a valid URI payload.
     */
    public static boolean isUri(NdefRecord record) {
        // Only IllegalArgumentException is mapped to false. Other exceptions from parse propagate.
        try {
            parse(record);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * See NFC forum specification for "URI Record Type Definition"
     */
    private static class URI_PREFIX_MAP {
    	/**
    	 * Codes 0 to 4 map to prefixes. Any other code is logged and yields "", so the rest of the
    	 * payload becomes the whole URI. The result is never null.
    	 */
    	public static final String get(byte pfx) {
    		String tmp ="";
    		switch(pfx) {
    		case 0:
    			tmp +="";
    			break;
    		case 1:
    			tmp += "http://www.";
    			break;
    		case 2:
    			tmp += "https://www.";
    			break;
    		case 3:
    			tmp += "http://";
    			break;
    		case 4:
    			tmp += "https://";
    			break;			
    		default:
    			tmp ="";
    			Log.e(TAG,"pfx " + (pfx & 0xff));
    			break;
    		}
    		return (tmp);
    	}
    }
}
