/*
 * Stand-in for DSBridge's CompletionHandler (served by no registry; see DWebView): how a
 * JavaScript-called method that answers later gives its answer.
 */
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);

    void complete();
}
