/*
 * Holds one account listing entry as two groups of fields, one prefixed K12_ and one prefixed
 * sas_. Each field has a getter and a setter that only store and return it, with no validation or
 * derived values. Fields are package-private, so other classes in the model package can also read
 * them directly.
 */
package com.TalviMex.android.TCY_K12.model;

public class AccountListingHandler {

    /**
     * K12_type and K12_std are ints and read 0 until set; the K12_ String fields read null until
     * set.
     */
    int K12_type;
    String K12_logo;
    int K12_std;
    String K12_school_name;
    String K12_name;
    String K12_link_id;
    String K12_teacher_name;
    String sas_beta_id;

    /**
     * The sas_beta_id accessors sit apart from the other sas_ members but work the same way.
     */
    public void setSas_beta_id(String sas_beta_id) {
        this.sas_beta_id = sas_beta_id;
    }

    public String getSas_beta_id() {
        return sas_beta_id;
    }

    /**
     * sas_type reads 0 and the sas_ Strings read null until their setters run.
     */
    int sas_type;
    String sas_teacher_name;
    String sas_school_name;
    String sas_name;
    String sas_logo;
    String sas_id;

    String sas_class;

    public void setSas_type(int sas_type) {
        this.sas_type = sas_type;
    }

    public void setSas_teacher_name(String sas_teacher_name) {
        this.sas_teacher_name = sas_teacher_name;
    }

    public void setSas_school_name(String sas_school_name) {
        this.sas_school_name = sas_school_name;
    }

    public void setSas_name(String sas_name) {
        this.sas_name = sas_name;
    }

    public void setSas_logo(String sas_logo) {
        this.sas_logo = sas_logo;
    }

    public void setSas_id(String sas_id) {
        this.sas_id = sas_id;
    }

    public void setSas_class(String sas_class) {
        this.sas_class = sas_class;
    }

    public int getSas_type() {
        return sas_type;
    }

    public String getSas_class() {
        return sas_class;
    }

    public String getSas_teacher_name() {
        return sas_teacher_name;
    }

    public String getSas_school_name() {
        return sas_school_name;
    }

    public String getSas_name() {
        return sas_name;
    }

    public String getSas_logo() {
        return sas_logo;
    }

    public String getSas_id() {
        return sas_id;
    }

    /**
     * K12 accessors use capitalised names such as setK12_Type and getK12_Link_id that differ from
     * the field names, so callers must use these exact spellings.
     */
    public void setK12_Type(int k12_Type) {
        K12_type = k12_Type;
    }

    public int getK12_Type() {
        return K12_type;
    }

    public void setK12_Logo(String k12_Logo) {
        K12_logo = k12_Logo;
    }

    public String getK12_Logo() {
        return K12_logo;
    }

    public void setK12_Teacher_name(String k12_Teacher_name) {
        K12_teacher_name = k12_Teacher_name;
    }

    public void setK12_Std(int k12_Std) {
        K12_std = k12_Std;
    }

    public void setK12_School_name(String k12_School_name) {
        K12_school_name = k12_School_name;
    }

    public void setK12_Name(String k12_Name) {
        K12_name = k12_Name;
    }

    public void setK12_Link_id(String k12_Link_id) {
        K12_link_id = k12_Link_id;
    }

    public String getK12_Teacher_name() {
        return K12_teacher_name;
    }

    public int getK12_Std() {
        return K12_std;
    }

    public String getK12_School_name() {
        return K12_school_name;
    }

    public String getK12_Name() {
        return K12_name;
    }

    public String getK12_Link_id() {
        return K12_link_id;
    }
}
