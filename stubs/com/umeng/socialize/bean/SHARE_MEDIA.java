/**
 * Stand-in for the Umeng share SDK's platform enum (com.umeng.socialize, not served; share is an
 * outside service): the two WeChat targets the app shares to, friends and circle.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN,
	WEIXIN_CIRCLE
}
