package com.elvalio.itelmobiledialer.didNew;

/**
 * A screen that starts DID requests and takes their results itself (see DidActionCallback).
 */
public interface DidActionListener extends DidActionCallback
{
}
