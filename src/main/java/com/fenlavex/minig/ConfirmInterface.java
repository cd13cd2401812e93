/*
 * Receives the answer from a dialog shown through Communicator.confirm, one method per choice.
 */
package com.fenlavex.minig;

public interface ConfirmInterface{
    public void yes();
    public void no();
}
