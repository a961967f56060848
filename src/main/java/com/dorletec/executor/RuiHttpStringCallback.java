/*
 * Buffers the body in memory and decodes it as UTF-8.
 */
package com.dorletec.executor;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Takes the body as a UTF-8 string.
 */
public class RuiHttpStringCallback extends RuiHttpCallback<String> {

    @Override
    OutputStream openOutput() {
        return new ByteArrayOutputStream();
    }

    @Override
    String result(OutputStream out) {
        // The cast holds because RuiHttpTask passes back the stream that openOutput returned.
        return new String(((ByteArrayOutputStream) out).toByteArray(), StandardCharsets.UTF_8);
    }
}
