// Stand-in for the China UMS pay plugin (com.chinaums.pppay.unify; vendor AAR, payment app, not rebuilt): only the members this app calls.
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    /** "02" Alipay, "04" Alipay mini program, as the app sets it. */
    public String payChannel;
    public String payData;
}
