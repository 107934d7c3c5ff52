/*
 * Lets a scroll listener ask whether more data exists and whether a load is underway.
 */
package com.norrelio.petevents;

public interface DataLoading {

    boolean isThereMoreData();

    boolean isLoadingData();
}
