package com.component.kinetic.magnasdk;

/**
 * Marks the owner of a MagnaTlsClient connection; the TLS client calls nothing on it.
 */
public interface MagnaTlsClientDelegate {
}
