/*
 * Holds the result of an authentication call: email, auth token, an authenticated flag and a
 * message. The flag is a boxed Boolean, so IsAuthenticated returns null until setIsAuthenticated
 * is called, and unboxing that null in a condition throws.
 */
package com.valrilin.restclient.response;

public class AuthenticationResponse {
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
	public Boolean IsAuthenticated() {
		return isAuthenticated;
	}
	
	public void setIsAuthenticated(Boolean success) {
		this.isAuthenticated = success;
	}
	
	
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
}
