/*
 * Holds inputs for a credits calculation: a pack title, and for downloads and for evaluations a
 * per-unit credit value, a maximum range and a current range. It only stores and returns these
 * values. It is Serializable but declares no serialVersionUID, so the JVM derives one from the
 * class shape, and changing the fields changes that id.
 */
package com.TalviMex.android.TCY_K12.model;

import java.io.Serializable;

public class CreditsCalculatorHandler implements Serializable {

    String pack_title;
    int download_credits_unit;
    /**
     * valuation_credits_unit goes with evaluation_max_range even though the spellings differ.
     */
    int valuation_credits_unit;
    int download_max_range;
    int evaluation_max_range;
    /**
     * Both current ranges start at 0. No code here ties them to their maximums, so a value above
     * its max or below zero is accepted.
     */
    int current_range_downloads = 0;
    int current_range_evaluations = 0;

    public int getCurrent_range_evaluations() {
        return current_range_evaluations;
    }

    public void setCurrent_range_evaluations(int current_range_evaluations) {
        this.current_range_evaluations = current_range_evaluations;
    }

    public int getCurrent_range_downloads() {
        return current_range_downloads;
    }

    public void setCurrent_range_downloads(int current_range_downloads) {
        this.current_range_downloads = current_range_downloads;
    }

    public String getPack_title() {
        return pack_title;
    }

    public void setPack_title(String pack_title) {
        this.pack_title = pack_title;
    }

    public int getDownload_credits_unit() {
        return download_credits_unit;
    }

    public void setDownload_credits_unit(int download_credits_unit) {
        this.download_credits_unit = download_credits_unit;
    }

    public int getValuation_credits_unit() {
        return valuation_credits_unit;
    }

    public void setValuation_credits_unit(int valuation_credits_unit) {
        this.valuation_credits_unit = valuation_credits_unit;
    }

    public int getDownload_max_range() {
        return download_max_range;
    }

    public void setDownload_max_range(int download_max_range) {
        this.download_max_range = download_max_range;
    }

    public int getEvaluation_max_range() {
        return evaluation_max_range;
    }

    public void setEvaluation_max_range(int evaluation_max_range) {
        this.evaluation_max_range = evaluation_max_range;
    }
}
