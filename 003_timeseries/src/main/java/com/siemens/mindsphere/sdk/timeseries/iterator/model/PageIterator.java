package com.siemens.mindsphere.sdk.timeseries.iterator.model;

import com.siemens.mindsphere.sdk.core.exception.MindsphereException;

public interface PageIterator<E> {
	
	/**
	 * Largest page size that TimeseriesPageIterator accepts. It is also the largest batch it asks
	 * for in one request.
	 */
	public static final Integer DEFAULT_PAGE_SIZE = 2000;
	
	public static final Integer DEFAULT_PAGE_NUMBER = -1;
	/**
	 * Returns the next page of entity
	 * @throws MindsphereException
	 */
	E next() throws MindsphereException;
	/**
	 * Returns the previous page of entity 
	 * @throws MindsphereException
	 */
	E previous() throws MindsphereException;
	
	/**
	 * Returns the asked page number of entities.
	 * @param pageNumber
	 * @throws MindsphereException
	 */
	E getPage(int pageNumber) throws MindsphereException;
}
