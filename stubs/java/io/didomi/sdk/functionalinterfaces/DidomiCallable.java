// Stand-in for the Didomi consent SDK's DidomiCallable (no served artifact).
package io.didomi.sdk.functionalinterfaces;

public interface DidomiCallable {
    void call() throws Exception;
}
