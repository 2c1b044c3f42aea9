/*
 * An empty class with no fields or methods.
 */
package com.torranor.quicklogin;

public class QuickLoginStub {
}
