package com.sina.gifdecoder;

import java.io.IOException;

/**
 * Thrown by the native decoder when a GIF file cannot be opened or parsed.
 */
public class GifIOException extends IOException {

    public GifIOException(String message) {
        super(message);
    }
}
