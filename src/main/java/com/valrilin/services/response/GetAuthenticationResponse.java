/*
 * Holds the same four values as AuthenticationResponse, but the flag setter takes a String and
 * converts it. Only the exact text true stores true; values such as TRUE, 1 or null store false.
 */
package com.valrilin.services.response;

public class GetAuthenticationResponse {
	private String email;
	private String auth_token;
	private Boolean isAuthenticated;
	private String message;
	
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getAuthToken() {
		return auth_token;
	}
	public void setAuthToken(String auth_token) {
		this.auth_token = auth_token;
	}
	/**
	 * Returns null until setisAuthenticated has been called, because the field is a boxed Boolean.
	 */
	public Boolean isAuthenticated() {
		return isAuthenticated;
	}
	
	public void setisAuthenticated(String success) {
		// equals is called on the literal, so a null argument gives false instead of throwing.
		this.isAuthenticated = "true".equals(success);
	}
	
	
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
