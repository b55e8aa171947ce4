/*
 * A plain mutable holder for the arguments of a read, with no checks. Every field starts null
 * until set, and timestamps are kept as unparsed strings.
 */
package com.siemens.mindsphere.sdk.timeseries.model;

/**
 * What to read: the records of one property set of an entity after from and up to to, at most
 * limit of them, with only the properties named in select (comma separated).
 */
public class GetTimeseriesRequest {

	private String entity;
	private String propertysetname;
	private String from;
	private String to;
	/**
	 * This is an Integer rather than an int, so it can stay null. TimeSeriesTest passes null for
	 * both limit and select to read every record with all of its properties.
	 */
	private Integer limit;
	/**
	 * For example, "pressure" keeps only that property in each record returned, as TimeSeriesTest
	 * checks.
	 */
	private String select;

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getPropertysetname() {
		return propertysetname;
	}

	public void setPropertysetname(String propertysetname) {
		this.propertysetname = propertysetname;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public Integer getLimit() {
		return limit;
	}

	public void setLimit(Integer limit) {
		this.limit = limit;
	}

	public String getSelect() {
		return select;
	}

	public void setSelect(String select) {
		this.select = select;
	}
}
