/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.brinevik.mobile.component.fingerprint;

public class CryptoObject {
}
