/*
 * Slices one page out of a full list of pet events, using a one-based page number and a page size.
 * With 25 items and a limit of 10, there are 3 pages. Page 3 yields items 20 to 24, and page 4 or
 * any page number at or below zero yields an empty list.
 */
package com.norrelio.petevents.domain.criteria;

import android.util.Log;

import com.norrelio.petevents.domain.model.PetEvent;

import java.util.ArrayList;
import java.util.List;

public class PagingPetEventCriteria implements PetEventCriteria {


    private final int mPage;
    private final int mLimit;

    public PagingPetEventCriteria(int page, int limit) {
        mPage = page;
        mLimit = limit;
    }

    @Override
    public List<PetEvent> match(List<PetEvent> input) {
        // Guard against page and limit extremes.
        List<PetEvent> result = new ArrayList<>();

        Log.d("markers","PAging eventcriteria: mLimit="+mLimit +" mPAge="+mPage);
        int a, b;

        if(mLimit > 0 && mPage > 0) {

            int inputSize = input.size();
            // A short first page returns the input list itself rather than a copy.
            if(inputSize < mLimit && mPage == 1) {

                return input;
            } else {
                // Ceiling division; for example, (25 + 9) / 10 = 3 pages.
                int numpages = (inputSize + mLimit - 1)/mLimit;
                if(mPage > numpages){
                    return result;
                }
                else {

                   a = (mPage-1)*mLimit;
                    Log.d("markers","Paging eventcriteria: size="+inputSize);
                    Log.d("markers","Paging eventcriteria: numpages="+numpages);
                    Log.d("markers","Paging eventcriteria: a="+a);
                    if(a == inputSize)
                        return result;
                    // The last page is clipped to the list end, and subList returns a view backed
                    // by the input.
                    b = a+mLimit > inputSize ? inputSize : a+mLimit;
                    Log.d("markers","Paging eventcriteria: b="+b);

                    return input.subList(a,b);
               }
            }
        }

        return result;
    }


}
