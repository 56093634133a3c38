package com.som.videotomp3converter.util;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.MediaController;

/**
 * The video screen's media controller, shown over the given frame.
 */
public class MyMediaController extends MediaController {

	public MyMediaController(Context context, FrameLayout anchor) {
		super(context);
		setAnchorView(anchor);
	}
}
