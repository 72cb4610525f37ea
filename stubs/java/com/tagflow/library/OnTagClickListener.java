// Stand-in for the tagflow library's OnTagClickListener.
package com.tagflow.library;

import android.view.View;

public interface OnTagClickListener {
    void onItemClick(FlowTagLayout parent, View view, int position);
}
