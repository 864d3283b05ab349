package com.lanrotor.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class IOUtilsTest {

	static class Source extends ByteArrayInputStream {
		boolean closed;

		Source(int size) {
			super(new byte[size]);
			for (int i = 0; i < size; i++) {
				buf[i] = (byte) i;
			}
		}

		@Override
		public void close() {
			closed = true;
		}
	}

	@Test
	public void readPassesChunksAndTotals() {
		Source source = new Source(10);
		final List<String> calls = new ArrayList<String>();
		int count = IOUtils.read(source, 4, 10, (buf, size, current, total) -> {
			calls.add(buf[0] + "/" + size + "/" + current + "/" + total);
			return true;
		});
		assertEquals(10, count);
		assertEquals(List.of("0/4/4/10", "4/4/8/10", "8/2/10/10"), calls);
		assertTrue(source.closed);
	}

	@Test
	public void readStopsWhenTheCallbackSaysSo() {
		Source source = new Source(10);
		assertEquals(4, IOUtils.read(source, 4, 10, (buf, size, current, total) -> false));
		assertTrue(source.closed);
	}

	@Test
	public void toBytesKeepsEverythingWithRunningTotals() {
		Source source = new Source(2000);
		final List<Integer> totals = new ArrayList<Integer>();
		byte[] bytes = IOUtils.toBytes(source, null, (buf, size, current, total) -> totals.add(current));
		assertArrayEquals(new Source(2000).readAllBytes(), bytes);
		assertEquals(List.of(1024, 2000), totals);
		assertTrue(source.closed);
	}

	@Test
	public void ioFailureBecomesResourceException() {
		final IOException cause = new IOException("disk gone");
		final boolean[] closed = { false };
		InputStream broken = new InputStream() {
			@Override
			public int read() throws IOException {
				throw cause;
			}

			@Override
			public void close() throws IOException {
				closed[0] = true;
				throw new IOException("close failed too");
			}
		};
		try {
			IOUtils.toBytes(broken);
			fail();
		} catch (ResourceException e) {
			assertEquals(cause, e.getCause());
		}
		assertTrue(closed[0]);
	}
}
