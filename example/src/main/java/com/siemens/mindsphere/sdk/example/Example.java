/*
 * Walks one entity through the SDK in order. AgentsDefaultSettingClient.getAccessToken creates an
 * agent for a new entity id and returns its details. TimeSeriesClient then writes seven records
 * for that entity, reads them back three per page through TimeseriesPageIterator, and deletes
 * them. Both clients share one credentials object and one default RestClientConfig.
 */
package com.siemens.mindsphere.sdk.example;

import com.siemens.mindsphere.sdk.agentmanagement.apiclient.AgentsDefaultSettingClient;
import com.siemens.mindsphere.sdk.agentmanagement.model.CreatedObjects;
import com.siemens.mindsphere.sdk.core.MindsphereCredentials;
import com.siemens.mindsphere.sdk.core.RestClientConfig;
import com.siemens.mindsphere.sdk.core.exception.MindsphereException;
import com.siemens.mindsphere.sdk.timeseries.apiclient.TimeSeriesClient;
import com.siemens.mindsphere.sdk.timeseries.iterator.model.TimeseriesPageIterator;
import com.siemens.mindsphere.sdk.timeseries.model.Timeseries;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Uses the SDK against the stand-in started as the README shows: creates an agent for an entity
 * and gets its access token, writes time series for the entity, reads them back in pages and
 * deletes them.
 */
public class Example {

	public static void main(String[] args) throws MindsphereException {
		MindsphereCredentials credentials = MindsphereCredentials.tenantCredentialsBuilder().clientId("demo-client")
				.clientSecret("demo-secret").tenant("demo").build();
		RestClientConfig config = RestClientConfig.builder().build();
		// The current time makes the entity id new on every run, so records from earlier runs
		// never show up in the pages.
		String entityId = "pump-" + System.currentTimeMillis();

		CreatedObjects agent = AgentsDefaultSettingClient.builder().restClientConfig(config)
				.mindsphereCredentials(credentials).build().getAccessToken(entityId);
		System.out.println("Agent " + agent.getAgentId() + " for entity " + entityId + ", profile "
				+ agent.getSecurityProfile() + ", access token expires " + agent.getAccessTokenExpiry());

		TimeSeriesClient timeSeries = TimeSeriesClient.builder().restClientConfig(config)
				.mindsphereCredentials(credentials).build();
		// With the fraction cut off, Instant.toString writes each record time as whole seconds
		// ending in ":00Z".
		Instant start = Instant.now().truncatedTo(ChronoUnit.SECONDS);
		List<Timeseries> records = new ArrayList<>();
		for (int minute = 0; minute < 7; minute++) {
			Timeseries record = new Timeseries();
			record.setTime(start.plus(minute, ChronoUnit.MINUTES).toString());
			// Dividing by 2.0 keeps the fraction, so minute 3 gives 21.5 rather than 21.0.
			record.getFields().put("temperature", 20.0 + minute / 2.0);
			records.add(record);
		}
		timeSeries.putTimeseries(entityId, "climate", records);
		System.out.println("Wrote " + records.size() + " records");

		// from is exclusive on reads, so starting a second early takes in the first record. An
		// hour past start covers all seven minutes.
		String from = start.minusSeconds(1).toString();
		String to = start.plus(1, ChronoUnit.HOURS).toString();
		// Three per page over seven records gives pages of 3, 3 and 1. The next call after that
		// throws NoSuchElementException, which is the only way out of the endless loop.
		TimeseriesPageIterator pages = new TimeseriesPageIterator(timeSeries, entityId, "climate", from, to, 3);
		try {
			for (int page = 1;; page++) {
				StringBuilder line = new StringBuilder("Page " + page + ":");
				for (Timeseries record : pages.next()) {
					line.append(' ').append(record.getTime()).append('=').append(record.getFields().get("temperature"));
				}
				System.out.println(line);
			}
		} catch (NoSuchElementException end) {
			System.out.println("No more pages");
		}

		// The same range deletes all seven records, so the read below is expected to report 0
		// left.
		timeSeries.deleteTimeseries(entityId, "climate", from, to);
		System.out.println("Deleted the records; "
				+ timeSeries.getTimeseries(entityId, "climate", from, to, null, null).size() + " left");
	}
}
