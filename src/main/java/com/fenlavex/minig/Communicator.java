/*
 * Declares the platform services the shared code calls, with confirmation answers returned through
 * ConfirmInterface.
 */
package com.fenlavex.minig;

public interface Communicator{
    
    public void setOrientation(boolean portrait);
    
    public void openURL(String urlStr);
    
    public String getPackage();
    
    public String getLanguage();

    public void showInterstitial();

    public void confirm(ConfirmInterface ci, String message);

}
