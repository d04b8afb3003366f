/*
 * Gson-mapped reply holding an SSO code and a status string.
 */
package net.drarimex.bswh.model;

import com.google.gson.annotations.SerializedName;

public class ValidatePhoneEmail {
	/**
	 * Gson fills this field from the JSON key SSOCode rather than the field name.
	 */
	@SerializedName("SSOCode")
	private String ssoCode;
	private String status;

	/**
	 * The empty constructor lets Gson create the object before setting its fields.
	 */
	public ValidatePhoneEmail() {

	}

	public String getSsoCode() {
		return ssoCode;
	}

	public void setSsoCode(String ssoCode) {
		this.ssoCode = ssoCode;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
