/*
 * Declares an empty public class with no fields or methods of its own.
 */
package com.o2o.base;

public class ThirdPartPlatform {
}
