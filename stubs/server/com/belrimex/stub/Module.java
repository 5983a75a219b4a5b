// Stand-in for the app's API server: a group of endpoints with its own in-memory state.
package com.belrimex.stub;

public interface Module {
    void reset();
}
