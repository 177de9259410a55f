/*
 * A plain LinearLayoutManager in the default vertical orientation; it adds nothing except passing
 * on the context.
 */
package com.midero.feedbacklib.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The vertical list layout of the feedback list, whose paging asks it for the last visible row.
 */
public class HeaderLayoutManagerFixed extends LinearLayoutManager {

    public HeaderLayoutManagerFixed(Context context) {
        super(context);
    }
}
