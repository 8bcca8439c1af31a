/*
 * A single callback that hands the chosen rating to its listener as a float.
 */
package com.vallelia.cms.interactors;

public interface FeedbackDropDownInteractor {
    void onRatingSelected(float rating);
}
