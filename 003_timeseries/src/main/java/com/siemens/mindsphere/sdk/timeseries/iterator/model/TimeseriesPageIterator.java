/*
 * Pages through the records of one entity's property set between from and to by calling
 * TimeSeriesClient.getTimeseries with a moving from cursor. Every page request restarts at
 * originalFrom and reads pageNumber * pageSize records in batches of at most DEFAULT_PAGE_SIZE.
 * After each batch, from advances to the time of its last record, and the batches are sliced into
 * pages until the requested one is reached. next and previous move relative to pageIndex, which
 * changes only when getPage succeeds. A missing page is reported by an unchecked
 * NoSuchElementException.
 */
package com.siemens.mindsphere.sdk.timeseries.iterator.model;

import com.siemens.mindsphere.sdk.core.exception.MindsphereClientException;
import com.siemens.mindsphere.sdk.core.exception.MindsphereException;
import com.siemens.mindsphere.sdk.timeseries.apiclient.TimeSeriesClient;
import com.siemens.mindsphere.sdk.timeseries.model.Timeseries;

import java.util.List;
import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Navigable pagination over the time series data of a particular time period.
 *
 */
public class TimeseriesPageIterator implements PageIterator<List<Timeseries>> {

  private String entity;
  private String propertySetName;
  /**
   * Cursor for the next batch; getPage resets it to originalFrom and then moves it to the last
   * record time of each batch.
   */
  private String from;
  /**
   * Start of the range as given, kept so each getPage call re-reads from the beginning.
   */
  String originalFrom;
  private String to;
  private TimeSeriesClient timeseriesClient;
  /**
   * Number of the page last returned, 0 before any fetch.
   */
  private Integer pageIndex = 0;
  private Integer pageSize = DEFAULT_PAGE_SIZE;
  private String select;

  private static final Logger LOGGER = LoggerFactory.getLogger(TimeseriesPageIterator.class);

  public TimeseriesPageIterator(TimeSeriesClient timeseriesClient, String entity,
      String propertySetName, String from, String to) throws MindsphereClientException {
    this(timeseriesClient, entity, propertySetName, from, to,
        DEFAULT_PAGE_SIZE);
  }

  public TimeseriesPageIterator(TimeSeriesClient timeseriesClient, String entity,
      String propertySetName, String from, String to, Integer pageSize)
      throws MindsphereClientException {
    // Accepts 1 to DEFAULT_PAGE_SIZE (2000), so at least one whole page fits in a batch, which the
    // division in getPage relies on.
    if (pageSize == null || pageSize <= 0 || pageSize > DEFAULT_PAGE_SIZE) {
      throw new MindsphereClientException(
          "Invalid Page Size. Maximum size supported is " + DEFAULT_PAGE_SIZE);
    }
    this.entity = entity;
    this.propertySetName = propertySetName;
    this.from = from;
    this.originalFrom = from;
    this.to = to;
    this.pageSize = pageSize;
    this.timeseriesClient = timeseriesClient;
  }

  public TimeseriesPageIterator(TimeSeriesClient timeseriesClient, String entity,
      String propertySetName, String from, String to, Integer pageSize, String select)
      throws MindsphereClientException {
    if (pageSize > DEFAULT_PAGE_SIZE) {
      throw new MindsphereClientException(
          "Invalid Page Size. Maximum size supported is " + DEFAULT_PAGE_SIZE);
    }
    this.entity = entity;
    this.propertySetName = propertySetName;
    this.from = from;
    this.originalFrom = from;
    this.to = to;
    this.pageSize = pageSize;
    this.timeseriesClient = timeseriesClient;
    // Passed unchanged with every fetch.
    this.select = select;
  }

  /**
   * Returns the next page of entity.Ensures proper handling of edge cases while navigating.
   * 
   * @return Timeseries data List<Timeseries>
   */
  public List<Timeseries> next() throws MindsphereException {

    LOGGER.debug("Fetching next page Timeseries data.");
    // If the page is absent, getPage throws NoSuchElementException and pageIndex stays as it was.
    List<Timeseries> timeseries = getPage(pageIndex + 1);

    if (timeseries != null) {
      LOGGER.debug("Timeseries data available for page {}.", pageIndex + 1);
    } else {
      LOGGER.debug("No data found for page {}.", pageIndex + 2);
      throw new NoSuchElementException();
    }
    return timeseries;
  }

