// Stand-in for the China UMS pay plugin (com.chinaums.pppay.unify; vendor AAR, payment app, not rebuilt): only the members this app calls.
package com.chinaums.pppay.unify;

public interface UnifyPayListener {
    void onResult(String resultCode, String resultInfo);
}
