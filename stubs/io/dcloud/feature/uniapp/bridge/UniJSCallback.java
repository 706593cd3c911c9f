// Stand-in for the uni-app host's callback, which hands an answer back to the page's JS.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
