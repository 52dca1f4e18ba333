package com.calrivia.sdk.feeder.process;

import java.util.Date;

/**
 * One row of the local database's items table: an item fed for an account, when it was first and last fed, when
 * it was deleted and by which run it was last seen.
 */
public class ItemEntry {

	private final String account;
	private final String item;
	private final String name;
	private final Date initInsert;
	private final Date lastInsert;
	private final Date lastDeleted;
	private final boolean deleted;
	private final String lastRun;

	public ItemEntry(String account, String item, String name, Date initInsert, Date lastInsert, Date lastDeleted,
					 boolean deleted, String lastRun) {
		this.account = account;
		this.item = item;
		this.name = name;
		this.initInsert = initInsert;
		this.lastInsert = lastInsert;
		this.lastDeleted = lastDeleted;
		this.deleted = deleted;
		this.lastRun = lastRun;
	}

	public String getAccount() {
		return account;
	}

	public String getItem() {
		return item;
	}

	public String getName() {
		return name;
	}
}
