/*
 * Describes one purchasable pack: id, banner, credit counts, amount, product id, payment link and
 * help text, all Strings, plus a suggested flag. It only stores and returns these values.
 */
package com.TalviMex.android.TCY_K12.model;

public class BuyPacksNewHandler {

    String pack_id;
    String pack_banner;
    /**
     * The credit fields are Strings, so they must be parsed before any arithmetic.
     */
    String pack_credits;
    String total_credits;
    /**
     * A new pack is not suggested until setIsSuggested(true) is called.
     */
    boolean isSuggested = false;
    String payment_link;
    String amount;
    String product_id;

    public String getProduct_id() {
        return product_id;
    }

    /**
     * The parameter is named id but the value is written to product_id.
     */
    public void setProduct_id(String id) {
        this.product_id = id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPayment_link() {
        return payment_link;
    }

    public void setPayment_link(String payment_link) {
        this.payment_link = payment_link;
    }

    public boolean isSuggested() {
        return isSuggested;
    }

    public void setIsSuggested(boolean isSuggested) {
        this.isSuggested = isSuggested;
    }

    public String getTotal_credits() {
        return total_credits;
    }

    public void setTotal_credits(String total_credits) {
        this.total_credits = total_credits;
    }

    public String getPack_id() {
        return pack_id;
    }

    public void setPack_id(String pack_id) {
        this.pack_id = pack_id;
    }

    public String getPack_banner() {
        return pack_banner;
    }

    public void setPack_banner(String pack_banner) {
        this.pack_banner = pack_banner;
    }

    public String getHelp_text() {
        return help_text;
    }

    public void setHelp_text(String help_text) {
        this.help_text = help_text;
    }

    /**
     * help_text is declared after its accessors and reads null until setHelp_text runs.
     */
    String help_text;

    public String getPack_credits() {
        return pack_credits;
    }

    public void setPack_credits(String pack_credits) {
        this.pack_credits = pack_credits;
    }

}