  /**
   * Returns the previous page of entity.Ensures proper handling of edge cases while navigating.
   * 
   * @return Timeseries data List<Timeseries>
   */
  public List<Timeseries> previous() throws MindsphereException {

    LOGGER.debug("Fetching previous page Timeseries data.");
    List<Timeseries> timeseries;

    // Runs only when pageIndex is at least 2, since page 1 has no predecessor; before any fetch
    // pageIndex is 0, so this throws at once.
    if (pageIndex - 1 > 0) {
      timeseries = getPage(pageIndex - 1);
      if (timeseries != null) {
        LOGGER.debug("Timeseries data available for page {}.", pageIndex + 1);
      } else {
        LOGGER.debug("No data found for page {}.", pageIndex < 0 ? pageIndex + 1 : pageIndex);
        throw new NoSuchElementException();
      }
      return timeseries;
    } else {
      LOGGER.debug("No data found for page {}.", pageIndex < 0 ? pageIndex + 1 : pageIndex);
      throw new NoSuchElementException();
    }

  }

  /**
   * Returns the specific page .
   * 
   * @param pageNumber
   * @return Timeseries data List<Timeseries>
   */
  public List<Timeseries> getPage(int pageNumber) throws MindsphereException {

    LOGGER.debug("Fetching Timeseries data for page {}.", pageNumber);
    List<Timeseries> timeseries = null;
    List<Timeseries> tempTimeseriesData = null;
    int tempPageNumber = 0;
    // Page numbers below 1 fall through to the NoSuchElementException at the end.
    if (pageNumber > 0) {
      from = originalFrom;
      // Example: pageSize 500 and pageNumber 5 need 2500 records. The first pass fetches 4 * 500 =
      // 2000 and counts pages 1-4; the second fetches the remaining 500 and yields page 5.
      int fetchSize = pageNumber * pageSize;
      // Fetch in batches of at most DEFAULT_PAGE_SIZE, continuing from the last returned time
      while (fetchSize > 0 && tempPageNumber < pageNumber) {
        if (fetchSize <= DEFAULT_PAGE_SIZE) {
          timeseries = getTimeseries(fetchSize);
          fetchSize = 0;
        } else {
          // Rounds the batch down to whole pages, so a slice never straddles two batches; for
          // example, pageSize 300 gives 6 pages, or 1800 records.
          int tempPages = DEFAULT_PAGE_SIZE / pageSize;
          int tempFetchSize = tempPages * pageSize;
          fetchSize -= tempFetchSize;
          timeseries = getTimeseries(tempFetchSize);
        }
        if (timeseries != null && !timeseries.isEmpty()) {
          from = timeseries.get(timeseries.size() - 1).getTime();
          for (int i = 0; i < timeseries
              .size(); i += pageSize) {
            if (tempPageNumber == pageNumber) {
              break;
            } else {
              tempPageNumber++;
              // Keeps only the latest slice, a subList view of the fetched batch; the last page
              // may be shorter than pageSize when fewer records came back.
              tempTimeseriesData = timeseries.subList(i, Math.min(timeseries.size(), i + pageSize));
            }
          }
        } else {
          // An empty batch before the target page means the range holds too few records.
          throw new NoSuchElementException();
        }
      }
      // Fails when the records run out. For example, with pageSize 3 and pageNumber 2 but only 2
      // records returned, one page is counted and the loop ends with fetchSize 0.
      if (tempPageNumber == pageNumber) {
        pageIndex = pageNumber;
        return tempTimeseriesData;
      }
    }
    LOGGER.debug("No page data found for page {}.", pageNumber);
    throw new NoSuchElementException();
  }

  private List<Timeseries> getTimeseries(Integer limit) throws MindsphereException {
    return this.timeseriesClient.getTimeseries(entity, propertySetName, from, to, limit, select);
  }
}
