/*
 * Describes one written test and its upload state with ten string fields, each read back unchanged
 * through its getter and null until set. It implements Serializable, and since all its fields are
 * Strings, the whole object can be serialized.
 */
package com.TalviMex.android.TCY_K12.model;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, the stream identifier is computed from the class shape, so
 * any field change breaks reading copies serialized earlier.
 */
public class WritingTestBean implements Serializable {

	private String test_name;
	private String test_id;
	private String upload_status;
	private String paper_lot_id;
	private String product_id;
	private String order_id;
	private String test_status;
	/**
	 * Test_taken_id, Schedule_day and Schedule_month start with a capital, so their setters assign
	 * without this.
	 */
	private String Test_taken_id;
	private String Schedule_day;
	private String Schedule_month;

	public String getSchedule_month() {
		return Schedule_month;
	}

	public void setSchedule_month(String schedule_month) {
		Schedule_month = schedule_month;
	}

	public String getSchedule_day() {
		return Schedule_day;
	}

	public void setSchedule_day(String schedule_day) {
		Schedule_day = schedule_day;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getPaper_lot_id() {
		return paper_lot_id;
	}

	public void setPaper_lot_id(String paper_lot_id) {
		this.paper_lot_id = paper_lot_id;
	}

	public String getTest_id() {
		return test_id;
	}

	public void setTest_id(String test_id) {
		this.test_id = test_id;
	}

	public String getTest_name() {
		return test_name;
	}

	public void setTest_name(String test_name) {
		this.test_name = test_name;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getTest_taken_id() {
		return Test_taken_id;
	}

	public void setTest_taken_id(String test_taken_id) {
		Test_taken_id = test_taken_id;
	}

	public String getUpload_status() {
		return upload_status;
	}

	public void setUpload_status(String upload_status) {
		this.upload_status = upload_status;
	}

	public String getTest_status() {
		return test_status;
	}

	public void setTest_status(String test_status) {
		this.test_status = test_status;
	}
}
