// Stand-in for the tagflow library's OnInitSelectedPosition: an adapter tells FlowTagLayout which tags are selected.
package com.tagflow.library;

public interface OnInitSelectedPosition {
    boolean isSelectedPosition(int position);
}
