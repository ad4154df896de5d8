/*
 * Describes one uploaded answer sheet with its test, lot, teacher, user, order and product
 * identifiers and its statuses, all held as strings. It implements Serializable, and since every
 * field is a String, the whole object can be written out by Java serialization.
 */
package com.TalviMex.android.TCY_K12.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class structure; adding, removing
 * or retyping a field therefore makes earlier serialized copies fail to load.
 */
public class UploadSheetBean implements Serializable{
	
	/**
	 * TestId, SheetNumber, Teacher_id and User_id begin with capitals, so their setters assign
	 * without this.
	 */
	private String TestId;
	private String SheetNumber;
	private String image_url;
	private String paper_lot_id;
	private String Teacher_id;
	private String User_id;
	private String upload_status;
	private String test_status;
	private String order_id;
	private String product_id;
	private String paper_proceed;
	
		public String getPaper_proceed() {
		return paper_proceed;
	}

	public void setPaper_proceed(String paper_proceed) {
		this.paper_proceed = paper_proceed;
	}

		public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getTest_status() {
		return test_status;
	}

	public void setTest_status(String test_status) {
		this.test_status = test_status;
	}

	public String getUpload_status() {
			return upload_status;
		}

		public void setUpload_status(String upload_status) {
			this.upload_status = upload_status;
		}
	
		public String getUser_id() {
			return User_id;
		}

		public void setUser_id(String user_id) {
			User_id = user_id;
		}
	
		public String getTeacher_id() {
			return Teacher_id;
		}

		public void setTeacher_id(String teacher_id) {
			Teacher_id = teacher_id;
		}
	
	public String getPaper_lot_id() {
		return paper_lot_id;
	}

	public void setPaper_lot_id(String paper_lot_id) {
		this.paper_lot_id = paper_lot_id;
	}

	public String getTestId() {
		return TestId;
	}
	public void setTestId(String testId) {
		TestId = testId;
	}
	public String getSheetNumber() {
		return SheetNumber;
	}
	public void setSheetNumber(String sheetNumber) {
		SheetNumber = sheetNumber;
	}
	public String getImage_url() {
		return image_url;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	
}
