/*
 * Declares a public class with no members of its own.
 */
package com.vellavo.tw.protocol;

public class XXProtocol_nothing {
}
