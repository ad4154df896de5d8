/*
 * Declares an empty class with no fields or methods.
 */
package com.TalviMex.android.TCY_K12.adapters;

public class TurorUpcomingChallengeGridViewAdapter {
}
