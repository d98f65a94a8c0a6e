/*
 * Base FragmentActivity that reports resume and pause to Umeng analytics and hosts fragments in
 * R.id.fragment_container. Subclasses supply the waiting indicator. setContentViewDefault must run
 * before the fragment helpers, so that the container exists.
 */
package com.o2o.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;

public abstract class O2oActivityBase extends FragmentActivity  {
	
	
	protected abstract void hideWaiting();
	
	protected abstract void showWaiting();

    @Override
    protected void onCreate(Bundle savedInstanceState) {    	
    	super.onCreate(savedInstanceState);
    }	

    @Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public void setContentViewDefault() {			
        // Window features must be requested before content is set, so this order is fixed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_empty);
	}
	
	public void setSingleFragment(Fragment fragment) {
		// Uses add rather than replace, so calling this twice stacks two fragments in the
		// container.
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
	}
	
	public void replaceFragmentIn(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left).	
			replace(R.id.fragment_container, fragment).commit();
	}
	
	public void replaceFragmentOut(Fragment fragment) {
		// Same as replaceFragmentIn with the animation pair swapped. Neither method adds to the
		// back stack, so Back does not return to the earlier fragment.
		getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.out_to_left, R.anim.in_from_right).	
			replace(R.id.fragment_container, fragment).commit();
	}
	
    void onBackClicked() {
    	finish();
    }
}
