/*
 * Base class for the app's fragments. It inflates one fixed layout and runs a fixed sequence of
 * hooks that subclasses can override. It also keeps the host activity when that host is an
 * AbstractActivity, and it offers a fragment transaction already set up with slide animations.
 * Subclasses give their layout to the constructor and override only the hooks they need, since
 * every hook does nothing by default.
 */
package com.valdaro.vitadrive.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.valdaro.vitadrive.activity.AbstractActivity;

public abstract class AbstractFragment extends Fragment {
	private final int layoutResID;

	/**
	 * Set in onAttach only when the host is an AbstractActivity. Otherwise it stays null, and
	 * getBaseActivity and beginTransaction then have no activity to use.
	 */
	private AbstractActivity baseActivity;

	public AbstractFragment( int layoutResID ) {
		this.layoutResID = layoutResID;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		Log.e("Current PAge:", "AbstractFragment");
		// The hooks run in this order: preInitViews before the layout exists, then initializeViews
		// with the inflated root, then setupViews, registerViewEvents and postInitViews.
		// Subclasses rely on this order; for example, registerViewEvents may read an adapter that
		// setupViews has already set.
		this.preInitViews( savedInstanceState );
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View root = inflater.inflate( this.layoutResID, container, false );
		this.initializeViews( root );
		this.setupViews();
		this.registerViewEvents();
		this.postInitViews();

		return root;
	}

	/**
	 * Uses the host's support fragment manager, so the transaction acts on the activity's fragment
	 * container.
	 */
	protected FragmentTransaction beginTransaction() {
		FragmentTransaction transaction = this.getBaseActivity().getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations( android.R.anim.slide_in_left, android.R.anim.slide_out_right );
		return transaction;
	}

	protected void preInitViews( Bundle savedInstanceState ) {}

	protected void initializeViews( View root ) {}

	protected void setupViews() {}

	protected void registerViewEvents() {}

	protected void postInitViews() {}

	@Override
	public void onAttach( Context context ) {
		super.onAttach( context );

		if ( context instanceof AbstractActivity )
			this.baseActivity = ( AbstractActivity )context;
	}

	public AbstractActivity getBaseActivity() {
		return this.baseActivity;
	}

	/**
	 * Pops one entry from the host activity's back stack.
	 */
	public void onBackPressed() {
		getActivity().getSupportFragmentManager().popBackStack();
	}

	public void closeDialog() {
	}
}
