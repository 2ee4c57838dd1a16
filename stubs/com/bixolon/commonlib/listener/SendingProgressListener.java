// Stand-in for the Bixolon common library's write-progress callback (vendor SDK, not served by any
// registry): told how many bytes have been sent so far.
package com.bixolon.commonlib.listener;

public interface SendingProgressListener {
    void getSentDataLength(int length);
}
