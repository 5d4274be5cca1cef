/*
 * Walks a message's records in order and collects a parsed record for each one that UriRecord
 * accepts.
 */
package com.obtetec.GetTaxi;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the records of an NDEF message into ParsedNdefRecords. Only URI records are known;
 * other records, and URI records that do not parse, are left out.
 */
public class NdefMessageParser {

	/**
	 * Private constructor, because the class is used only through its static method.
	 */
	private NdefMessageParser() {
	}

	public static List<ParsedNdefRecord> parse(NdefMessage message) {
		List<ParsedNdefRecord> elements = new ArrayList<ParsedNdefRecord>();
		// Output order follows record order, and a message with no URI records yields an empty
		// list rather than null.
		for (NdefRecord record : message.getRecords()) {
			// Catching per record keeps one bad record from dropping the others.
			try {
				if (UriRecord.isUri(record))
					elements.add(UriRecord.parse(record));
			} catch (RuntimeException e) {
				// a malformed record (for example an empty URI payload) is skipped
			}
		}
		return elements;
	}
}
