/**
 * Stand-in for the Umeng share SDK's listener holder (com.umeng.socialize, not served; share is an
 * outside service): the share callback the app passes when it shares a page.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {
	public interface SnsPostListener {
		void onStart();

		void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
	}
}
