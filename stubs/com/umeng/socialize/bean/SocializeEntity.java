/**
 * Stand-in for the Umeng share SDK's SocializeEntity (com.umeng.socialize, not served; share is an
 * outside service): only the type that share callbacks carry; the app reads nothing from it.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
