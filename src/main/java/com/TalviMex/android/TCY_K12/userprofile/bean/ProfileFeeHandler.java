package com.TalviMex.android.TCY_K12.userprofile.bean;

/**
 * A fee on the profile. button_text is "Pay" (date is the due date, pay_link opens the
 * payment) or "Paid".
 */
public class ProfileFeeHandler {
    String amount, button_text, date, pay_link;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getButton_text() {
        return button_text;
    }

    public void setButton_text(String button_text) {
        this.button_text = button_text;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPay_link() {
        return pay_link;
    }

    public void setPay_link(String pay_link) {
        this.pay_link = pay_link;
    }
}
