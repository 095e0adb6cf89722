package com.lanretix.android.d2d;

/**
 * Empty marker type; D2DService implements it and passes itself to the controller's setListener.
 */
public interface D2DListener
{	
	
}
