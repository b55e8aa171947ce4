/*
 * A plain mutable holder for the arguments of a delete, with no checks. Every field starts null,
 * and each setter stores its argument as given, so timestamps stay unparsed strings.
 */
package com.siemens.mindsphere.sdk.timeseries.model;

/**
 * What to delete: the records of one property set of an entity from from up to to.
 */
public class DeleteTimeseriesRequest {

	private String entity;
	private String propertysetname;
	/**
	 * TimeSeriesTest expects deletes to include from and exclude to: deleting time(1) to time(3)
	 * out of four records leaves time(0) and time(3).
	 */
	private String from;
	private String to;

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
}
