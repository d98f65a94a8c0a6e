/*
 * Adds no members to O2oDialogFragmentBase and only gives this package its own base type.
 */
package com.vellavo.tw.base;

import renneren.com.o2o.base.O2oDialogFragmentBase;

public class DialogFragmentBase extends O2oDialogFragmentBase {
}
