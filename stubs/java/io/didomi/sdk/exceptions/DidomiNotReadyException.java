// Stand-in for the Didomi consent SDK's DidomiNotReadyException (no served artifact).
package io.didomi.sdk.exceptions;

public class DidomiNotReadyException extends Exception {
    public DidomiNotReadyException() {
        super("Didomi is not ready");
    }
}
