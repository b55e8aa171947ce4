/*
 * A plain mutable holder for the arguments of a write. The setter keeps the caller's own list, not
 * a copy, so later changes to that list show through getTimeseries.
 */
package com.siemens.mindsphere.sdk.timeseries.model;

import java.util.List;

/**
 * What to write: records of one property set of an entity.
 */
public class PutTimeseriesRequest {

	private String entity;
	private String propertysetname;
	private List<Timeseries> timeseries;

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

	public List<Timeseries> getTimeseries() {
		return timeseries;
	}

	public void setTimeseries(List<Timeseries> timeseries) {
		this.timeseries = timeseries;
	}
}
