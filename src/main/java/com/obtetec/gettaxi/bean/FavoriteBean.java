/*
 * Reads every favourite row from FavoriteDb on each query and sorts the rows by name into home,
 * company and the member's own. A name's index in DataUtil.ADDR_NAME_STRS decides: 1 or 2 is home,
 * 3 or 4 is company, and anything else, including -1 for a name not in that list, is the member's
 * own. Nothing is cached, so every call opens the database again.
 */
package com.obtetec.gettaxi.bean;

import android.content.Context;

import com.obtetec.GetTaxi.Data.DataUtil;
import com.obtetec.gettaxi.data.Address;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.FavoriteDb;

/**
 * A favourite place: its id, name and address. Home and company are the favourites named as this
 * app names those address slots (DataUtil.ADDR_NAME_STRS: 住家1, 住家2, 公司1, 公司2); the
 * member's own are the others.
 */
public class FavoriteBean implements Serializable {
	private final String id, name;
	private final Address address;

	public FavoriteBean(String id, String name, Address address) {
		this.id = id;
		this.name = name;
		this.address = address;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Address getAddress() {
		return address;
	}

	/** The first home favourite kept on the phone, or null. */
	public static FavoriteBean getHome(Context context) {
		ArrayList<FavoriteBean> l = kept(context, 1, 2);
		// Returns the first home row in the order getAll gives them, or null when no row has a
		// home name.
		return l.isEmpty() ? null : l.get(0);
	}

	public static FavoriteBean getCompany(Context context) {
		ArrayList<FavoriteBean> l = kept(context, 3, 4);
		return l.isEmpty() ? null : l.get(0);
	}

	/** The member's own favourites kept on the phone. */
	public static ArrayList<FavoriteBean> getSelfList(Context context) {
		ArrayList<FavoriteBean> l = new ArrayList<FavoriteBean>();
		for (FavoriteBean b : all(context))
			if (slot(b.name) < 1 || slot(b.name) > 4)
				l.add(b);
		return l;
	}

	private static ArrayList<FavoriteBean> kept(Context context, int first, int last) {
		ArrayList<FavoriteBean> l = new ArrayList<FavoriteBean>();
		for (FavoriteBean b : all(context))
			if (slot(b.name) >= first && slot(b.name) <= last)
				l.add(b);
		return l;
	}

	private static ArrayList<FavoriteBean> all(Context context) {
		FavoriteDb db = new FavoriteDb(context);
		db.open();
		try {
			// close runs in the finally block, so the database is closed even when getAll throws.
			return db.getAll();
		} finally {
			db.close();
		}
	}

	/** The address slot type the name is this app's name of, or -1. */
	private static int slot(String name) {
		// indexOf uses equals, so a name must match exactly; a name at index 3 gives 3, and an
		// unknown name gives -1.
		return java.util.Arrays.asList(DataUtil.ADDR_NAME_STRS).indexOf(name);
	}
}
