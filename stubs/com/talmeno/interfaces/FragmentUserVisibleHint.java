// Stands in for the whiteboard SDK's visibility callback interface (not served).
package com.talmeno.interfaces;

public interface FragmentUserVisibleHint {

    void setUserVisibleHint();
}
