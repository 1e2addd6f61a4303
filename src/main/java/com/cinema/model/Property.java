/*
 * A plain holder of id, name and icon name with getters and setters. Its only logic is compareTo,
 * which sorts lists of these objects and of subclasses by name.
 */
package com.cinema.model;

import java.io.Serializable;

/**
 * Base of the listed items: an id, a name and an icon name. Values are kept as given (no trim).
 * Items sort by name, ignoring case, with null names first. Serializable because the favourite
 * cinemas are stored serialized.
 */
public class Property implements Comparable<Property>, Serializable {

	/**
	 * Changing this value makes objects that were already serialized fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String id = null;
	private String name = null;
	// Cinema rewrites it in its own setIconName
	protected String iconName = null;

	public Property() {
		super();
	}

	public Property(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public void setId(String value) {
		id = value;
	}

	public String getId() {
		return id;
	}

	public void setName(String value) {
		name = value;
	}

	public String getName() {
		return name;
	}

	public void setIconName(String value) {
		iconName = value;
	}

	public String getIconName() {
		return iconName;
	}

	/**
	 * Ordine per nome. Dates ("yyyy-mm-dd ...") and times ("HH:mm") sort in time order as text.
	 */
	public int compareTo(Property another) {
		String first = this.name;
		// A null argument counts as a null name, so it sorts like an unnamed item.
		String second = (another != null) ? another.name : null;
		if (first == null) {
			return (second == null) ? 0 : -1;
		}
		if (second == null) {
			return 1;
		}
		// Names that are equal ignoring case fall back to case-sensitive order, so the result is
		// never 0 for different names; e.g. "ABC" against "abc" gives 65 - 97 = -32, so "ABC"
		// comes first.
		int res = first.compareToIgnoreCase(second);
		if (res == 0) {
			res = first.compareTo(second);
		}
		return res;
	}

}
