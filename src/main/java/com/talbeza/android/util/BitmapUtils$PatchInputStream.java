/*
 * Makes skip keep going until n bytes are skipped or the stream ends, instead of stopping at the
 * first zero skip from the wrapped stream.
 */
package com.talbeza.android.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * BitmapFactory.decodeStream 用の入力ストリーム.
 * skip が 0 を返しても終端でなければ 1 バイト読み進め、要求どおりに読み飛ばす.
 */
public class BitmapUtils$PatchInputStream extends FilterInputStream {

	public BitmapUtils$PatchInputStream(InputStream in) {
		super(in);
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = 0L;
		while (skipped < n) {
			long step = in.skip(n - skipped);
			if (step == 0L) {
				// When the wrapped skip moves nothing, one byte is read to make progress; a result
				// of -1 means the end, so the loop stops with the count so far.
				if (read() < 0) {
					break;
				}
				step = 1L;
			}
			skipped += step;
		}
		return skipped;
	}
}
