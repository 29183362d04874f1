/*
 * Carries a request's settings as mutable fields, mostly strings plus one Boolean, each read and
 * written through its own getter and setter with no checks. The constructor starts every string as
 * empty and the flag as false, so a field that was never set reads as empty rather than null.
 * Being Serializable, the object can be written with Java object serialization.
 */
package biz.teldelor.api.objects;

import java.io.Serializable;

public class Request implements Serializable 
{
	String version;
	String app_id;
	String app_ref;
	String operation;
	String simoperator;
	String currency;
	/**
	 * A Boolean wrapper, so setIstest(null) is accepted and getIstest can then return null.
	 */
	Boolean istest;
	String amount;
	String paymenttypes;
	String app_user;
	String tx_description;
	String graphics_level;
	public String getGraphics_level() {
		return graphics_level;
	}
	public void setGraphics_level(String graphics_level) {
		this.graphics_level = graphics_level;
	}
	
	/**
	 * Fields declared without initialisers would otherwise start as null; graphics_level is set
	 * here too, though its accessors sit above.
	 */
	public Request()
	{
		version = "";
		app_id = "";
		app_ref = "";
		operation = "";
		simoperator = "";
		currency = "";
		istest = false;
		amount = "";
		paymenttypes = "";
		app_user = "";
		tx_description = "";
		graphics_level = "";
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getApp_id() {
		return app_id;
	}
	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}
	public String getApp_ref() {
		return app_ref;
	}
	public void setApp_ref(String app_ref) {
		this.app_ref = app_ref;
	}
	public String getOperation() {
		return operation;
	}
	public void setOperation(String operation) {
		this.operation = operation;
	}
	public String getSimoperator() {
		return simoperator;
	}
	public void setSimoperator(String simoperator) {
		this.simoperator = simoperator;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public Boolean getIstest() {
		return istest;
	}
	public void setIstest(Boolean istest) {
		this.istest = istest;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getPaymenttypes() {
		return paymenttypes;
	}
	public void setPaymenttypes(String paymenttypes) {
		this.paymenttypes = paymenttypes;
	}
	public String getApp_user() {
		return app_user;
	}
	public void setApp_user(String app_user) {
		this.app_user = app_user;
	}
	public String getTx_description() {
		return tx_description;
	}
	public void setTx_description(String tx_description) {
		this.tx_description = tx_description;
	}
}
