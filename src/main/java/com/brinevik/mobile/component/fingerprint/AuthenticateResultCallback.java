/*
 * Receives fingerprint authentication outcomes: an error with its message, a success, or a failed
 * attempt.
 */
package com.brinevik.mobile.component.fingerprint;

public interface AuthenticateResultCallback {   
	public void onAuthenticationError(String errString); 
	
	public void onAuthenticationSucceeded();  
    
    public void onAuthenticationFailed();
}
