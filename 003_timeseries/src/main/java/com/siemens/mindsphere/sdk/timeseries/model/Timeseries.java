/*
 * Maps one JSON record to an object through Jackson. On reading, _time goes to time and every
 * other field is collected into fields by the any-setter. On writing, the any-getter puts those
 * entries back as top-level fields. The LinkedHashMap keeps properties in the order they were put.
 */
package com.siemens.mindsphere.sdk.timeseries.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One time series record: its time and the values of its properties, which stand in JSON as the
 * record's other fields.
 */
public class Timeseries {

	@JsonProperty("_time")
	private String time;

	/**
	 * Created up front, so getFields never returns null and callers can put values into it
	 * straight away.
	 */
	@JsonAnySetter
	private Map<String, Object> fields = new LinkedHashMap<>();

	/**
	 * @return the time of the record, in ISO 8601
	 */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * @return the property values by property name; changes to the map change the record
	 */
	@JsonAnyGetter
	public Map<String, Object> getFields() {
		return fields;
	}
}
