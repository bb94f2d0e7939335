/*
 * Polls the provider's input stream on a worker thread, sleeping one second after each check,
 * reads up to 1024 available bytes and passes them to the provider's parse method. It stops on a
 * stop request, a null stream or any error.
 */
package com.drameria.gis.location.nmea;

import com.drameria.util.Log;

final class NmeaReaderTask implements Runnable {
	private final byte[] readBuffer;

	NmeaReaderTask(NMEACompatibleLocationProvider nmeaCompatibleLocationProvider) {
		this.provider = nmeaCompatibleLocationProvider;
		this.readBuffer = new byte[1024];
	}

	private NMEACompatibleLocationProvider provider;

	@Override
	public final void run() {
		Log.p(Thread.currentThread().getName() + " started");

		while (!this.provider.stopRequested) {

			int bytesReaded;
			if ((this.provider.inputStream == null) || (this.provider.stopRequested)) {
				break;
			}
			try {
				if (this.provider.inputStream.available() > 0) {

					bytesReaded = this.provider.inputStream.read(this.readBuffer);

					// Bytes read while neither listener is set are dropped unparsed.
					if ((this.provider.nmeaDataListener != null) || (this.provider.locationListener != null)) {
						this.provider.parse(this.readBuffer, bytesReaded);
					}
				}
				Thread.sleep(1000L);
			} catch (Throwable e) {

				e.printStackTrace();
				break;
			}

		}

		Log.p(Thread.currentThread().getName() + " stopped");
	}
}
