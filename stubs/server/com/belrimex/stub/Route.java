// Stand-in for the app's API server: one endpoint; the returned object is the answer's data (status 200).
package com.belrimex.stub;

import java.util.Map;

public interface Route {
    Object handle(Map<String, String> p) throws ApiError;
}
