/*
 * Runs TimeSeriesClient against a StandInServer started once on port 18303 and checks put, get,
 * delete and TimeseriesPageIterator end to end. All tests share that server and one client, so
 * each writes under its own entity name to keep the records apart in any run order. Records come
 * from records(), whose times are whole seconds after START, so time(n) is the time of the n-th
 * record.
 */
package com.siemens.mindsphere.sdk.timeseries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.siemens.mindsphere.sdk.core.MindsphereCredentials;
import com.siemens.mindsphere.sdk.core.exception.MindsphereClientException;
import com.siemens.mindsphere.sdk.core.exception.MindsphereException;
import com.siemens.mindsphere.sdk.timeseries.apiclient.TimeSeriesClient;
import com.siemens.mindsphere.sdk.timeseries.iterator.model.TimeseriesPageIterator;
import com.siemens.mindsphere.sdk.timeseries.model.Timeseries;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class TimeSeriesTest {

	/**
	 * The base of every record time. END lies past all of them, so a read up to END misses none.
	 */
	private static final Instant START = Instant.parse("2026-01-01T00:00:00Z");
	private static final String END = "2027-01-01T00:00:00Z";
	private static StandInServer standIn;
	private static TimeSeriesClient client;

	@BeforeAll
	static void start() throws Exception {
		// The client id and secret given here must equal those in the client's credentials below,
		// or token requests fail.
		standIn = StandInServer.start(18303, "client-id", "client-secret");
		client = TimeSeriesClient.builder().mindsphereCredentials(MindsphereCredentials.tenantCredentialsBuilder()
				.clientId("client-id").clientSecret("client-secret").tenant("acme").build()).build();
	}

	@AfterAll
	static void stop() {
		standIn.stop();
	}

	private static String time(int second) {
		return START.plusSeconds(second).toString();
	}

	/**
	 * Record i gets time(i), temperature i + offset and pressure 1000 + i. For example, records(1,
	 * 0.5) gives one record at time(0) with temperature 0.5 and pressure 1000.
	 */
	private static List<Timeseries> records(int count, double offset) {
		List<Timeseries> records = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			Timeseries record = new Timeseries();
			record.setTime(time(i));
			record.getFields().put("temperature", i + offset);
			record.getFields().put("pressure", 1000 + i);
			records.add(record);
		}
		return records;
	}

	private static List<String> times(List<Timeseries> records) {
		return records.stream().map(Timeseries::getTime).collect(Collectors.toList());
	}

	@Test
	void putStoresRecordsAndReplacesThoseAtTheSameTime() throws MindsphereException {
		client.putTimeseries("put-entity", "climate", records(2, 0));
		// This rewrites the record at time(0) rather than adding a new one. Two records remain,
		// and the first now holds temperature 0.5.
		client.putTimeseries("put-entity", "climate", records(1, 0.5));
		List<Timeseries> stored = client.getTimeseries("put-entity", "climate", null, null, null, null);
		assertEquals(List.of(time(0), time(1)), times(stored));
		// Map equality compares boxed values, so this also checks that pressure comes back as an
		// Integer and temperature as a Double.
		assertEquals(Map.of("temperature", 0.5, "pressure", 1000), stored.get(0).getFields());
	}

	@Test
	void getReadsAfterFromUpToToWithLimitAndSelect() throws MindsphereException {
		client.putTimeseries("get-entity", "climate", records(5, 0));
		// from is exclusive and to is inclusive: a range from time(1) to time(3) yields time(2)
		// and time(3).
		assertEquals(List.of(time(2), time(3)),
				times(client.getTimeseries("get-entity", "climate", time(1), time(3), null, null)));
		// From time(0) the first record is again left out. Limit 2 keeps time(1) and time(2), and
		// select leaves only pressure, which is 1001 for the record at second 1.
		List<Timeseries> selected = client.getTimeseries("get-entity", "climate", time(0), END, 2, "pressure");
		assertEquals(List.of(time(1), time(2)), times(selected));
		assertEquals(Map.of("pressure", 1001), selected.get(0).getFields());
	}

	@Test
	void deleteRemovesFromFromUpToBeforeTo() throws MindsphereException {
		client.putTimeseries("delete-entity", "climate", records(4, 0));
		// This removes time(1) and time(2): from is inclusive here and to is exclusive.
		client.deleteTimeseries("delete-entity", "climate", time(1), time(3));
		assertEquals(List.of(time(0), time(3)),
				times(client.getTimeseries("delete-entity", "climate", null, null, null, null)));
		// A delete without to is refused with a client exception.
		assertThrows(MindsphereClientException.class,
				() -> client.deleteTimeseries("delete-entity", "climate", time(1), null));
	}

	@Test
	void pageIteratorMovesThroughPages() throws MindsphereException {
		client.putTimeseries("page-entity", "climate", records(10, 0));
		// from starts a second before START because from is exclusive; starting at START would
		// drop time(0). A page size of 4 over ten records gives pages of 4, 4 and 2.
		TimeseriesPageIterator pages = new TimeseriesPageIterator(client, "page-entity", "climate",
				START.minusSeconds(1).toString(), END, 4);
		assertEquals(List.of(time(0), time(1), time(2), time(3)), times(pages.next()));
		assertEquals(List.of(time(4), time(5), time(6), time(7)), times(pages.next()));
		// After two calls to next, previous steps back to page 1. A second previous has no earlier
		// page and throws.
		assertEquals(time(0), pages.previous().get(0).getTime());
		assertThrows(NoSuchElementException.class, pages::previous);
		// Page numbers start at 1, so page 3 covers records 8 to 11, of which only 8 and 9 exist.
		// It is the last page, so next then throws.
		assertEquals(List.of(time(8), time(9)), times(pages.getPage(3)));
		assertThrows(NoSuchElementException.class, pages::next);
		// A page size of 2001 is refused in the constructor.
		assertThrows(MindsphereClientException.class, () -> new TimeseriesPageIterator(client, "page-entity",
				"climate", time(0), END, 2001));
	}

	@Test
	void pageIteratorFetchesALatePageInBatches() throws MindsphereException {
		client.putTimeseries("batch-entity", "climate", records(2500, 0));
		TimeseriesPageIterator pages = new TimeseriesPageIterator(client, "batch-entity", "climate",
				START.minusSeconds(1).toString(), END, 1000);
		// With 1000 per page, page 3 covers records 2000 to 2999. Only 2000 to 2499 exist, so the
		// page holds 500 records.
		List<Timeseries> third = pages.getPage(3);
		assertEquals(500, third.size());
		assertEquals(time(2000), third.get(0).getTime());
		assertEquals(time(2499), third.get(499).getTime());
	}
}
