/*
 * Memoizes `findViewById` results by id, so repeated lookups skip the view-tree search. Each id
 * stays bound to the view found under the first root passed in; a null result is looked up again
 * next time.
 */
package com.zendavel.qmediatv.Utils;

import android.util.SparseArray;
import android.view.View;

public class ResourceCache {
    private final SparseArray<View> mCachedViews;

    public ResourceCache() {
        mCachedViews = new SparseArray<View>();
    }

    public <ViewType extends View> ViewType getViewById(View paramMainView, int paramInt) {
        View localView = (View) this.mCachedViews.get(paramInt, null);
        if (localView == null) {
            localView = paramMainView.findViewById(paramInt);
            this.mCachedViews.put(paramInt, localView);
        }
        return (ViewType) localView;
    }
}
