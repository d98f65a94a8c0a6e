package com.vellavo.tw.base;

/**
 * Declares no members.
 */
public class UmengPushAssist {

}
