/*
 * Copies an input stream to an output stream in chunks the size of the owning HttpRequest's
 * bufferSize. After every write it adds the chunk's length to that request's totalWritten and
 * calls the request's progress listener. The closeable and flush flag go to the CloseableCallable
 * base, and call returns the request itself.
 */
package com.uxcam.verify;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class StreamCopier extends HttpRequest.CloseableCallable {
        final InputStream input;
        final OutputStream output;

        StreamCopier(HttpRequest transfer, Closeable closeable, boolean flush,
                     InputStream input, OutputStream output) {
            super(closeable, flush);
            this.transfer = transfer;
            this.input = input;
            this.output = output;
        }

        @Override
        public final Object call() throws IOException {
            final byte[] buffer = new byte[transfer.bufferSize];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
                transfer.totalWritten = transfer.totalWritten + read;
                transfer.progressListener.onProgress();
            }
            return transfer;
        }

		final HttpRequest transfer;
}
