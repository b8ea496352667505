/*
 * Reads a raw resource whole into a string and reports a Success or a Failure result to the
 * callback given at construction. load does the read on the caller's thread, so the caller is
 * blocked until the callback has returned. Each load call reads the resource again and produces a
 * new result.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a raw resource as UTF-8 text (e.g. the OMSDK script) and hands the result to the callback
 * before load returns.
 */
public class ScriptLoader {
    public interface Callback {
        void onResult(Result result);
    }

    /**
     * Either Success with the text or Failure with the error; nothing else extends it.
     */
    public static abstract class Result {
        private Result() {
        }

        public static class Success extends Result {
            public final String scriptContent;

            Success(String scriptContent) {
                this.scriptContent = scriptContent;
            }
        }

        public static class Failure extends Result {
            public final Throwable error;

            Failure(Throwable error) {
                this.error = error;
            }
        }
    }

    private final Context context;
    private final int rawResourceId;
    private final Callback callback;

    public ScriptLoader(Context context, int rawResourceId, Callback callback) {
        this.context = context;
        this.rawResourceId = rawResourceId;
        this.callback = callback;
    }

    public void load() {
        Result result;
        // The try-with-resources closes the stream on both paths. A missing id makes
        // openRawResource throw Resources.NotFoundException, which is caught below.
        try (InputStream in = context.getResources().openRawResource(rawResourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            // read returns -1 only at end of stream, so a read of zero bytes just loops again.
            while ((length = in.read(buffer)) >= 0) {
                out.write(buffer, 0, length);
            }
            // The text is decoded once at the end, so a multi-byte character split across two
            // 4096-byte reads still decodes whole. An unsupported charset name throws an
            // IOException subclass, which becomes a Failure.
            result = new Result.Success(out.toString("UTF-8"));
        } catch (IOException | Resources.NotFoundException e) {
            result = new Result.Failure(e);
        }
        // The callback runs outside the try, so an exception thrown by the callback itself reaches
        // the caller of load instead of becoming a Failure.
        callback.onResult(result);
    }
}
